/*
 * Shows a recharge screen with three panels (coin top-up, VIP purchase, card redemption) and sends
 * the user's choice to the server. On create it shows the cached user details from
 * SharedPreferences and posts uid and token to fetch the pay settings, and each resume re-fetches
 * the user profile and rejects a bad token by sending the user to login. Every OkHttp reply is
 * passed as a Message to UIHandler, whose `what` code (0 settings, 1 order, 2 card) picks the
 * parser. The settings reply fills cion, vip, paytype, cardlink and rmbtocion, and only then does
 * initCion build the radio buttons that paySubmit later reads through their tags. pay_wait_layout
 * is shown before each request and hidden when UIHandler finishes any reply or the card page ends
 * loading.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.bean.UserInfo;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.utils.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPayActivity extends Activity {
	private Context context = this;
	private TextView upay_cion,upay_name,upay_vip,card_link,upay_viptime;
	private EditText card_kh;
	private EditText card_pass;
	private EditText pay_cion_other;
	private RadioButton pay_type1,pay_type2,pay_type3;
	private RadioGroup pay_type,pay_cion,pay_vip,pay_cion_type,pay_vip_type;
	/**
	 * Panel to show: 1 coins, 2 VIP, 3 card; the start value is replaced by the "payType" extra in
	 * onCreate.
	 */
	private int payType = 1;
	private TextView pay_cion_tips;
	private LinearLayout pay_cion_layout,pay_vip_layout,pay_card_layout,pay_cion_other_layout,pay_wait_layout;
	/**
	 * Stays 0 until LoginActivity has been launched once from a rejected token; after that, a
	 * second rejection closes this screen.
	 */
	private int loginAcitvity = 0;
	private ImageView pay_back;
	private String uname,ucion,uviptime,uvip;
	/**
	 * Amounts from the settings reply's "cion" array, sent as "rmb"; initCion treats the first
	 * value that is not positive as the end of the list.
	 */
	private int [] cion = new int[10];
	/**
	 * Prices from the "vip" array; slot indexes 0 to 3 line up with the day tags 1, 30, 180 and
	 * 365 set in initCion.
	 */
	private int [] vip = new int[4];
	/**
	 * Key is the value sent as "pay", value is the label shown on the radio button; filled from
	 * the settings reply's "type" object.
	 */
	Map<String,String> paytype=new HashMap<String, String>();
	private int cion_arr_length = -1;//id of the "other amount" radio button
	private WebView card_webview;
	private LinearLayout card_web_layout;
	/**
	 * 0 means the card page was never loaded, 1 loaded but hidden, 2 on screen; card_link and
	 * onBackPressed branch on it.
	 */
	private int card_web_show = 0;
	private String cardlink;
	private int rmbtocion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pay);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        uname = CommonHelper.getSpString(context, "user_name");
        ucion = CommonHelper.getSpString(context, "user_cion");
        uvip = CommonHelper.getSpInt(context, "user_vip")+"";
        uviptime = CommonHelper.getSpString(context, "user_viptime");
        
        // The caller must pass a "payType" int extra, because getExtras() is used without a check.
        payType = bundle.getInt("payType");
        // initUI has to run before initData, which shows pay_wait_layout, and before TypeChange,
        // which uses the panel views.
        initUI();
        initData();
        
        // The pay_type listener is attached after this call, so checking the first radio button
        // here does not trigger it.
        TypeChange(payType);
        
        pay_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pay_type1:
					TypeChange(1);
					break;
				case R.id.pay_type2:
					TypeChange(2);
					break;
				case R.id.pay_type3:
					TypeChange(3);
					break;

				}
			}
		});
        
        pay_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
        
        
        card_link.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The page is loaded only on the first open; later opens show the page already
				// loaded, which Card_Web's refresh can reload.
				if(card_web_show==0){
					initWebView(cardlink);
				}
				card_web_show = 2;
				card_web_layout.setVisibility(View.VISIBLE);
			}
		});
        
        pay_cion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// cion_arr_length stays -1 until initCion runs, so no checked id can match before
				// the buttons exist.
				if(cion_arr_length==checkedId){
					pay_cion_other_layout.setVisibility(View.VISIBLE);
				}else{
					pay_cion_other_layout.setVisibility(View.GONE);
				}
			}
		});
    }
    
	@Override
	public void onBackPressed() {
  
        // When the card page is on screen, back hides it and keeps the activity open.
        if(card_web_show==2){
        	card_web_layout.setVisibility(View.GONE);
			card_web_show = 1;
        }else{
        	super.onBackPressed();
        }
	}
    
    /**
     * Shows one of the three panels and checks its radio button; a sign other than 1, 2 or 3
     * changes nothing.
     */
    public void TypeChange(int sign){
    	if(sign==1){
    		pay_cion_layout.setVisibility(View.VISIBLE);
    		pay_vip_layout.setVisibility(View.GONE);
    		pay_card_layout.setVisibility(View.GONE);
    		pay_type1.setChecked(true);
		}
    	if(sign==2){
    		pay_cion_layout.setVisibility(View.GONE);
    		pay_vip_layout.setVisibility(View.VISIBLE);
    		pay_card_layout.setVisibility(View.GONE);
    		pay_type2.setChecked(true);
		}
    	if(sign==3){
    		pay_cion_layout.setVisibility(View.GONE);
    		pay_vip_layout.setVisibility(View.GONE);
    		pay_card_layout.setVisibility(View.VISIBLE);
    		pay_type3.setChecked(true);
		}
    }

	protected void onResume() {

		super.onResume();
		String strurl;

		// Runs on every resume, including the return from LoginActivity, so a new login is checked
		// again here.
		strurl = MyApplication.Url_User_info+"?uid="+CommonHelper.getSpInt(context, "uid")+"&token="+CommonHelper.getSpString(context, "user_token");
		// refresh the user's balance and VIP state
		new userInfoAsyncTask().execute(strurl);
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fetches and parses the profile on a background thread; onPostExecute then updates the views
	 * on the UI thread.
	 */
	class userInfoAsyncTask extends AsyncTask<String, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo tempJson = null;
			GetJsonFromNet getJsonFromNet = new GetJsonFromNet();
			String temp = getJsonFromNet.getJosnData(params[0]);

			new VodJsonToBean();
			tempJson = VodJsonToBean.UserInfoToBean(temp);
			return tempJson;
		}

		@Override
		protected void onPostExecute(final UserInfo newsbean) {
			super.onPostExecute(newsbean);
			// A code of 0 means the token was accepted.
			if (newsbean.code == 0) {
				// An empty nickname falls back to the account name.
				upay_name.setText( ("".equals(newsbean.nichen)?newsbean.name:newsbean.nichen));
				MyApplication.userInfo = newsbean;
				upay_cion.setText(newsbean.cion+"");
				if("0".equals(newsbean.vip)){
					upay_vip.setTextColor(Color.parseColor("#999999"));
					upay_viptime.setVisibility(View.GONE);
					CommonHelper.setSpInt(UserPayActivity.this.context, "user_vip", 0);
				}else{
					CommonHelper.setSpInt(UserPayActivity.this.context, "user_vip", 1);
					// viptime holds seconds and is turned into milliseconds for timeToDate, for
					// example 86400 becomes 86400000.
					long viptime = Long.parseLong(newsbean.viptime);
					viptime = viptime*1000;
					upay_viptime.setText(CommonHelper.timeToDate(viptime));
					upay_viptime.setVisibility(View.VISIBLE);
					upay_vip.setTextColor(Color.parseColor("#ff6600"));
				}
				// Writing these back means the next initUI starts from the refreshed values.
				CommonHelper.setSpString(UserPayActivity.this.context, "user_viptime", newsbean.viptime);
				CommonHelper.setSpString(UserPayActivity.this.context, "user_cion", newsbean.cion);
				CommonHelper.setSpString(UserPayActivity.this.context, "user_name", newsbean.name);
			} else {
				// token rejected: clear the session and ask for a new login once
				CommonHelper.setSpString(UserPayActivity.this.context,
						"user_token", "");
				CommonHelper.setSpInt(UserPayActivity.this.context,
						"user_vip", 0);
				// On the first rejection the login screen opens; if the token is still rejected
				// when this activity resumes, the second pass finishes it.
				if (loginAcitvity == 0) {
					loginAcitvity = 1;
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);
				} else {
					finish();
				}
			}
		}
	}
	
	/**
	 * Binds every view and fills the header from the cached values; when uvip is not "0", uviptime
	 * must parse as a long.
	 */
	public void initUI(){
		pay_wait_layout = (LinearLayout)findViewById(R.id.pay_wait_layout);
        pay_back = (ImageView)findViewById(R.id.pay_back);
        pay_type = (RadioGroup)findViewById(R.id.pay_type);
        pay_type1 = (RadioButton)findViewById(R.id.pay_type1);
        pay_type2 = (RadioButton)findViewById(R.id.pay_type2);
        pay_type3 = (RadioButton)findViewById(R.id.pay_type3);
        pay_cion_layout = (LinearLayout)findViewById(R.id.pay_cion_layout);
        pay_cion = (RadioGroup)findViewById(R.id.pay_cion);
        pay_cion_type = (RadioGroup)findViewById(R.id.pay_cion_type);
        pay_cion_tips = (TextView)findViewById(R.id.pay_cion_tips);
        pay_cion_other_layout = (LinearLayout)findViewById(R.id.pay_cion_other_layout);
        pay_cion_other = (EditText)findViewById(R.id.pay_cion_other);
        pay_vip_layout = (LinearLayout)findViewById(R.id.pay_vip_layout);
        pay_vip = (RadioGroup)findViewById(R.id.pay_vip);
        pay_vip_type = (RadioGroup)findViewById(R.id.pay_vip_type);
        pay_card_layout = (LinearLayout)findViewById(R.id.pay_card_layout);
        card_link = (TextView)findViewById(R.id.card_link);
        card_kh = (EditText)findViewById(R.id.card_kh);
        card_pass = (EditText)findViewById(R.id.card_pass);
        card_web_layout = (LinearLayout)findViewById(R.id.card_web_layout);
        card_webview = (WebView)findViewById(R.id.card_webview);
        
        
        upay_cion = (TextView)findViewById(R.id.upay_cion);
        upay_name = (TextView)findViewById(R.id.upay_name);
        upay_vip = (TextView)findViewById(R.id.upay_vip);
        upay_viptime = (TextView)findViewById(R.id.upay_viptime);
        
        upay_name.setText(uname);
        upay_cion.setText(ucion);
        if("0".equals(uvip)){
            upay_vip.setText("\u666e\u901a\u4f1a\u5458");
            upay_viptime.setVisibility(View.GONE);
        }else{
        	upay_vip.setText("VIP\u4f1a\u5458");
        	long viptime = Long.parseLong(uviptime);
        	viptime = viptime*1000;
        	upay_viptime.setText(CommonHelper.timeToDate(viptime));
        	upay_viptime.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Posts uid and token to Url_User_init; the reply or failure reaches UIHandler as what 0,
	 * which fills the pay options.
	 */
	public void initData(){
		
		OkHttpClient client = new OkHttpClient();
		FormBody formBody = new FormBody.Builder()
				.add("uid",CommonHelper.getSpInt(context, "uid")+"")
				.add("token",CommonHelper.getSpString(context, "user_token"))
				.build();
		
		pay_wait_layout.setVisibility(View.VISIBLE);
		Request request = new Request.Builder()
				.post(formBody)
				.url(MyApplication.Url_User_init)
				.build();
		
		Call call = client.newCall(request);
		
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call arg0, final Response arg1) throws IOException {
				
					// OkHttp runs this callback off the main thread, so the body is read here and
					// handed to UIHandler to touch the views.
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("sign", arg1.body().string());
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					// "no" is the marker UIHandler checks for a failed request.
					bundle.putString("sign", "no");
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
			}
		});
		
	}
	
	
	/**
	 * Builds the radio buttons from the settings reply, so cion, vip, paytype and rmbtocion must
	 * be filled first. Ids are set per group: coins 0 and up, VIP 10 and up, coin pay types 20 and
	 * up, VIP pay types 30 and up.
	 */
	public void initCion(){
		pay_cion_tips.setText("1\u5143\u4eba\u6c11\u5e01 = "+rmbtocion+" \u91d1\u5e01");
		int i=0;
		// With cion = {10, 50, 100, 0, ...} the loop adds ids 0, 1 and 2 and stops at index 3.
		for(i=0;i<cion.length;i++){
			if(cion[i]>0){
				RadioButton radio = new RadioButton(this);
				if(i==0){
					radio.setChecked(true);
				}
				radio.setText(cion[i]+" \u5143");
				radio.setId(i);
				radio.setTag(cion[i]);
				radio.setPadding(0, 20, 10, 20);
				radio.setButtonDrawable(R.drawable.bg_radio);
				pay_cion.addView(radio);
			}else{
				break;
			}
		}
		// In that example i is 3, so the extra button gets id 3, which the pay_cion listener
		// compares to show the custom amount field.
		cion_arr_length = i;
		RadioButton radio = new RadioButton(this);
		radio.setText("\u5176\u4ed6");
		radio.setId(i);
		// paySubmit sees the "other" tag and reads the amount from pay_cion_other.
		radio.setTag("other");
		radio.setPadding(0, 20, 10, 20);
		radio.setButtonDrawable(R.drawable.bg_radio);
		pay_cion.addView(radio);
		
		
		
		// Label index i goes with vip[i] and with the day tag set below.
		String[] date = {"\u4e00\u5929\uff1a","\u4e00\u6708\uff1a","\u534a\u5e74\uff1a","\u4e00\u5e74\uff1a"};
		for(i=0;i<vip.length;i++){
			if(vip[i]>0){
				RadioButton radio1 = new RadioButton(this);
				if(i==0){
					radio1.setChecked(true);
				}
				radio1.setText(date[i]+vip[i]+"\u5143");
				radio1.setId(i+10);
				if(i==0){
					radio1.setTag("1");
				}
				if(i==1){
					radio1.setTag("30");
				}
				if(i==2){
					radio1.setTag("180");
				}
				if(i==3){
					radio1.setTag("365");
				}
				radio1.setPadding(0, 20, 10, 20);
				radio1.setButtonDrawable(R.drawable.bg_radio);
				pay_vip.addView(radio1);
			}else{
				break;
			}
		}
		
		// The order of the buttons follows HashMap iteration, not the key order in the reply; the
		// first one is checked.
		i = 0;
		for(String key:paytype.keySet()){
			
			RadioButton radio2 = new RadioButton(this);
			if(i==0){
				radio2.setChecked(true);
			}
			radio2.setText(paytype.get(key));
			radio2.setId(i+20);
			radio2.setTag(key);
			radio2.setPadding(0, 20, 10, 20);
			radio2.setButtonDrawable(R.drawable.bg_radio);
			pay_cion_type.addView(radio2);
			i++;
		}
		
		i = 0;
		for(String key:paytype.keySet()){
			
			RadioButton radio2 = new RadioButton(this);
			if(i==0){
				radio2.setChecked(true);
			}
			radio2.setText(paytype.get(key));
			radio2.setId(i+30);
			radio2.setTag(key);
			radio2.setPadding(0, 20, 10, 20);
			radio2.setButtonDrawable(R.drawable.bg_radio);
			pay_vip_type.addView(radio2);
			i++;
		}
		// After the loop i equals paytype.size(), so this coin payment option gets id 30 plus that
		// size and is checked only when paytype is empty.
		RadioButton radio2 = new RadioButton(this);
		if(i==0){
			radio2.setChecked(true);
		}
		radio2.setText("\u91d1\u5e01");
		radio2.setId(i+30);
		radio2.setTag("cionpay");
		radio2.setPadding(0, 20, 10, 20);
		radio2.setButtonDrawable(R.drawable.bg_radio);
		pay_vip_type.addView(radio2);
	}
	
	// submits a card redemption, or a coin / VIP order
	public void paySubmit(View view){
		
		
		// The id of the clicked view picks the path: the card button redeems a card, and any other
		// id sends a coin or VIP order.
		OkHttpClient client ;
		FormBody formBody;
		Request request;
		Call call;
		client = new OkHttpClient();
		String day,rmb,type,pay,kh,pass;
		switch (view.getId()) {
		
		case R.id.pay_card_submit:
			kh = card_kh.getText().toString();
			pass = card_pass.getText().toString();
			
			formBody = new FormBody.Builder()
			.add("uid",CommonHelper.getSpInt(context, "uid")+"")
			.add("token",CommonHelper.getSpString(context, "user_token"))
			.add("kh",kh)
			.add("pass",pass)
			.build();
			// Hidden again in UIHandler once the what 2 reply arrives.
			pay_wait_layout.setVisibility(View.VISIBLE);
			request = new Request.Builder()
			.post(formBody)
			.url(MyApplication.Url_User_card)
			.build();
			
			call = client.newCall(request);
			
			call.enqueue(new Callback() {

				public void onResponse(Call arg0, final Response arg1) throws IOException {
					Message msg = new Message();
					msg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("sign", arg1.body().string());
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
				}
				
				public void onFailure(Call arg0, IOException arg1) {
					Message msg = new Message();
					msg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("sign", "no");
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
				}
			});
			

			break;
		default:
			// With no payment types loaded (settings not yet arrived or the reply was empty) no
			// order is sent.
			if(paytype.size()<1){
				Toast.makeText(context, "\u5145\u503c\u5347\u7ea7\u529f\u80fd\u6682\u672a\u5f00\u901a", 1).show();
				return;
			}
			// Defaults for fields the chosen path does not set: a VIP order still sends rmb as
			// cion[0], and a coin order sends day "1".
			type = "cion";
			rmb = cion[0]+"";
			day = "1";
			RadioButton radioButton;
			if(view.getId()==R.id.pay_cion_submit){
				radioButton = (RadioButton)pay_cion.findViewById(pay_cion.getCheckedRadioButtonId());
				rmb = radioButton.getTag().toString();
				// A custom amount is sent as typed, without checking it.
				if("other".equals(rmb)){
					rmb = pay_cion_other.getText().toString();
				}
				radioButton = (RadioButton)pay_cion_type.findViewById(pay_cion_type.getCheckedRadioButtonId());
				pay = radioButton.getTag().toString();
			}else{
				// For VIP the day count comes from the checked button's tag, for example "30" for
				// the second price.
				type = "vip";
				radioButton = (RadioButton)pay_vip.findViewById(pay_vip.getCheckedRadioButtonId());
				day = radioButton.getTag().toString();
				radioButton = (RadioButton)pay_vip_type.findViewById(pay_vip_type.getCheckedRadioButtonId());
				pay = radioButton.getTag().toString();
			}
			
			formBody = new FormBody.Builder()
			.add("uid",CommonHelper.getSpInt(context, "uid")+"")
			.add("token",CommonHelper.getSpString(context, "user_token"))
			.add("day",day)
			.add("rmb",rmb)
			.add("type",type)
			.add("pay",pay)
			.build();
			pay_wait_layout.setVisibility(View.VISIBLE);
			request = new Request.Builder()
			.post(formBody)
			.url(MyApplication.Url_User_add)
			.build();
			
			call = client.newCall(request);
			
			// The result reaches UIHandler as what 1, either the server body or "no".
			call.enqueue(new Callback() {

				public void onResponse(Call arg0, final Response arg1) throws IOException {
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("sign", arg1.body().string());
						msg.setData(bundle);
						UIHandler.sendMessage(msg);
				}
				
				public void onFailure(Call arg0, IOException arg1) {
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("sign", "no");
						msg.setData(bundle);
						UIHandler.sendMessage(msg);
				}
			});
			break;
		}
	}
	
	/**
	 * A view tagged "refresh" reloads the card page; any other tag hides the page and marks it as
	 * loaded but hidden.
	 */
	public void Card_Web(View view){

		String acts = view.getTag().toString();
		
		if(acts.equals("refresh")){
			initWebView(cardlink);
		}else{

			card_web_layout.setVisibility(View.GONE);
			card_web_show = 1;
		}
	}
	/**
	 * Sets up the WebView with JavaScript and DOM storage, sends app-scheme links to outside apps,
	 * and loads purl.
	 */
	public void initWebView(String purl){
		
		WebSettings ws = card_webview.getSettings();
		ws.setPluginState(PluginState.ON);
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		
		ws.setLoadWithOverviewMode(true);
		
		 
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setDisplayZoomControls(false);

			card_webview.setWebChromeClient(new WebChromeClient() {
			});
			
			
			
		WebViewClient webViewClient = new WebViewClient() {
			// app schemes (payment, mail, phone, QQ) are handed to external apps
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				// Returning false lets the WebView handle a null URL itself.
				if (url == null)
					return false;
				try {
					// Links with these schemes open through ACTION_VIEW in whatever app handles
					// them.
					if (url.startsWith("weixin://")
							|| url.startsWith("alipays://")
							|| url.startsWith("alipayqr://")
							|| url.startsWith("mailto://")
							|| url.startsWith("tel://")
							|| url.startsWith("mqqwpa://")
							|| url.startsWith("mqqapi://")
							) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					// If starting the outside app throws, for example when no app handles the
					// scheme, the link is consumed and the page stays.
					return true;
				}
				// Any other link loads in the same WebView instead of opening a browser.
				wv.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the wait overlay when a card page finishes loading.
				pay_wait_layout.setVisibility(View.GONE);
			}
		};
		card_webview.setWebViewClient(webViewClient);
		
        card_webview.loadUrl(purl);
	}
	
	// handles server replies: 0 = pay settings, 1 = order, 2 = card redemption
	private Handler UIHandler = new Handler(){
		// The Handler is created while the activity is constructed on the main thread, so this
		// method runs there and can change views.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			if(msg.what == 0){
				// On failure the toast in the else branch shows the marker "no" itself.
				if(!("no".equals(bundle.getString("sign")))){
					try{
						JSONObject jsonObject = new JSONObject(bundle.getString("sign"));
						// cardlink, rmbtocion, cion, vip and type are all required here. A missing
						// one throws JSONException and skips initCion, leaving the lists empty, and a
						// toast tells of the parse error.
						cardlink = jsonObject.getString("cardlink");
						
						rmbtocion = jsonObject.getInt("rmbtocion");
						
						JSONArray jsonArray = jsonObject.getJSONArray("cion");
						for(int i=0;i<jsonArray.length();i++){
							// Values are copied index by index into the fixed arrays, and slots
							// the reply leaves out keep their current value.
							cion[i] = jsonArray.getInt(i);
						}
						
						jsonArray = jsonObject.getJSONArray("vip");
						for(int i=0;i<jsonArray.length();i++){
							vip[i] = jsonArray.getInt(i);
						}
						
						JSONObject jsonObject2 = jsonObject.getJSONObject("type");
						@SuppressWarnings("unchecked")
						Iterator<String> it = jsonObject2.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = jsonObject2.getString(key);
							// put adds to the map that is already there, so keys from an earlier
							// reply stay.
							paytype.put(key, value);
						}
						initCion();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "\u6570\u636e\u89e3\u6790\u9519\u8bef", 1).show();
					}
				}else{
					Toast.makeText(context, bundle.getString("sign"), 1).show();
				}
			}
			
			// Order reply: on code 0, "payurl" opens the pay page and "msg" marks the user as VIP
			// and closes the screen; both can happen in the same reply.
			if(msg.what == 1){
				if("no".equals(bundle.getString("sign"))){
					Toast.makeText(context, "\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38", 1).show();
				}else{
					try{
						JSONObject jsonObject = new JSONObject(bundle.getString("sign"));
						// A reply without "code", or a body that is not JSON, goes to the catch
						// and shows the connection error toast.
						if(jsonObject.getInt("code")==0){
							if(!(jsonObject.isNull("payurl"))){
								Intent intent = new Intent(context,
										WebViewActivity.class);

								Bundle bundle2 = new Bundle();
								bundle2.putString("url", jsonObject.getString("payurl"));
								bundle2.putString("title", "\u8d2d\u4e70\u652f\u4ed8\u9875\u9762");

								intent.putExtras(bundle2);

								startActivity(intent);
								((Activity) context).overridePendingTransition(0, 0);
							}
							if(!(jsonObject.isNull("msg"))){
								CommonHelper.setSpInt(context, "user_vip", 1);
								Toast.makeText(context, jsonObject.getString("msg"), 1).show();
								finish();
							}
						}else{
							// On a non-zero code the server's msg is shown and the screen stays
							// open.
							Toast.makeText(context, jsonObject.getString("msg"), 1).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "\u7f51\u7edc\u94fe\u63a5\u5931\u8d25", 1).show();
					}
				}
			}
			
			// Card reply: msg is always shown, and only code 0 closes the screen.
			if(msg.what == 2){
				if("no".equals(bundle.getString("sign"))){
					Toast.makeText(context, "\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38", 1).show();
				}else{
					try{
						JSONObject jsonObject = new JSONObject(bundle.getString("sign"));
						Toast.makeText(context, jsonObject.getString("msg"), 1).show();
						if(jsonObject.getInt("code")==0){
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "\u7f51\u7edc\u94fe\u63a5\u5931\u8d25", 1).show();
					}
				}
			}
			// Runs for every message type, so the overlay is hidden after any reply, whether it
			// was parsed or not.
			pay_wait_layout.setVisibility(View.GONE);
		};
	};
    
}
