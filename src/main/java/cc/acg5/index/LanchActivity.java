/*
 * Shows a launch screen with a five-second countdown, cached logo and background images and a
 * full-screen ad, while starting background fetches for version info, home categories and banner
 * data that leave their results in MyApplication. onCreate starts the countdown by sending message
 * 0 to handler, which lowers turnTime once a second and opens MainActivity when it runs out.
 * Clicking the ad sets turnOK to 1 and stops the countdown, so the move to MainActivity happens in
 * onResume when the user returns. turnActivity lets a tap skip the wait.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalin.asynctask.bannerAsyncTask;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.db.FileDAO;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.utils.MyApplication;
import com.jallerix.lm.download.ADType;
import com.jallerix.lm.download.DRAgent;
import com.jallerix.lm.download.IAdSuccessBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 欢迎界面
 *
 */
public class LanchActivity extends Activity{
	
	private Context context = this;
	private String hostname = MyApplication.getHostName();
	
	// 轮播标题 轮播图
	private String indexClassUrl = hostname +"app/type/index";
	private String bannerUrl = hostname +"app/vod?zid=1";
	/**
	 * Seconds left on the countdown; handler lowers it by one per message and shows the new value
	 * in turn_time.
	 */
	private int turnTime = 5;
	private TextView turn_time;
	/**
	 * 0 while counting down; set to 1 only by an ad click, which stops the countdown and makes
	 * onResume go straight to MainActivity.
	 */
	private int turnOK = 0;
	
	// ======= 落地
	private LinearLayout ll_ad_fullscreen;
	
	// 下载文件路径 以及对象
	private FileDAO mFileDAO = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 再onCreate 或者 onResume中调用
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setDebugMode( true );
		
		setContentView(R.layout.activity_lanch);

		// 广告key判断 
		String sdkeyString=	CommonHelper.getSpString(context, "sdkey");
		// An empty stored value keeps the key already in MyApplication; this must run before the
		// ad agent init below reads MyApplication.JalleRix_key.
		if (!"".equals(sdkeyString)) {
			MyApplication.JalleRix_key = sdkeyString;
		}
		
		// The views are looked up before the first handler message, which fires one second later
		// and writes to turn_time.
		ll_ad_fullscreen = (LinearLayout) findViewById(R.id.ll_ad_fullscreen);
		turn_time = (TextView) findViewById(R.id.turn_time);
		// 启动计时
		handler.sendEmptyMessageDelayed(0, 1000);
		
		// 初始化logo
		ImageView logo = (ImageView) findViewById(R.id.logo);
		// Logo and background are replaced only when the cached file exists; otherwise the
		// layout's own images stay.
		File logoFile=new File(MyApplication.Cache_Path+"logo.png");
		if(logoFile.exists()){
			Picasso.with(this.context).load(logoFile).into(logo);
		}
		
		// 初始化背景
		ImageView lanch = (ImageView) findViewById(R.id.lanch);
		File lanchFile=new File(MyApplication.Cache_Path+"lanch.png");
		if(lanchFile.exists()){
			Picasso.with(this.context).load(lanchFile).into(lanch);
		}

		// ========= 落地页 全屏广告
		DRAgent.getInstance().init(context, MyApplication.JalleRix_key,true);
		// The ad view is delivered later through iAdSuccessBack.OnLoadAd, which places it in
		// ll_ad_fullscreen.
		DRAgent.getInstance().getOpenView(context, ADType.FULL_SCREEN, false,iAdSuccessBack);
		
		// 获取版本号url
		new VerAsyncTask().execute(MyApplication.versionUrl);
		
		// 获取首页导航
		String[] params = {indexClassUrl,"cls","cls"};
		// NewsAsyncTask reads params[0] as the URL and passes params[1] to VodListToBean;
		// params[2] is not read.
		new NewsAsyncTask().execute(params);
		// 获取首页轮播格式
		String[] params2 = {bannerUrl};
		new bannerAsyncTask().execute(params2);
		
		// 设置下载后的路径
		MyApplication.Download_Path=CommonHelper.getDownPwd(context,0);
		
