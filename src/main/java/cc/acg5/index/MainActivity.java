/*
 * Builds the app's home screen: a looping image banner, a row of categories, and up to five "hot
 * today" grids, one for each of the first five categories. Data comes from cached copies held by
 * MyApplication when they exist, otherwise from AsyncTasks that fetch JSON from the host.
 * NewsAsyncTask loads the categories first, then chains lists1 to lists5 in order, each one
 * started from the previous one's onPostExecute. In parallel, an OkHttp call fetches licence data;
 * mainHadler stores it through LegalDAO and may show a blocking dialog. mainHadler also opens
 * videos and shows the no-network panel after a 5-second delay.
 */
package cc.acg5.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.adapter.BannerAdapter;
import com.eltalin.adapter.ClsAdapter;
import com.eltalin.adapter.GridviewAdapter;
import com.eltalin.bean.AppInfo;
import com.eltalin.bean.BannerBean;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.db.LegalDAO;
import com.eltalin.db.LegalDAOImpl;
import com.eltalin.utils.MyApplication;
import com.eltalin.utils.NetWorkUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends MyActivity {
	private String hostname = MyApplication.getHostName(); // 主机地址
	private String indexClassUrl = hostname + "app/type/index"; // 首页栏目
	/**
	 * The category id is appended after "id=" when a grid is loaded.
	 */
	private String listsUrl = hostname + "app/vod?desc=rhits&size=9&id="; // 首页列表
	private String bannerUrl = hostname + "app/vod?zid=1"; // 首页轮播图
	private ViewPager mViewPager;
	private BannerAdapter mAdapter;
	private TextView mTextView;
	/**
	 * Index of the currently selected banner, between 0 and bannerBeans.size()-1. The tap handler
	 * uses it to pick which video to open.
	 */
	private int pointIndex = 0;// 记录点的位置
	private BannerListener bannerListener;
	private LinearLayout mLinearLayout;
	/**
	 * Ends the banner rotation thread; set only in onDestroy.
	 */
	private boolean isStop = false;
	private ImageView menu_home;
	private List<ImageView> mlist;
	private List<BannerBean> bannerBeans;
	private GridView clsList; // 栏目列表
	private EditText search_value; // 搜索框文本
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Holds only the most recent category-loading task. The chained list tasks are not stored
	 * here, so onPause cannot cancel them.
	 */
	public NewsAsyncTask mTask; // 异步线程变量
	private List<VodBean> clsData; // 栏目列表变量
	private GridView lists1_lv, lists2_lv, lists3_lv, lists4_lv, lists5_lv;// 各推荐列表
	private ScrollView mScrollView; // 滚动视图
	private TextView lists1_title, lists2_title, lists3_title, lists4_title,
			lists5_title; // 各列表标题
	private LinearLayout lists1_more, lists2_more, lists3_more, lists4_more,
			lists5_more;// 各列表更多按钮
	private ImageView logo; // logo白牌
	private Context context = this; // 上下文
	private long clickBackTime = 0; // 上次按返回键的时间

	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MainActivity"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长

	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, 0);
		super.onPause();

		// Cancels only the task held in mTask, and only while it is still running.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}

	/**
	 * 1.5秒内连按两次返回键才退出
	 */
	@Override
	public void onBackPressed() {
		long clickTime = System.currentTimeMillis();
		// Exits only when two presses come within 1500 ms. For example, a press at 10000 ms stores
		// that time, and a second press at 11200 ms (1200 ms later) exits. Otherwise the toast is
		// shown and the timer restarts.
		if (clickTime - clickBackTime < 1500) {
			super.onBackPressed();
		} else {
			Toast toast = Toast.makeText(context, "真的要走吗？再耍一会儿吧", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			clickBackTime = clickTime;
		}
	}

	private LinearLayout bannerLL, no_network_layout;
	private RelativeLayout loading;
	private LegalDAO legalDAO; // 缓存的app信息

	// handle机制
	Handler mainHadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 opens VideoActivity with the "id" from the bundle; what 1 handles the licence
			// JSON posted from getLegalAppInfo's callback; what 2 is the delayed no-network check.
			Bundle bundle = msg.getData();
			if (msg.what == 0) { // 跳转到视频
				int vid = bundle.getInt("id");
				Intent intent = new Intent(context, VideoActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("id", vid);
				intent.putExtras(bundle1);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			if (msg.what == 1) { // 判断app合法性
				String resString = bundle.getString("sign");
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(resString);
					Calendar now = Calendar.getInstance();
					AppInfo appInfo = new AppInfo();
					// Only the day of the month is stored, so judgeAppLegal later compares it with
					// today's day of the month, not a full date.
					appInfo.setGettime(now.get(Calendar.DATE) + "");
					// The stored AppInfo is written only when "code" is present. Otherwise a fresh
					// AppInfo is still passed to judgeAppLegal.
					if (!jsonObject.isNull("code")) {
						if (jsonObject.getInt("code") == 0) {
							appInfo.setCode(0);
							// endtime arrives in seconds and is multiplied by 1000 so it can be
							// compared with Calendar.getTimeInMillis().
							appInfo.setEndtime(jsonObject.getLong("endtime") * 1000);
						} else {
							appInfo.setCode(1);
							appInfo.setEndtime((long) 0);
						}
						// Keeps a single cached record: the existing one is updated, otherwise a
						// new one is inserted.
						if (legalDAO.isExists()) {
							legalDAO.updateAPP(appInfo);
						} else {
							legalDAO.insertAPP(appInfo);
						}
					}
					judgeAppLegal(context, appInfo);
					if (!jsonObject.isNull("sdkey")) {
						CommonHelper.setSpString(context, "sdkey", jsonObject.getString("sdkey"));
					}
					if (!jsonObject.isNull("logo")) {
						// Saved as logo.png under MyApplication.Cache_Path; findMyView loads that
						// file into the logo view the next time the activity is created.
						picassoDownload(jsonObject.getString("logo"), "logo");
					}
					if (!jsonObject.isNull("pic")) {
						picassoDownload(jsonObject.getString("pic"), "lanch");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 2) { // 无网络提示
				// The flag is still 1 only if no lists1 load has finished in the 5 seconds since
				// the check was scheduled.
				if (no_network_sign == 1) {
					loading.setVisibility(View.GONE);
					no_network_layout.setVisibility(View.VISIBLE);
				} else {
					no_network_layout.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Starts at 1 and is cleared to 0 by the lists1 branch of NewsAsyncTask.onPostExecute; the
	 * refresh button sets it back to 1.
	 */
	private int no_network_sign = 1; // 无网络标识

	@Override
	/**
	 * 主函数
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findMyView(); // 寻找控件ID
		initView(); // 初始化轮播图view
		// 判断app合法性
		getLegalAppInfo(); // 获取app合法信息

		// Uses the stored licence record when there is one; otherwise another licence request is
		// sent.
		legalDAO = LegalDAOImpl.getInstance(); // 获取缓存
		AppInfo appInfo = new AppInfo(); // 缓存app信息
		if (legalDAO.isExists()) {
			appInfo = legalDAO.getAppInfo();
			judgeAppLegal(context, appInfo);
		} else {
			getLegalAppInfo(); // 获取app合法信息
		}
		mainHadler.sendEmptyMessageDelayed(2, 5000); // 5秒后检查是否显示无网络提示
		// A null cache means no banner data yet, so the banner task fetches it. With cached data,
		// the pager is built right away.
		bannerBeans = MyApplication.getBanner(); // 获取轮播图缓存数据
		if (bannerBeans == null) {
			String[] bannerParams = { bannerUrl };
			bannerAsyncTask2 bannerAuto = new bannerAsyncTask2();
			bannerAuto.execute(bannerParams);
		} else {
			initData();
			initAction();
		}
		clsData = MyApplication.getclassData(); // 获取栏目列表缓存数据
		if (clsData != null) {
			// Category cell width is chosen from the longest category name: 60 by default, 75 when
			// the longest name has 4 characters, 85 when it has more. For example, names of
			// lengths 2, 3 and 5 give 85.
			int itemsize = 60;
			int max = 0;
			for (int i = 0; i < clsData.size(); i++) {
				if (max < clsData.get(i).name.length()) {
					max = clsData.get(i).name.length();
				}
			}
			if (max == 4) {
				itemsize = 75;
			}
			if (max > 4) {
				itemsize = 85;
			}
			// 增加判断控制GridView
			CommonHelper.changeGridView(context, clsList, clsData.size(), itemsize, 2);
			ClsAdapter adapter = new ClsAdapter(clsData, context, clsList, -1);
			// One column per category, so all categories sit in a single row.
			clsList.setNumColumns(clsData.size()); // 调整GridView
			clsList.setAdapter(adapter);

			clsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// A category with id 0 does not open a list; it runs onCreate again, which
					// rebuilds the screen.
					if (clsData.get(position).id != 0) {
						Intent intent = new Intent(context, VodListActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putInt("id", clsData.get(position).id);
						bundle1.putString("name", clsData.get(position).name);
						intent.putExtras(bundle1);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else {
						onCreate(null);
					}
				}
			});
			// Starts the lists1 to lists5 chain only when the first category has a positive id.
			if (clsData.size() > 0 && clsData.get(0).id > 0) {
				String[] recentParams = { listsUrl + clsData.get(0).id, "vod", "lists1" };
				// TODO 判断需要加载的资源是存在的才去执行异步加载
				NewsAsyncTask recentsTask = new NewsAsyncTask();
				recentsTask.execute(recentParams);
			}
		} else {
			String[] clsParams = { indexClassUrl, "cls", "cls" };
			mTask = new NewsAsyncTask();
			mTask.execute(clsParams);
		}
		// Pull-to-refresh reloads the chain from lists1 and reuses the current categories. The
		// lists1 branch calls onRefreshComplete, which ends the pull.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (clsData != null && clsData.size() > 0 && clsData.get(0).id > 0) {
					String[] recentParams = { listsUrl + clsData.get(0).id, "vod", "lists1" };
					// TODO 判断需要加载的资源是存在的才去执行异步加载
					NewsAsyncTask recentsTask = new NewsAsyncTask();
					recentsTask.execute(recentParams);
				}
			}
		});

		// 启动线程去无限轮播
		new Thread(new Runnable() {
			public void run() {
				// Advances the banner every 4 s. isStop is checked only after each sleep, so one
				// more advance may be posted after onDestroy.
				while (!isStop) {
					SystemClock.sleep(4000);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The page index only grows, and onPageSelected maps it back to a
							// banner with a modulo.
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					});

				}
			}

		}).start();
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when getAPNType reports a network type above 0. It reloads the
				// banner and categories, shows the loading view again and schedules a new 5-second
				// check.
				if (NetWorkUtils.getAPNType(context) > 0) {
					String[] bannerParams = { bannerUrl };
					bannerAsyncTask2 bannerAuto = new bannerAsyncTask2();
					bannerAuto.execute(bannerParams);
					String[] clsParams = { indexClassUrl, "cls", "cls" };
					mTask = new NewsAsyncTask();
					mTask.execute(clsParams);
					no_network_sign = 1;
					no_network_layout.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					mainHadler.sendEmptyMessageDelayed(2, 5000); // 5秒后检查是否显示无网络提示
				} else {
					Toast.makeText(context, "无网络可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private TextView refresh;

	/**
	 * 寻找控件ID
	 */
	public void findMyView() {
		bannerLL = (LinearLayout) findViewById(R.id.bannerLL);
		lists1_title = (TextView) findViewById(R.id.lists1_title);
		lists2_title = (TextView) findViewById(R.id.lists2_title);
		lists3_title = (TextView) findViewById(R.id.lists3_title);
		lists4_title = (TextView) findViewById(R.id.lists4_title);
		lists5_title = (TextView) findViewById(R.id.lists5_title);

		lists1_more = (LinearLayout) findViewById(R.id.lists1_more);
		lists2_more = (LinearLayout) findViewById(R.id.lists2_more);
		lists3_more = (LinearLayout) findViewById(R.id.lists3_more);
		lists4_more = (LinearLayout) findViewById(R.id.lists4_more);
		lists5_more = (LinearLayout) findViewById(R.id.lists5_more);

		lists1_lv = (GridView) findViewById(R.id.lists1_lv);
		lists2_lv = (GridView) findViewById(R.id.lists2_lv);
		lists3_lv = (GridView) findViewById(R.id.lists3_lv);
		lists4_lv = (GridView) findViewById(R.id.lists4_lv);
		lists5_lv = (GridView) findViewById(R.id.lists5_lv);
		clsList = (GridView) findViewById(R.id.class_list);
		search_value = (EditText) findViewById(R.id.search_value);
		search_value.clearFocus();
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		CommonHelper.judgeUpdate(context, 0); // 更新
		loading = (RelativeLayout) findViewById(R.id.loading);
		no_network_layout = (LinearLayout) findViewById(R.id.no_network_layout);
		refresh = (TextView) findViewById(R.id.refresh);
		menu_home = (ImageView) findViewById(R.id.menu_home);
		menu_home.setImageResource(R.drawable.at_home_ok);
		logo = (ImageView) findViewById(R.id.logo); // 更新logo白牌
		// The logo file exists only after an earlier run's licence response included a "logo" URL.
		File logoFile = new File(MyApplication.Cache_Path + "logo.png");
		if (logoFile.exists()) {
			Picasso.with(context).load(logoFile).into(logo);
		}
	}

	/**
	 * 菜单返回事件
	 * 
	 * @param view
	 */
	public void return_Activity(View view) {
		// Clicks on the home entry are ignored because this screen is already home; every other
		// menu id goes to CommonHelper.menuClick.
		if (view.getId() != R.id.menu_home_layout) {
			CommonHelper.menuClick(context, view.getId());
		}
	}

	private void initAction() {
		// Needs initData to have filled mlist first; with no banners, no listener or start
		// position is set.
		if (mlist.size() > 0) {
			bannerListener = new BannerListener();
			// 为ViewPager布置监听事件
			mViewPager.setOnPageChangeListener(bannerListener);
			// 保证ViewPager处于无限大的情况
			int index = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % mlist.size();
			// Starts near the middle of the int range at a multiple of the banner count, so the
			// page maps to banner 0. With 4 banners: 1073741823 % 4 = 3, so the index is
			// 1073741820, and 1073741820 % 4 = 0. This leaves room to swipe either way. The dot at
			// pointIndex is then enabled.
			mViewPager.setCurrentItem(index);// 从中间位置开始显示，左右都可以滑动
			// 让pointIndex的白点显示
			mLinearLayout.getChildAt(pointIndex).setEnabled(true);
		}
	}

	private void initData() {

		mlist = new ArrayList<ImageView>();
		// Clearing the old dots keeps the dot count equal to the banner count when the banner is
		// rebuilt after a refresh.
		mLinearLayout.removeAllViews(); // 重新加载时先清除旧的点
		for (int i = 0; i < bannerBeans.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Each image is scaled to the size from CommonHelper.getWH and getDtoP; nopic2 is
			// shown while loading and on error.
			Picasso.with(context).load(bannerBeans.get(i).pic2).resize(CommonHelper.getWH(context, 0), CommonHelper.getDtoP(context, 150)).centerInside()
					.placeholder(R.drawable.nopic2).error(R.drawable.nopic2).into(imageView);
			mlist.add(imageView);
			// 每张图对应一个点
			View view = new View(context);
			// 设置点的大小 宽高 距左边的距离
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			// Each dot is 15×15 px with a 15 px left gap; the dots start disabled, and
			// onPageSelected switches the selected one.
			params.leftMargin = 15;
			view.setBackgroundResource(R.drawable.point);
			view.setLayoutParams(params);
			// 默认未选中
			view.setEnabled(false);
			mLinearLayout.addView(view);
		}
		// The banner strip stays hidden until at least one image exists.
		if (mlist.size() >= 1) {
			mAdapter = new BannerAdapter(mlist);
			mViewPager.setAdapter(mAdapter);
			bannerLL.setVisibility(View.VISIBLE);
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				float x = 0; // 起始位置

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					// 如果用户当前手指落下.
					case MotionEvent.ACTION_DOWN:
						x = event.getX();
						break;
					// 如果用户当前手指从屏幕离开. //用户手指当前UP事件中获取X轴偏移量
					case MotionEvent.ACTION_UP:
						// A touch that moves less than 30 px between down and up counts as a tap
						// and opens the video of the banner at pointIndex.
						if (Math.abs(event.getX() - x) < 30) {
							Message msg = new Message();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putInt("id", bannerBeans.get(pointIndex).id);
							msg.setData(bundle);
							mainHadler.sendMessage(msg);
						}
						break;
					default:
						break;
					}
					// Returning false leaves the event to the ViewPager, so swiping still works
					// after a tap.
					return false;
				}
			});
		}
	}

	private void initView() {
		mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
		mTextView = (TextView) this.findViewById(R.id.tv_bannertext);
		mLinearLayout = (LinearLayout) this.findViewById(R.id.points);

	}

	/**
	 * 搜索
	 * 
	 * @param view
	 */
	public void gotoSearch(View view) {
		String key = search_value.getText().toString();
		search_value.setText(""); // 清除输入框
		// An empty entry shows a toast instead of opening search; the field is cleared in both
		// cases.
		if (key != null && key.length() >= 1) {
			Intent intent = new Intent(context, SearchActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("key", key);
			intent.putExtras(bundle1);
			startActivity(intent);
			overridePendingTransition(0, 0); // 无动画
		} else {
			Toast.makeText(context.getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 跳转到列表页
	 * 
	 * @param v
	 */
	public void gotoList(View v) {
		String id = (String) v.getTag();
		// The view's tag is a 1-based category number in string form, so the tag "1" maps to
		// clsData index 0. clsData must already be loaded and hold that index.
		int cid = Integer.parseInt(id) - 1;
		if (clsData.get(cid).id != 0) {
			Intent intent = new Intent(context, VodListActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("id", clsData.get(cid).id);
			bundle1.putString("name", clsData.get(cid).name);
			intent.putExtras(bundle1);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
			onCreate(null);
		}
	}

	/**
	 * Counts the "recheck" presses in showLegalTips; after 4 of them the dialog is only shown
	 * again and no new request is sent.
	 */
	private int judgeLegalTimes = 0; // 合法性检测次数(用于限制点击重新检测的次数)

	/**
	 * 获取app合法信息
	 */
	public void getLegalAppInfo() {
		OkHttpClient client = new OkHttpClient();

		// Posts this app's package name as "name" to MyApplication.judgeAppUrl.
		FormBody body = new FormBody.Builder().add("name", CommonHelper.getPackageName(context)).build();
		Request request = new Request.Builder().post(body).url(MyApplication.judgeAppUrl).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// OkHttp runs this callback off the UI thread, so the body is sent to mainHadler
				// as a what-1 message to be handled there. A failed request does nothing, so the
				// dialog and cache stay unchanged.
				bundle.putString("sign", response.body().string());
				msg.what = 1;
				msg.setData(bundle);
				mainHadler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}

	/**
	 * 非法app提示
	 * 
	 * @param context
	 * @param sign
	 */
	public void showLegalTips(final Context context, final int sign) {
		// sign 1 means the app was reported invalid; any other value shows the expiry text.
		String infoString = "APP已到期，若您是站长，请及时续费，若您是用户，请勿卸载，等待站长续费后即可正常使用";
		if (sign == 1)
			infoString = "检测到您的APP非法，请立即卸载";
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(infoString).setPositiveButton("重新检测",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (judgeLegalTimes < 4) {
							getLegalAppInfo(); // 重新请求一次合法性信息
							judgeLegalTimes++;
						} else {
							showLegalTips(context, sign);
						}
					}
				}).setNegativeButton("立即退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// The dialog cannot be dismissed with back or an outside tap; the user must recheck or
		// exit.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 判断app合法性
	 * 
	 * @param context
	 * @param appInfo
	 * @return
	 */
	public int judgeAppLegal(Context context, AppInfo appInfo) {
		// Returns 0 only when code is 0, the stored day equals today's day of the month, and
		// endtime (ms) is still in the future. Any other case returns 1.
		if (appInfo.getCode() == 0) {
			Calendar now = Calendar.getInstance();
			String nowTime = now.get(Calendar.DATE) + "";
			// If the record was fetched on another day, no dialog is shown here.
			if (appInfo.getGettime().equals(nowTime)) {
				if (appInfo.getEndtime() > now.getTimeInMillis())
					return 0;
				showLegalTips(context, 0);
			}
		} else {
			showLegalTips(context, 1);
		}
		return 1;
	}

	/**
	 * 下载图片并保存到缓存目录
	 * 
	 * @param url
	 * @param imageName
	 */
	public void picassoDownload(String url, final String imageName) {
		// An empty URL does nothing.
		if (!"".equals(url)) {
			// Each Target is kept in a list because Picasso holds targets only weakly. One held
			// only by a local or by the overwritten field could be collected before its bitmap
			// arrives.
			target = new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// Creates the cache folder if needed; the PNG at quality 100 then overwrites
					// any older file with the same name.
					File dir = new File(MyApplication.Cache_Path);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					File dcimFile = new File(dir, imageName + ".png");
					if (!dcimFile.exists()) {
						try {
							dcimFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						FileOutputStream ostream = new FileOutputStream(dcimFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
						ostream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

			};
			targets.add(target);
			Picasso.with(context).load(url).into(target);
		}
	}

	private Target target;
	/**
	 * Keeps every Target ever passed to Picasso; nothing is removed from it.
	 */
	private List<Target> targets = new ArrayList<Target>();

	/**
	 * Updates the caption and the dots when the ViewPager changes page.
	 */
	class BannerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// The guard keeps the modulo below from dividing by zero. With 4 banners, page
			// 1073741825 becomes banner 1.
			if (bannerBeans.size() > 0) {
				// 记录真实位置
				position = position % bannerBeans.size();

				// 更新标题和选中的点
				mTextView.setText(bannerBeans.get(position).name);
				mLinearLayout.getChildAt(position).setEnabled(true);
				mLinearLayout.getChildAt(pointIndex).setEnabled(false);

				// 所有点恢复默认 再标记选中的点
				for (int i = 0; i < bannerBeans.size(); i++) {
					// Resets every dot to the unselected image before the chosen one is marked, so
					// exactly one dot shows point_ok.
					mLinearLayout.getChildAt(i).setBackgroundResource(R.drawable.point);
				}
				mLinearLayout.getChildAt(position).setBackgroundResource(R.drawable.point_ok);
				// Saved so the next page change can disable this dot and a tap can open the right
				// video.
				pointIndex = position;
			}
		}

	}

	// ///////////////////////////////////////以下是关于异步加载的类///////////////////////////////////////////////////////////////////////////////////////
	class bannerAsyncTask2 extends AsyncTask<String, Void, List<BannerBean>> {

		/**
		 * Parses the "data" array into BannerBeans. The cache is set only after every item parses.
		 * On a JSONException, the items parsed so far are returned without being cached.
		 */
		@Override
		protected List<BannerBean> doInBackground(String... params) {
			List<BannerBean> tempBanner = new ArrayList<BannerBean>();
			String temp = new GetJsonFromNet().getJosnData(params[0]);
			try {
				JSONObject jsonObj = new JSONObject(temp);
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject json_data = jsonArr.getJSONObject(i);
					BannerBean bann = new BannerBean();
					bann.id = json_data.getInt("id");
					bann.name = json_data.getString("name");
					bann.pic = json_data.getString("pic");
					bann.pic2 = json_data.getString("pic2");
					tempBanner.add(bann);
				}
				MyApplication.setBanner(tempBanner); // 设置轮播图缓存
				return tempBanner;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return tempBanner;
		}

		@Override
		protected void onPostExecute(List<BannerBean> banners) {
			super.onPostExecute(banners);
			// An empty result leaves the current banner as it is.
			if (banners.size() > 0) {
				bannerBeans = banners;
				initData();
				initAction();
			}
		}
	}

	/**
	 * 异步加载类
	 * 
	 */
	class NewsAsyncTask extends AsyncTask<String, Void, List<VodBean>> {
		/**
		 * Which section this task fills: "cls", or "lists1" to "lists5". It comes from params[2],
		 * which is also the order of every execute call: URL, type, view id.
		 */
		private String viewId;

		@Override
		protected List<VodBean> doInBackground(String... params) {
			// A task cancelled before it starts returns null.
			if (isCancelled()) {
				return null;
			}
			List<VodBean> tempJson;
			viewId = params[2];
			String temp = new GetJsonFromNet().getJosnData(params[0]);
			tempJson = new VodJsonToBean().VodListToBean(temp, params[1]);
			// Matching uses ==, so params[2] must be the same string literal used in these checks,
			// as every call in this class passes. For categories, clsData is replaced here on the
			// background thread and the raw JSON is kept under "app_class".
			if (viewId == "cls") {
				clsData = tempJson;
				CommonHelper.setSpString(context, "app_class", temp);
				MyApplication.setclassData(tempJson); // 存公共类
			}

			return tempJson;
		}

		@Override
		protected void onPostExecute(final List<VodBean> vods) {
			super.onPostExecute(vods);
			// 关闭下拉
			mPullRefreshScrollView.onRefreshComplete();
			// Each lists branch fills its grid, names it after the matching clsData entry, and
			// starts the next list only if a further category exists. Otherwise it hides the
			// remaining "more" buttons.
			if (viewId == "lists1") {
				if (vods == null || vods.size() < 1) {
					lists1_more.setVisibility(View.GONE);
				}
				lists1_title.setText("今日热播" + clsData.get(0).name);
				GridviewAdapter adaptert = new GridviewAdapter(vods, context, lists1_lv);
				lists1_lv.setAdapter(adaptert);
				loading.setVisibility(View.GONE); // 隐藏loading
				// A finished first list means the network worked, so the delayed what-2 message
				// will not show the no-network panel.
				no_network_sign = 0;
				lists1_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});
				// For example, with only one category, lists2 to lists5 are never loaded and their
				// "more" buttons are hidden.
				if (clsData.size() > 1) {
					String[] recentParams = { listsUrl + clsData.get(1).id, "vod", "lists2" };
					// TODO 判断需要加载的资源是存在的才去执行异步加载
					NewsAsyncTask recentsTask = new NewsAsyncTask();
					recentsTask.execute(recentParams);
				} else {
					lists2_more.setVisibility(View.GONE);
					lists3_more.setVisibility(View.GONE);
					lists4_more.setVisibility(View.GONE);
					lists5_more.setVisibility(View.GONE);
				}
			}
			if (viewId == "lists2") {
				if (vods == null || vods.size() < 1) {
					lists2_more.setVisibility(View.GONE);
				}
				lists2_title.setText("今日热播" + clsData.get(1).name);

				GridviewAdapter adaptert = new GridviewAdapter(vods, context, lists2_lv);
				lists2_lv.setAdapter(adaptert);
				lists2_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});
				if (clsData.size() > 2) {
					String[] recentParams = { listsUrl + clsData.get(2).id, "vod", "lists3" };
					// TODO 判断需要加载的资源是存在的才去执行异步加载
					NewsAsyncTask recentsTask = new NewsAsyncTask();
					recentsTask.execute(recentParams);
				} else {
					lists3_more.setVisibility(View.GONE);
					lists4_more.setVisibility(View.GONE);
					lists5_more.setVisibility(View.GONE);
				}
			}
			if (viewId == "lists3") {
				if (vods == null || vods.size() < 1) {
					lists3_more.setVisibility(View.GONE);
				}
				lists3_title.setText("今日热播" + clsData.get(2).name);
				GridviewAdapter adaptert = new GridviewAdapter(vods, context, lists3_lv);
				lists3_lv.setAdapter(adaptert);
				lists3_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});
				// TODO 判断需要加载的资源是存在的才去执行异步加载
				if (clsData.size() > 3) {
					// Fourth category; built like the earlier branches.
					String[] recentParams = { listsUrl + clsData.get(3).id, "vod", "lists4" };
					NewsAsyncTask recentsTask = new NewsAsyncTask();
					recentsTask.execute(recentParams);
				} else {
					lists4_more.setVisibility(View.GONE);
					lists5_more.setVisibility(View.GONE);
				}
			}
			if (viewId == "lists4") {
				if (vods == null || vods.size() < 1) {
					lists4_more.setVisibility(View.GONE);
				}
				lists4_title.setText("今日热播" + clsData.get(3).name);
				GridviewAdapter adaptert = new GridviewAdapter(vods, context, lists4_lv);
				lists4_lv.setAdapter(adaptert);
				lists4_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});
				// TODO 判断需要加载的资源是存在的才去执行异步加载
				if (clsData.size() > 4) {
					// Last link in the chain; the lists5 branch starts nothing further.
					String[] recentParams = { listsUrl + clsData.get(4).id, "vod", "lists5" };
					NewsAsyncTask recentsTask = new NewsAsyncTask();
					recentsTask.execute(recentParams);
				} else {
					lists5_more.setVisibility(View.GONE);
				}
			}
			if (viewId == "lists5") {
				if (vods == null || vods.size() < 1) {
					lists5_more.setVisibility(View.GONE);
				}
				lists5_title.setText("今日热播" + clsData.get(4).name);
				GridviewAdapter adaptert = new GridviewAdapter(vods, context, lists5_lv);
				lists5_lv.setAdapter(adaptert);
				lists5_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});
			}
			// vods and clsData are the same list here, since doInBackground assigned it. This is
			// why the loop can be bounded by one and index the other. Cell width follows the same
			// 60/75/85 rule as in onCreate.
			if (viewId == "cls") {
				int itemsize = 60;
				int max = 0;
				for (int i = 0; i < clsData.size(); i++) {
					if (max < vods.get(i).name.length()) {
						max = vods.get(i).name.length();
					}
				}
				if (max == 4) {
					itemsize = 75;
				}
				if (max > 4) {
					itemsize = 85;
				}
				// 增加判断控制GridView
				CommonHelper.changeGridView(context, clsList, vods.size(), itemsize, 2);
				ClsAdapter adapter = new ClsAdapter(vods, context, clsList, 0);
				clsList.setNumColumns(vods.size()); // 调整GridView
				clsList.setAdapter(adapter);
				clsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						if (vods.get(position).id != 0) {
							Intent intent = new Intent(context, VodListActivity.class);
							Bundle bundle1 = new Bundle();
							bundle1.putInt("id", vods.get(position).id);
							bundle1.putString("name", vods.get(position).name);
							intent.putExtras(bundle1);
							startActivity(intent);
							overridePendingTransition(0, 0);
						} else {
							// Same as in onCreate: category id 0 rebuilds the screen.
							onCreate(null);
						}

					}
				});
				// Once the categories are shown, the lists1 to lists5 chain starts, provided the
				// first category id is positive.
				if (clsData.size() > 0 && clsData.get(0).id > 0) {
					String[] recentParams = { listsUrl + clsData.get(0).id, "vod", "lists1" };
					// TODO 判断需要加载的资源是存在的才去执行异步加载
					NewsAsyncTask recentsTask = new NewsAsyncTask();
					recentsTask.execute(recentParams);
				}
			}
		}
	}

}
