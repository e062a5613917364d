/*
 * Shows the user's favourite videos as a paged pull-to-refresh list, and a button on each row
 * sends a favourite request that then reloads the list. Paging follows the same pattern as the
 * purchase list: initData posts uid, token, page and cid, page is advanced before the reply, and
 * UIHandler replaces or appends rows on the main thread and rolls page back on failure. The
 * handler gets two kinds of message: what 0 carries list replies, and what 1 carries replies to
 * the favourite request sent by mListener, whose success path calls initData again from page 1.
 * refresh_sign blocks repeated taps on the retry text until a list reply is handled.
 * no_network_layout stays visible while the last list load has failed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.adapter.FavAdapter;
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

public class UserFavActivity extends MyActivity implements OnItemClickListener{
	private Context context = this;
	private String updown = "down";   //up为重新加载第一页，down为加载下一页
	private int page = 1;
	private int cid = 0;
	/**
	 * Set to 1 by the first load and by mListener, and once it is 1, initData no longer shows the
	 * waiting overlay.
	 */
	private int FirstOpen = 0;
	private List<VodBean> favVodList;
	private FavAdapter favAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView fav_list;
	private LinearLayout fav_wait_layout,no_network_layout;
	private LinearLayout fav_nodata;
	private TextView refresh;
	/**
	 * Set to 1 while a retry started from the refresh text is waiting; every list reply clears it,
	 * whatever the outcome.
	 */
	private int refresh_sign = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fav);
		initUI();
		fav_list = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updown = "up";
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updown = "down";
				initData();
			}
		});
		// First load: with updown "down" and page 1, the handler sees page 2 and builds the
		// adapter.
		initData();
		refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(refresh_sign == 0){
					refresh_sign = 1;
					page = 1; // 与下拉刷新一样从第一页重新加载
					initData();
				}else{
					Toast.makeText(context, "正在刷新中...", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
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
		ImageView menu_fav = (ImageView)findViewById(R.id.menu_fav);
		// Shows the menu_fav icon in its selected image.
		menu_fav.setImageResource(R.drawable.at_fav_ok);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.fav_list);
		fav_wait_layout = (LinearLayout)findViewById(R.id.fav_wait_layout);
		fav_nodata = (LinearLayout)findViewById(R.id.fav_nodata);
		no_network_layout = (LinearLayout)findViewById(R.id.no_network_layout);
		refresh = (TextView)findViewById(R.id.refresh);
	}
	
	public void initData(){
		OkHttpClient mHttpClient = new OkHttpClient();
		FormBody formbody = new FormBody.Builder()
 			.add("uid", CommonHelper.getSpInt(context, "uid")+"")
 			.add("token", CommonHelper.getSpString(context, "user_token"))
 			.add("page", page+"")
 			.add("cid", cid+"")
 			.build();

		// Advanced before the reply arrives, so the handler sees the page after the one requested.
		// The value 2 marks a reply to page 1. A failed request puts it back.
		page++;
		if(FirstOpen==0){
			fav_wait_layout.setVisibility(View.VISIBLE);
			FirstOpen = 1;
		}
 		Request request = new Request.Builder()
 			.post(formbody).url(MyApplication.Url_User_favlist).build();	
 		Call call = mHttpClient.newCall(request);
 		
 		//请求加入调度
 		call.enqueue(new okhttp3.Callback(){
 			@Override
            public void onFailure(Call call, IOException e) {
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
				bundle.putString("sign",response.body().string());
				msg.setData(bundle);
				UIHandler.sendMessage(msg);
			}
 		});
	}
	
	private Handler UIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if(msg.what==0){
				// Cleared before the outcome is checked, so the refresh text can be tapped again
				// after a failed retry.
				refresh_sign = 0;
				String sign = bundle.getString("sign");
				if("no".equals(sign)){
					page--;
					Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG).show();
					// Stays visible until a later list reply gets through.
					no_network_layout.setVisibility(View.VISIBLE);
				}else{
					no_network_layout.setVisibility(View.GONE);
					try {
						JSONObject listJsonObject = new JSONObject(sign);
						int code = listJsonObject.getInt("code");
						if(code == 0){
							JSONArray jsonArray = listJsonObject.getJSONArray("data");
							// For example, a request for page 1 is handled with page 2, so an
							// empty array means no favourites. With page 3 or more, an empty array
							// only means there are no more rows.
							if(jsonArray.length()<1&&page==2){
								fav_nodata.setVisibility(View.VISIBLE);
							}else{
								fav_nodata.setVisibility(View.GONE);
							}
							if(jsonArray.length()<1&&page>2){
								Toast.makeText(context, "没有更多记录了", Toast.LENGTH_SHORT).show();
							}
							List<VodBean> tempList = new VodJsonToBean().VodListToBean(sign,"vod");
							if(updown=="up"){
								//替换原始list，重新装数据到list，丢给adapter
								page = 2;
								favVodList = tempList;
								favAdapter = new FavAdapter(tempList,context,mListener);
								fav_list.setAdapter(favAdapter);
								fav_list.setOnItemClickListener((OnItemClickListener)context);
								favAdapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
							}else{
								// A first-page reply on a down load, including a retry or a reload
								// after a favourite change, replaces the list and the adapter.
								if(page == 2){
									favVodList = tempList;
									favAdapter = new FavAdapter(tempList,context,mListener);
									fav_list.setAdapter(favAdapter);
									fav_list.setOnItemClickListener((OnItemClickListener)context);
								}else{
									favVodList.addAll(tempList);
									favAdapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
								}
						    }
						}else{
							Toast.makeText(context, listJsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							page--;
						}
					} catch (JSONException e) {
						page--;
						e.printStackTrace();
						Toast.makeText(context, "数据解析错误", Toast.LENGTH_LONG).show();
					}
				}
				// Runs on every what == 0 path, including the toggle path's reuse of this overlay
				// once the reload finishes, and ends a pull that failed.
				fav_wait_layout.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				
			}
			// what 1 is the reply to the favourite request sent from mListener.
			if(msg.what==1){
				String reString = bundle.getString("sign");
				if("no".equals(reString)){
					fav_wait_layout.setVisibility(View.GONE);
					Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(reString);
						int code = jsonObject.getInt("code");
						// code 1 shows msg and hides the overlay that mListener showed, since no
						// reload follows.
						if(code == 1){
							fav_wait_layout.setVisibility(View.GONE);
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
						}else{
							// Any other code reloads from page 1. updown is left unchanged, so the
							// handler sees page 2 and replaces the list either way, and it hides
							// the overlay when that reply arrives.
							page =1;
							initData();
							// Both values of sign only show msg when it is present. A missing sign
							// is reported as a data error, even though the reload has already
							// started.
							if(!jsonObject.isNull("sign")){
								if(jsonObject.getInt("sign") == 1){
									if(!jsonObject.isNull("msg")){
									    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();	
									}
								}else{
									if(!jsonObject.isNull("msg")){
									    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();	
									}
								}
								
							}else{
								Toast.makeText(context, "数据解析异常", Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						// A parse error skips the reload, so the overlay has to be hidden here.
						fav_wait_layout.setVisibility(View.GONE);
						e.printStackTrace();
						Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	private FavAdapter.MyClickListener mListener = new FavAdapter.MyClickListener(){

		@Override
		public void myOnClick(int position, View v) {
			// Here position indexes favVodList directly, without the one-row shift used in
			// onItemClick.
			final int itemid = favVodList.get(position).id;
			OkHttpClient mHttpClient = new OkHttpClient();
			FormBody formbody = new FormBody.Builder()
	 			.add("uid", CommonHelper.getSpInt(context, "uid")+"")
	 			.add("token", CommonHelper.getSpString(context, "user_token"))
	 			.add("id", itemid+"")
	 			.build();
			// The overlay stays up until a what 1 failure or refusal hides it, or until the
			// reload's list reply does.
			fav_wait_layout.setVisibility(View.VISIBLE);
			// Marks the first load as done, so the initData call that follows a success does not
			// show the overlay a second time.
			FirstOpen = 1;
	 		Request request = new Request.Builder()
	 			.post(formbody).url(MyApplication.Url_Vod_favadd).build();	
	 		Call call = mHttpClient.newCall(request);
	 		
	 		//请求加入调度
	 		call.enqueue(new okhttp3.Callback(){
	 			@Override
	            public void onFailure(Call call, IOException e) {
	 				Message msg = new Message();
	 				// what 1 sends the reply to the favourite branch of the handler instead of the
	 				// list branch.
	 				msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("sign","no");
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
	 			}
				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					Message msg = new Message();
	 				msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("sign",response.body().string());
					msg.setData(bundle);
					UIHandler.sendMessage(msg);
				}
	 		});
		}
		
	};
	/**
	 * Passes any menu tap except the favourites entry to CommonHelper.menuClick, so tapping the
	 * current screen's own entry does nothing.
	 */
	public void return_Activity(View v){
		if(v.getId()!=R.id.menu_fav_layout){
			CommonHelper.menuClick(context,v.getId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		Intent addIntent = new Intent(context,VideoActivity.class);
		Bundle bundle = new Bundle();
		// Positions are one ahead of favVodList, so position 1 opens item 0.
		bundle.putInt("id",favVodList.get(position-1).id);
		addIntent.putExtras(bundle);
		startActivity(addIntent);
		overridePendingTransition(0, 0);
	}
}
