/*
 * Shows a login form and a registration form on one screen, switches between them with a toggle,
 * and posts the chosen form to a user endpoint with OkHttp. loginSubmit checks the fields, shows
 * the wait layout and enqueues the request. The OkHttp callback turns the reply into an integer
 * "sign" in a Message and hands it to UIHandler. UIHandler shows the matching toast, hides the
 * wait layout, and finishes the activity only on success.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.utils.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private Context context = this;
	private EditText login_name,login_pass,reg_name,reg_pass,reg_email;
	private ImageView login_back;
	private LinearLayout login_layout,reg_layout,login_wait_layout;
	private TextView login_title,login_other;
	/**
	 * 0 while the login form is shown, 1 while the registration form is; only the login_other
	 * click handler changes it.
	 */
	private int is_register = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();

		login_other.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Each tap flips is_register and swaps which layout is visible. It also relabels
	        	// login_other to name the other form, so the same view switches back.
	        	if(is_register==0){
	        		login_other.setText("登录");
	        		login_title.setText("会员注册");
	        		is_register = 1;
	        		login_layout.setVisibility(View.GONE);
	        		reg_layout.setVisibility(View.VISIBLE);
	        	}else{
	        		login_other.setText("注册");
	        		login_title.setText("会员登录");
	        		is_register = 0;
	        		login_layout.setVisibility(View.VISIBLE);
	        		reg_layout.setVisibility(View.GONE);
	        	}
	        }
	     });

		login_back.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	finish();
	        }
	     });
	}

	@Override  
    protected void onPause()  {  
        // Passing 0,0 turns off the window transition animation when leaving this screen.
        overridePendingTransition(0,0);  
        super.onPause();  
    } 
	@Override  
	protected void onResume() {  
	    super.onResume();  
	} 
	@Override
	protected void onDestroy(){
		super.onDestroy();
		finish();
	}

	/**
	 * Must run after setContentView, because each lookup searches that layout; the click listeners
	 * set in onCreate rely on these fields being non-null.
	 */
	public void initUI(){
		login_layout = (LinearLayout) this.findViewById(R.id.login_layout);
		reg_layout = (LinearLayout) this.findViewById(R.id.reg_layout);
		login_wait_layout = (LinearLayout) this.findViewById(R.id.login_wait_layout);
		login_back = (ImageView) this.findViewById(R.id.login_back);
		login_title = (TextView) this.findViewById(R.id.login_title);
		login_other = (TextView) this.findViewById(R.id.login_other);
		login_name = (EditText) this.findViewById(R.id.login_name);
		login_pass = (EditText) this.findViewById(R.id.login_pass);
		reg_name = (EditText) this.findViewById(R.id.reg_name);
		reg_pass = (EditText) this.findViewById(R.id.reg_pass);
		reg_email = (EditText) this.findViewById(R.id.reg_email);
	}
	/**
	 * The clicked view's id picks the form: login_submit keeps the login URL and sends email as an
	 * empty string, while reg_submit switches to the registration URL. An id matching neither case
	 * leaves name and pass null and goes straight on to the request.
	 */
	public void loginSubmit(View v) {
		String name = null,pass = null,email = "";
		String url = MyApplication.Url_User_Log;
		switch (v.getId()) {
        case R.id.login_submit:
        	name = login_name.getText().toString();
        	pass = login_pass.getText().toString();
        	// Only exact empty strings are rejected, so input made only of spaces passes.
        	if("".equals(name) || "".equals(pass)){
        		Toast toast = Toast.makeText(context, "账号、密码不能为空", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
        		return;
        	}
        	break;
        case R.id.reg_submit:
        	url = MyApplication.Url_User_Reg;
        	name = reg_name.getText().toString();
        	pass = reg_pass.getText().toString();
        	email = reg_email.getText().toString();
        	// Registration also rejects the literal text "email" in the email field.
        	if("".equals(name) || "".equals(pass) || "".equals(email) || "email".equals(email)){
        		Toast toast = Toast.makeText(context, "账号、密码、邮箱不能为空", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
        		return;
        	}
        	break;
		}
		try{
			// The wait layout stays visible until UIHandler handles the reply or the catch below
			// hides it.
			login_wait_layout.setVisibility(View.VISIBLE);
			OkHttpClient client = new OkHttpClient();
			FormBody formBody = new FormBody.Builder()
					.add("name", name)
					.add("pass", pass)
					.add("email", email)
					.build();
			Request request = new Request.Builder()
		        .post(formBody)
		        .url(url)
		        .build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call failedCall, IOException e) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("sign",3);     
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
				}
				@Override
				public void onResponse(Call responseCall, Response response) throws IOException {
					Message msg = new Message();
		            msg.what = 0;
		            
		            Bundle bundle = new Bundle();
					String res = response.body().string();
					try{
						JSONObject resJson = new JSONObject(res);
						// code 0 means success: uid and token go to CommonHelper under "uid" and
						// "user_token". Any other code passes the server's msg text on to be shown
						// as is. A body that is not a JSON object, or a missing key, raises
						// JSONException and yields sign 2.
						if(resJson.getInt("code")==0){
							bundle.putInt("sign",0);
							CommonHelper.setSpInt(context, "uid", resJson.getInt("uid"));
							CommonHelper.setSpString(context, "user_token", resJson.getString("token"));
						}else{
			            	bundle.putInt("sign",1);     
			            	bundle.putString("msg",resJson.getString("msg"));
			            }
					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putInt("sign",2);     
		            }
		            msg.setData(bundle);
		            // This callback runs off the main thread, so the result goes through UIHandler
		            // instead of touching views here.
		            UIHandler.sendMessage(msg);
				}
			});
		}catch(Exception e){
			Toast.makeText(context, "网络访问失败", Toast.LENGTH_SHORT).show();
			login_wait_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * Created in a field initializer with the no-argument constructor, so it binds to the Looper
	 * of the main thread that constructs the activity, and handleMessage may update views. Sign
	 * values: 0 success, 1 server message, 2 unparsable reply, 3 request failure.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	        	case 0:
	        		Bundle bundle = msg.getData();
	        		int sign = bundle.getInt("sign");
	        		if(sign == 0){
	        			Toast toast = Toast.makeText(context, "恭喜您，登录成功", Toast.LENGTH_SHORT);
	        			toast.setGravity(Gravity.CENTER, 0, 0);
	        			toast.show();
	        			// Only success closes the screen; every other sign leaves the form in
	        			// place for another try.
	        			finish();
	        		}else if(sign == 1){
	        			String info = bundle.getString("msg");
	        			Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
	        			toast.setGravity(Gravity.CENTER, 0, 0);
	        			toast.show();
	        		}else if(sign == 2){
	        			Toast toast = Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT);
	        			toast.setGravity(Gravity.CENTER, 0, 0);
	        			toast.show();
	        		}else{
	        			Toast toast = Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT);
	        			toast.setGravity(Gravity.CENTER, 0, 0);
	        			toast.show();
	        		}
	        		// Runs for every sign, so the wait layout is hidden whether or not the request
	        		// succeeded.
	        		login_wait_layout.setVisibility(View.GONE);
	        		break;
	     	}
		}
	};
}