		//实例化下载数据库
		mFileDAO = FileDAOImpl.getInstance();
		mFileDAO.updateStopLoad();
	}

	
	// ======= 从别的activity回来 直接执行onresume 是否跳过 start
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a clicked ad lands here with turnOK 1; since the click stopped the
		// countdown, this is the path on to MainActivity, with no transition animation.
		if(turnOK==1){
			Intent intent =new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			finish();
		}
		MobclickAgent.onPageStart("LanchActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	protected void onPause() {
		overridePendingTransition(0,0);
		super.onPause();
		// These end calls pair with the start calls in onResume under the same page name.
		MobclickAgent.onPageEnd("LanchActivity");
		MobclickAgent.onPause(this);

	};
	
	@Override
	protected void onDestroy() {
		// A screen left during the countdown (back pressed) must not open MainActivity later.
		handler.removeMessages(0);
		super.onDestroy();
	}

	public void turnActivity(View view)
	{
		// Removing pending ticks first keeps handler from opening a second MainActivity when the
		// countdown later reaches zero.
		handler.removeMessages(0);
		finish();
		Intent intent =new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(0,0);
		
	}
	
	// 获取首页分类数据
	class NewsAsyncTask extends AsyncTask<String, Void, List<VodBean>>{

			@Override
			protected List<VodBean> doInBackground(String... params) {
				// Cancellation is checked once, before the request; a cancel after this point does
				// not stop the fetch.
				if(isCancelled()){
					return null;
				}
				GetJsonFromNet geter = new GetJsonFromNet();
				String temp;
				List<VodBean> tempJson = new ArrayList<VodBean>();
				temp = geter.getJosnData(params[0]);
				// A failed fetch returns null here, so the shared class data is left as it was and
				// an empty list is returned; onPostExecute does nothing with the result.
				if(temp!=null){
					tempJson = new VodJsonToBean().VodListToBean(temp,params[1]);					
					MyApplication.setclassData(tempJson);
				}
				return tempJson;
			}
			@Override
			protected void onPostExecute(List<VodBean> vods) {
				super.onPostExecute(vods);
			}
			
		}
	

	//获取 apk版本信息
		class VerAsyncTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				return new GetJsonFromNet().getJosnData(params[0]);
			}
			@Override
			protected void onPostExecute(String temp) {
				super.onPostExecute(temp);
				// A failed request leaves version and versionUpUrl unchanged; if "ver" parses but
				// "upurl" is absent, version is updated alone before the JSONException is caught.
				if (temp == null) {
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(temp);
					MyApplication.version=jsonObject.getString("ver");
					MyApplication.versionUpUrl=jsonObject.getString("upurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(">>>>>>>落地页回调");
		// data is read only for result code 2002, which carries the "jallerixAd" extra.
		if (resultCode == 2002) {
			System.out.println(">>>>>>>判断成功");
			String result = data.getStringExtra("jallerixAd");
			System.out.println(">>>>>>>>>>>>>>result:"+result);
		}
	}
	
	
	// ========= 落地页 广告回调 start =========================== 
	private IAdSuccessBack iAdSuccessBack = new IAdSuccessBack() {

		@Override
		public void onError(String typeId) {
			handler.post(new Runnable() {
				public void run() {
						
				}
			});
		}

		@Override
		public void OnSuccess(String typeId) {
			if (typeId.equals("7")) {
			}
		}

		@Override
		public void OnLoadAd(View view) {
			ll_ad_fullscreen.addView(view);
		}

		@Override
		public void onClick(String typeId) {
			// 广告点击后 停止计时 回来时跳转进入
			handler.removeMessages(0);
			// The flag stops the next pending tick from continuing and makes onResume open
			// MainActivity.
			turnOK=1;
		}
	};
	// ========= 落地页 广告回调 end ===========================


		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Trace with turnTime 5: ticks at 1 s through 5 s show 4, 3, 2, 1, 0, and the tick
				// at 6 s finds 0 and opens MainActivity, about six seconds after onCreate.
				if(msg.what==0)
				{
					// A tick still queued after an ad click ends the loop here without opening
					// anything.
					if(turnOK==1)
					{
						handler.removeMessages(0);
					}else{
						if(turnTime>0){
							turnTime--;
							turn_time.setText(turnTime+"");
							handler.sendEmptyMessageDelayed(0, 1000);
						}else{
							handler.removeMessages(0);
							if(turnOK==0)
							{
								// 新开一个activity
								Intent intent =new Intent(LanchActivity.this, MainActivity.class);
								LanchActivity.this.startActivity(intent);
								overridePendingTransition(0,0);
								// 本activity直接结束
								LanchActivity.this.finish();
							}
						}
					}
				}
			}
		};
		
}
