/*
 * Shows the user's payment records in a paged pull-to-refresh list, split into three tabs by cid
 * 0, 1 and 2. initData posts uid, token, page and cid to Url_User_paylist, then bumps page. Its
 * callback forwards the raw body, tagged with the tab it asked for, to UIHandler on the main
 * thread. UIHandler parses the body into UserPayList items, then either replaces the list or
 * appends to it, depending on updown and page. page, updown and cid are shared by the pull
 * listeners, changePayList and the handler, and all of them change these only on the main thread.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.adapter.UserPayListAdapter;
import com.eltalin.bean.UserPayList;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPayListActivity extends Activity {

	private ImageView paylist_back;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView payListView;
	private Context context = this;
	/**
	 * The next page to request. While a reply is handled it is one past the page that reply
	 * answers, so page 2 there means the first page.
	 */
	private int page = 1;
	/**
	 * "up" makes the handler replace the list and is set by pull-down. "down" appends later pages
	 * and is set by pull-up.
	 */
	private String updown = "down";
	private LinearLayout paylist_nodata;
	private LinearLayout paylist_wait_layout;
	private List<UserPayList> payList;
	private UserPayListAdapter payListAdapter;
	private TextView paylist_cid0;
	private TextView paylist_cid1;
	private TextView paylist_cid2;
	private int cid = 0;
	/**
	 * Makes the full-screen wait overlay appear only on the very first request; later loads rely
	 * on the pull indicator.
	 */
	private int FirstOpen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_paylist);

		initUI();
		// The first load runs with page 1 and updown "down", so the handler sees page 2 and
		// installs a fresh adapter.
		initData();
		setListenerEvent();
		// Safe to fetch after initData: the reply is handled by a main-thread message, which
		// cannot run before onCreate returns.
		payListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 1; with "up", the handler replaces the list
						// and sets page to 2.
						updown = "up";
						page = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the current page, which is the one after the last page
						// loaded.
						updown = "down";
						initData();
					}

				});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initUI() {
		paylist_wait_layout = (LinearLayout) findViewById(R.id.paylist_wait_layout);
		paylist_back = (ImageView) findViewById(R.id.paylist_back);
		paylist_nodata = (LinearLayout) findViewById(R.id.paylist_nodata);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.payListView);

		paylist_cid0 = (TextView) findViewById(R.id.paylist_cid0);
		paylist_cid1 = (TextView) findViewById(R.id.paylist_cid1);
		paylist_cid2 = (TextView) findViewById(R.id.paylist_cid2);
	}

	public void initData() {

		OkHttpClient client = new OkHttpClient();

		/** 表单对象 */
		FormBody body = new FormBody.Builder()
				.add("uid", CommonHelper.getSpInt(context, "uid") + "")
				.add("token", CommonHelper.getSpString(context, "user_token"))
				.add("page", page + "").add("cid", cid + "").build();
		// The handler sees the page after the one requested; a failed request puts it back.
		page++;

		if (FirstOpen == 0) {
			paylist_wait_layout.setVisibility(View.VISIBLE);
			FirstOpen = 1;
		}

		Request request = new Request.Builder()
				.post(body)
				.url(MyApplication.Url_User_paylist).build();
		Call call = client.newCall(request);
		// A reply is tagged with the tab it was asked for; the handler drops it after a tab switch.
		final int asked = cid;

		/** 异步请求，会自动非UI线程 */
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = asked;
				Bundle bundle = new Bundle();
				bundle.putString("sign", "no");
				msg.setData(bundle);
				UIHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = asked;
				Bundle bundle = new Bundle();
				// The whole body goes through as "sign". The handler treats the exact string "no"
				// as a network failure and parses anything else as JSON.
				bundle.putString("sign", response.body().string());
				msg.setData(bundle);
				UIHandler.sendMessage(msg);
			}
		});
	}

	public void setListenerEvent() {
		paylist_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Switches tab by the id of the view passed in. Any id other than the cid1 and cid2 views
	 * selects tab 0. Each branch resets page to 1, so the reply has page 2 and replaces the list
	 * whether updown is "up" or "down".
	 */
	public void changePayList(View view) {
		switch (view.getId()) {
		case R.id.paylist_cid1: {
			cid = 1;
			page = 1;
			// The selected tab gets orange text and the bg_classs background; the others get grey
			// text and no background (resource 0).
			paylist_cid0.setTextColor(Color.parseColor("#aaaaaa"));
			paylist_cid0.setBackgroundResource(0);
			paylist_cid2.setTextColor(Color.parseColor("#aaaaaa"));
			paylist_cid2.setBackgroundResource(0);
			paylist_cid1.setTextColor(Color.parseColor("#ff6600"));
			paylist_cid1.setBackgroundResource(R.drawable.bg_classs);
			initData();
		}
			break;
		case R.id.paylist_cid2: {
			cid = 2;
			page = 1;
			paylist_cid0.setTextColor(Color.parseColor("#aaaaaa"));
			paylist_cid0.setBackgroundResource(0);
			paylist_cid1.setTextColor(Color.parseColor("#aaaaaa"));
			paylist_cid1.setBackgroundResource(0);
			paylist_cid2.setTextColor(Color.parseColor("#ff6600"));
			paylist_cid2.setBackgroundResource(R.drawable.bg_classs);
			initData();
		}
			break;
		default: {
			cid = 0;
			page = 1;
			paylist_cid2.setTextColor(Color.parseColor("#aaaaaa"));
			paylist_cid2.setBackgroundResource(0);
			paylist_cid1.setTextColor(Color.parseColor("#aaaaaa"));
			paylist_cid1.setBackgroundResource(0);
			paylist_cid0.setTextColor(Color.parseColor("#ff6600"));
			paylist_cid0.setBackgroundResource(R.drawable.bg_classs);
			initData();
		}
		}
	}

	/** 异步. */
	private Handler UIHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// Drops a reply asked for by another tab. The early return also skips the page
			// rollback and overlay handling, which is fine because the switch already reset page.
			if (msg.arg1 != cid) {
				return;
			}
			if (msg.what == 0) {
				String sign = bundle.getString("sign");
				if ("no".equals(sign)) {
					// Undoes the increment from initData, so the next pull-up retries the same
					// page.
					page--;
					Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG)
							.show();
				} else {

					try {
						JSONObject listJsonObject = new JSONObject(sign);
						int code = listJsonObject.getInt("code");

						if (code == 0) {

							/** 数据对象 */
							JSONArray jsonArray = listJsonObject
									.getJSONArray("data");

							// Page 2 here means the first page came back. If it is empty, the
							// empty-state view replaces the list.
							if (jsonArray.length() < 1 && page == 2) {
								paylist_nodata.setVisibility(View.VISIBLE);
							} else {
								paylist_nodata.setVisibility(View.GONE);
							}

							// An empty page after the first only toasts; page stays advanced.
							if (jsonArray.length() < 1 && page > 2) {
								Toast.makeText(context, "没有更多记录了",
										Toast.LENGTH_SHORT).show();
							}

							List<UserPayList> tempList = new ArrayList<UserPayList>();
							for (int i = 0; i < jsonArray.length(); i++) {
								UserPayList temPayList = new UserPayList();
								JSONObject temp = jsonArray.getJSONObject(i);

								// Each key is required: getString throws if one is missing, which
								// drops the whole page through the JSONException branch and rolls
								// page back.
								temPayList.id = temp.getString("id");
								temPayList.cid = temp.getString("cid");
								temPayList.dingdan = temp.getString("dingdan");
								temPayList.rmb = temp.getString("rmb");
								temPayList.day = temp.getString("day");
								temPayList.type = temp.getString("type");
								temPayList.addtime = temp.getString("addtime");
								temPayList.zt = temp.getString("zt");
								tempList.add(temPayList);
							}

							// == compares references. It matches because updown only ever holds
							// the string literals assigned in this class, and identical literals
							// are interned.
							if (updown == "up") {
								// Pins page to 2 after a refresh, so the next pull-up asks for
								// page 2.
								page = 2;
								payList = tempList;
								payListAdapter = new UserPayListAdapter(
										tempList, context);
								payListView.setAdapter(payListAdapter);
								payListAdapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
							} else {
								// The first page of a tab, or the initial load, gets a new
								// adapter. payList is the same list object given to that adapter,
								// so appending to it later and notifying relies on the adapter
								// reading that list.
								if (page == 2) {
									payList = tempList;
									payListAdapter = new UserPayListAdapter(
											tempList, context);
									payListView.setAdapter(payListAdapter);
								} else {
									payList.addAll(tempList);
									payListAdapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
								}
							}

						} else {
							Toast.makeText(context,
									listJsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();
							// A refusal such as code 1 shows the server's msg and rolls page back,
							// like a network failure.
							page--;
						}
					} catch (JSONException e) {
						page--;
						e.printStackTrace();
						Toast.makeText(context, "数据解析错误", Toast.LENGTH_LONG)
								.show();
					}

				}
			}
			// Every reply that is not dropped clears the first-load overlay and stops the pull
			// indicator, whatever the outcome.
			paylist_wait_layout.setVisibility(View.GONE);
			mPullToRefreshListView.onRefreshComplete();
		}
	};
}
