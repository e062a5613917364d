/*
 * Lets the signed-in user edit their profile, prefilled from MyApplication.userInfo. On submit,
 * the edited fields go to Url_User_modify as a form, together with the uid and user_token values
 * read through CommonHelper. The OkHttp callbacks run off the main thread, so each one packs its
 * outcome into a Message with what 0 and a "title" text, then sends it to UIHandler. UIHandler
 * hides the wait overlay and shows that title in a centred toast. The activity finishes itself
 * whenever it is paused.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eltalin.bean.UserInfo;
import com.eltalin.utils.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModifyActivity extends Activity {

	/**
	 * Holds the activity itself, so code inside the anonymous listeners and callbacks can reach it
	 * for toasts and CommonHelper lookups.
	 */
	private Context context = this;

	private EditText user_email;
	private EditText user_qq;
	private EditText user_nichen;
	private RadioGroup user_sex;
	private EditText user_tel;

	private RadioButton user_sex0;
	private RadioButton user_sex1;
	private RadioButton user_sex2;

	private Button modify_submit;
	private ImageView modify_back;
	private LinearLayout modify_wait_layout;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_modify);

		initUI();

		UserInfo userInfo = MyApplication.userInfo;
		user_email.setText(userInfo.email);
		user_nichen.setText(userInfo.nichen);
		user_qq.setText(userInfo.qq);
		user_tel.setText(userInfo.tel);
		// Sex codes "0", "1" and "2" map to the three buttons in order. Any other value, including
		// null, leaves the group unchecked, because equals is called on the literal.
		if ("0".equals(userInfo.sex)) {
			user_sex0.setChecked(true);
		}
		if ("1".equals(userInfo.sex)) {
			user_sex1.setChecked(true);
		}
		if ("2".equals(userInfo.sex)) {
			user_sex2.setChecked(true);
		}

		modify_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		modify_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nichen = user_nichen.getText().toString();
				String email = user_email.getText().toString();
				String qq = user_qq.getText().toString();
				String tel = user_tel.getText().toString();
				// The value sent for sex is the checked button's tag, not its label, so each
				// button's tag in the layout must hold the code the server expects.
				RadioButton radioButton = (RadioButton) findViewById(user_sex
						.getCheckedRadioButtonId());
				String sex = radioButton.getTag().toString();

				// A new client is built on every submit; nothing is shared between requests.
				OkHttpClient client = new OkHttpClient();
				FormBody body = new FormBody.Builder()
						.add("uid", CommonHelper.getSpInt(context, "uid") + "")
						.add("token",
								CommonHelper
										.getSpString(context, "user_token"))
						.add("nichen", nichen)
						.add("email", email)
						.add("qq", qq).add("tel", tel)
						.add("sex", sex).build();

				// Shown before the request is queued and hidden only in UIHandler. Both callbacks
				// send exactly one message, so the overlay goes away on success, refusal or
				// network failure.
				modify_wait_layout.setVisibility(View.VISIBLE);

				Request request = new Request.Builder().post(body)
						.url(MyApplication.Url_User_modify)
						.build();
				Call call = client.newCall(request);

				/** 异步请求，会自动非UI线程 */
				call.enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("sign", "no");
						bundle.putString("title", "网络链接失败");
						msg.setData(bundle);
						UIHandler.sendMessage(msg);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Starts from the success text and overwrites it on refusal or a bad body.
						// For example, {"code":3,"msg":"taken"} toasts "taken". A body that is not
						// JSON, or has no "code", toasts the parse-error text instead.
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("sign", "ok");
						bundle.putString("title", "恭喜您，修改成功");
						// A refusal shows the site's message; string() also closes the body.
						try {
							JSONObject json = new JSONObject(response.body().string());
							if (json.getInt("code") != 0) {
								bundle.putString("sign", "no");
								bundle.putString("title", json.getString("msg"));
							}
						} catch (JSONException e) {
							bundle.putString("sign", "no");
							bundle.putString("title", "数据解析错误");
						}
						msg.setData(bundle);
						UIHandler.sendMessage(msg);
					}
				});

			}
		});
	}

	/** 异步. */
	private Handler UIHandler = new Handler() {
		// Runs on the main thread, because the handler is created during activity construction
		// there. Only "title" is read; "sign" is set by the callbacks but unused here.
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			if (msg.what == 0) {
				modify_wait_layout.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context,
						bundle.getString("title"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen, even briefly, closes the editor, and any unsubmitted edits are lost.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Must run after setContentView and before onCreate touches any of these fields.
	 */
	public void initUI() {
		user_email = (EditText) findViewById(R.id.user_email);
		user_qq = (EditText) findViewById(R.id.user_qq);
		user_nichen = (EditText) findViewById(R.id.user_nichen);
		user_tel = (EditText) findViewById(R.id.user_tel);

		user_sex = (RadioGroup) findViewById(R.id.user_sex);
		user_sex0 = (RadioButton) findViewById(R.id.user_sex0);
		user_sex1 = (RadioButton) findViewById(R.id.user_sex1);
		user_sex2 = (RadioButton) findViewById(R.id.user_sex2);

		modify_submit = (Button) findViewById(R.id.modify_submit);

		modify_back = (ImageView) findViewById(R.id.modify_back);

		modify_wait_layout = (LinearLayout) findViewById(R.id.modify_wait_layout);
	}

}
