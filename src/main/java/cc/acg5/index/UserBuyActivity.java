/*
 * Shows the signed-in user's purchased videos as a paged pull-to-refresh list. initData posts the
 * stored uid and token, with page and cid, to the buy-list URL on an OkHttp worker thread. Both
 * callbacks pass the reply text, or "no" on failure, to UIHandler on the main thread. The handler
 * parses the JSON and either replaces the list and its adapter or appends to it, and it rolls page
 * back on any failure so the next pull asks for the same page again. The pull listeners must set
 * updown and page before calling initData, because the handler reads both fields when the reply
 * arrives.
 */
package cc.acg5.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltalin.adapter.BuyAdapter;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBuyActivity extends MyActivity implements OnItemClickListener{
	private Context context = this;
	private String updown = "down";   //up为重新加载第一页，down为加载下一页
	/**
	 * Next page to request. It starts at 1, and a pull-down resets it to 1.
	 */
	private int page = 1;
	/**
	 * Sent as cid on every request; nothing in this class changes it from 0.
	 */
	private int cid = 0;
	/**
	 * Starts at 0 and becomes 1 on the first request, so the waiting overlay appears only for the
	 * first load.
	 */
	private int FirstOpen = 0;
	/**
	 * The same list object the current adapter was built on, so addAll followed by
	 * notifyDataSetChanged shows the appended rows.
	 */
	private List<VodBean> buyVodList;
	private BuyAdapter buyAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView buy_list;
	private LinearLayout buy_wait_layout;
	private LinearLayout buy_nodata;
	private ImageView buy_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_buy);
		initUI();
		// The inner ListView carries the adapter and item clicks; the wrapper only handles the
		// pull gestures.
		buy_list = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down asks for page 1 again and tells the handler to replace the list
				// instead of appending.
				updown = "up";
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up keeps page as the last successful reply left it, so it asks for the
				// following page.
				updown = "down";
				initData();
			}
		});
		buy_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// First load: updown is "down" and page is 1, so the handler sees page 2 and builds the
		// adapter.
		initData();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	public void initUI(){
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.buy_list);
		buy_wait_layout = (LinearLayout)findViewById(R.id.buy_wait_layout);
		buy_nodata = (LinearLayout)findViewById(R.id.buy_nodata);
		buy_back = (ImageView)findViewById(R.id.buy_back);
	}
	
	public void initData(){
		OkHttpClient mHttpClient = new OkHttpClient();
		FormBody formbody = new FormBody.Builder()
 			.add("uid", CommonHelper.getSpInt(context, "uid")+"")
 			.add("token", CommonHelper.getSpString(context, "user_token"))
 			.add("page", page+"")
 			.add("cid", cid+"")
 			.build();

		// Incremented before the reply arrives, so while the handler runs, page is one past the
		// page that was requested. For example, a request for page 3 is handled with page == 4. A
		// failed request puts it back, so the same page is asked for again.
		page++;
		if(FirstOpen==0){
			buy_wait_layout.setVisibility(View.VISIBLE);
			FirstOpen = 1;
		}
 		Request request = new Request.Builder()
 			.post(formbody).url(MyApplication.Url_User_buylist).build();	
 		Call call = mHttpClient.newCall(request);
 		
 		//请求加入调度
 		call.enqueue(new okhttp3.Callback(){
 			@Override
            public void onFailure(Call call, IOException e) {
 				// what 0 marks a list reply, and the string "no" stands for any network failure.
 				Message msg = new Message();
 				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("sign","no");
				msg.setData(bundle);
				UIHandler.sendMessage(msg);
 			}
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Message msg = new Message();
 				msg.what = 0;
				Bundle bundle = new Bundle();
				// The body is read here on the worker thread, because it cannot be read later on
				// the main thread. A failed read is reported as a network failure.
				try {
					bundle.putString("sign",response.body().string());
				} catch (IOException e) {
					bundle.putString("sign","no");
				}
				msg.setData(bundle);
				UIHandler.sendMessage(msg);
			}
 		});
	}
	
	/**
	 * Runs on the main thread, where the activity creates it, so it may update views; the worker
	 * callbacks only send messages to it.
	 */
	private Handler UIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if(msg.what==0){
				String sign = bundle.getString("sign");
				if("no".equals(sign)){
					page--;
					Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject listJsonObject = new JSONObject(sign);
						int code = listJsonObject.getInt("code");
						if(code == 0){
							JSONArray jsonArray = listJsonObject.getJSONArray("data");
							// page 2 means the reply is for page 1. An empty array there means
							// there are no purchases at all, while an empty array with page 3 or
							// more means the list has run past its end.
							if(jsonArray.length()<1&&page==2){
								buy_nodata.setVisibility(View.VISIBLE);
							}else{
								buy_nodata.setVisibility(View.GONE);
							}
							if(jsonArray.length()<1&&page>2){
								Toast.makeText(context, "没有更多记录了", Toast.LENGTH_SHORT).show();
							}
							// The whole reply text is converted again under the key "vod",
							// separately from jsonArray.
							List<VodBean> tempList = new VodJsonToBean().VodListToBean(sign,"vod");
							if(updown=="up"){
								//替换原始list，重新装数据到list，丢给adapter
								page = 2;
								buyVodList = tempList;
								buyAdapter = new BuyAdapter(tempList,context,mListener);
								buy_list.setAdapter(buyAdapter);
								buy_list.setOnItemClickListener((OnItemClickListener)context);
						    	buyAdapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
							}else{
								// On a down load, page 2 means the first page, so a new adapter is
								// built. Later pages are appended to the same list.
								if(page == 2){
									buyVodList = tempList;
									buyAdapter = new BuyAdapter(tempList,context,mListener);
									buy_list.setAdapter(buyAdapter);
									buy_list.setOnItemClickListener((OnItemClickListener)context);
								}else{
									buyVodList.addAll(tempList);
									buyAdapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
								}
						    }
						}else{
							// Any non-zero code shows the server's msg and rolls page back, as a
							// network failure does.
							Toast.makeText(context, listJsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							page--;
						}
					} catch (JSONException e) {
						page--;
						e.printStackTrace();
						Toast.makeText(context, "数据解析错误", Toast.LENGTH_LONG).show();
					}
				}
				// Reached on success, on a server error and on a parse error, so neither the overlay
				// nor a pull's indicator stays on.
				buy_wait_layout.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				
			}
		}
	};
	private BuyAdapter.MyClickListener mListener = new BuyAdapter.MyClickListener(){

		@Override
		public void myOnClick(int position, View v) {
			
		}
		
	};


	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		Intent addIntent = new Intent(context,VideoActivity.class);
		Bundle bundle = new Bundle();
		// Positions here are one ahead of the data list, so position 1 opens buyVodList item 0.
		bundle.putInt("id",buyVodList.get(position-1).id);
		addIntent.putExtras(bundle);
		startActivity(addIntent);
		// Passing 0 for both animations turns off the transition.
		overridePendingTransition(0, 0);
	}
}
