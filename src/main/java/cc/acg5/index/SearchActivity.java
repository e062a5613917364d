/*
 * Shows search results for a keyword passed in the launching Intent, below a single row of
 * categories. The category row comes from MyApplication.getclassData() when that is non-null;
 * otherwise NewsAsyncTask fetches it. SearchAsyncTask fetches result pages from searchUrl into a
 * pull-to-refresh grid, using the shared page and updown fields to decide whether to replace or
 * extend the list. Pulling down restarts at page 1, and pulling up asks for the next page. Tapping
 * a result sends its id through mainHadler, which opens VideoActivity.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.adapter.ClsAdapter;
import com.eltalin.adapter.GridviewAdapter;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity { 
	static final int MENU_SET_MODE = 0;
	private Context context = this;
	private GridView clsList,vodList;
	private GridviewAdapter mAdapter;
	/**
	 * mListItems is the same list object the current adapter was built on, grown in place when
	 * later pages arrive.
	 */
	private List<VodBean> clsData,mListItems;
	/**
	 * Next result page to request; SearchAsyncTask reads and advances it, and a pull-down resets
	 * it.
	 */
	private int page = 1;
	/**
	 * "up" after a pull-down, "down" at first and after a pull-up; SearchAsyncTask.onPostExecute
	 * branches on it.
	 */
	private String updown = "down";
	private String hostname = MyApplication.getHostName();
	private String indexClassUrl = hostname+"app/type/index";
	/**
	 * onCreate completes this once with the encoded key and "&page="; SearchAsyncTask then appends
	 * the page number.
	 */
	private String searchUrl = hostname+"app/vod?key=";
	private EditText search_value;
	private PullToRefreshGridView mPullRefreshGridView;
	private String key;
	private ImageView logo;
	private TextView search_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// 获取传过来的值
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Expects extras carrying a "key" string, which is how gotoSearch starts this activity.
		key = bundle.getString("key");
		//初始分类数据
        clsData = MyApplication.getclassData();
        clsList = (GridView) this.findViewById(R.id.class_list);
        logo = (ImageView) this.findViewById(R.id.logo);
        File logoFile = new File(MyApplication.Cache_Path+"logo.png");
    	if(logoFile.exists()){
    		Picasso.with(context).load(logoFile).into(logo);
    	}
        if(clsData!=null){
	        // Column width grows with the longest category name: a longest length of 4 gives 75,
	        // longer gives 85, and anything shorter gives 60. For names of length 2, 2 and 4, max
	        // is 4 and itemsize is 75.
	        int max = 0, itemsize = 60;
	        for (int i = 0; i < clsData.size(); i++) {
	        	if(max<clsData.get(i).name.length()){
	        		max = clsData.get(i).name.length();
	        	}
			}
	        if(max==4){
	        	itemsize = 75;
	        }
	        if(max>4){
	        	itemsize = 85;
	        }
	        CommonHelper.changeGridView(context,clsList,clsData.size(),itemsize,2);
	        ClsAdapter adapter = new ClsAdapter(clsData,context,clsList,0);
			// One column per category keeps all categories in a single row.
			clsList.setNumColumns(clsData.size());
			clsList.setAdapter(adapter);
			clsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
					// Id 0 is the 首页 entry that NewsAsyncTask puts first; it opens MainActivity,
					// and any other id opens VodListActivity with its id and name.
					if(clsData.get(position).id==0){
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, VodListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", clsData.get(position).id);
						bundle.putString("name", clsData.get(position).name);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(0,0); 
					}
				}
			});
		}else{
	        // params[0] is the URL, params[1] the type given to VodJsonToBean, and params[2] the
	        // tag that triggers adding the 首页 entry.
	        String[] clsParams = {indexClassUrl, "cls", "cls"};
			new NewsAsyncTask().execute(clsParams);
		}
        
        //初始搜索内容
        search_value = (EditText) this.findViewById(R.id.search_value);
        search_value.setText(key);
        search_value.clearFocus();
        search_title = (TextView) this.findViewById(R.id.search_title);
        String newkey = "";
   		// If encoding throws, newkey stays empty and the search URL carries no key.
   		try {
			newkey = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
   		search_title.setText("搜索："+key);
        // For key "abc" this gives hostname+"app/vod?key=abc&page=", and a task asking for page 2
        // fetches that URL ending in "&page=2".
        searchUrl=searchUrl+newkey+"&page=";
		final String[] searchParams = {searchUrl, "vod", "vod"};
		// The first load runs with updown "down" and page 1, so onPostExecute takes its
		// requested==1 branch and installs a fresh adapter.
		new SearchAsyncTask().execute(searchParams);

		mPullRefreshGridView = (PullToRefreshGridView)this.findViewById(R.id.lv_main);
		vodList = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down restarts at page 1; the "up" branch of onPostExecute replaces the list
                // and sets page to 2.
                updown = "up";
    			page = 1;
        		new SearchAsyncTask().execute(searchParams); 
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                updown = "down";
        		// Pull-up leaves page as earlier tasks set it, so it asks for the page after the
        		// last one fetched.
        		new SearchAsyncTask().execute(searchParams); 
            }
        });
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("SearchActivity");
	    MobclickAgent.onResume(context);
	   }
	@Override  
    protected void onPause()  {  
        // Also ends the analytics page span that onResume starts.
        overridePendingTransition(0,0);  
        super.onPause();  
        MobclickAgent.onPageEnd("SearchActivity");
	    MobclickAgent.onPause(context);
    } 
	public void return_Activity(View v) {
		int id = v.getId();
		// Passes the clicked view's id to CommonHelper.menuClick.
		CommonHelper.menuClick(context, id); 
	}
	/**
	 * Replaces this screen with a new SearchActivity for the typed key instead of reusing it,
	 * since searchUrl is built only once, in onCreate. An empty field shows a toast instead.
	 */
	public void gotoSearch(View v) {
		String key = search_value.getText().toString();
		search_value.setText("");
		if(key!=null&&key.length()>=1){
			finish();
			Intent intent = new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("key", key);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(0,0);
		}else{
			Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show(); 
		}
	}
	/**
	 * 顶部分类
	 */
	class NewsAsyncTask extends AsyncTask<String, Void, List<VodBean>> {
		private String viewId;
		@Override
		protected List<VodBean> doInBackground(String... params){
			// Only the "cls" tag that onCreate passes in clsParams triggers the step below that
			// puts the 首页 entry first.
			viewId = params[2];
			GetJsonFromNet gjn = new GetJsonFromNet();
			String temp = gjn.getJosnData(params[0]);
			VodJsonToBean vjt = new VodJsonToBean();
			List<VodBean> tempJsonBeans = vjt.VodListToBean(temp,params[1]);
			if(viewId=="cls"){
				List<VodBean> tempCls = new ArrayList<VodBean>();
				VodBean indexBean = new VodBean();
				indexBean.id = 0;
				indexBean.name = "首页";
				tempCls.add(indexBean);
				for(int i=0;i<tempJsonBeans.size();i++){
					tempCls.add(tempJsonBeans.get(i));
				}
				tempJsonBeans = tempCls;
				// The list with 首页 first goes to MyApplication.setclassData; onCreate uses the
				// getclassData() list instead of fetching when that is non-null.
				MyApplication.setclassData(tempJsonBeans);
			}
			return tempJsonBeans;
		}
		@Override
		protected void onPostExecute(final List<VodBean> vods){
			super.onPostExecute(vods);
			// Same width rule as in onCreate, applied to the fetched list.
			int max = 0, itemsize = 60;
	        for (int i = 0; i < vods.size(); i++) {
	        	if(max<vods.get(i).name.length()){
	        		max = vods.get(i).name.length();
	        	}
			}
	        if(max==4){
	        	itemsize = 75;
	        }
	        if(max>4){
	        	itemsize = 85;
	        }
	        CommonHelper.changeGridView(context,clsList,vods.size(),itemsize,2);
	        ClsAdapter adapter = new ClsAdapter(vods,context,clsList,0);
			clsList.setNumColumns(vods.size());
			clsList.setAdapter(adapter);
			clsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
					// The "首页" entry (id 0) opens MainActivity, as in the cached bar.
					Intent intent = new Intent(context, vods.get(position).id==0 ? MainActivity.class : VodListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", vods.get(position).id);
					bundle.putString("name", vods.get(position).name);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(0,0);
				}
			});
		}
	}
	/**
	 * 搜索
	 */
	Handler mainHadler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Reads the id bundled by the result grid's click listeners and opens VideoActivity
			// with it.
			int vid = msg.getData().getInt("id");
			Intent intent = new Intent(context, VideoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", vid);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(0,0);
		}
	};
	/**
	 * Loads one page of results. page goes up only when the fetch returned data, so a failed fetch
	 * asks for the same page again next time. A reply to page 1 replaces the list, a later page is
	 * appended.
	 */
	class SearchAsyncTask extends AsyncTask<String, Void, List<VodBean>> {
		private int requested;
		@Override
		protected List<VodBean> doInBackground(String... params){
			// Records the page this task asked for, because page can change again before
			// onPostExecute runs.
			requested = page;
			String tempUrl = searchUrl+requested;
			GetJsonFromNet gjn = new GetJsonFromNet();
			String slist = gjn.getJosnData(tempUrl);
			// A null reply is still passed to VodListToBean, so what onPostExecute gets after a
			// failed fetch depends on that method.
			if(slist!=null){
				page = page+1;
			}
			VodJsonToBean vjt = new VodJsonToBean();
			return vjt.VodListToBean(slist,"vod");
		}
		@Override
		protected void onPostExecute(final List<VodBean> vods){
			super.onPostExecute(vods);
			// Branch order matters: a reply after a pull-down is handled first, whatever page it
			// asked for. Otherwise a page-1 reply replaces the list, and later pages are added to
			// mListItems.
			if(updown == "up"){
				// Page 1 has just been loaded, so the next pull-up asks for page 2.
				page = 2;
				mListItems = vods;
				mAdapter = new GridviewAdapter(vods, context, vodList);
				vodList.setAdapter(mAdapter); 
				// The listener keeps this vods list, the same object later pages are added to, so
				// positions past the first page still map to items.
				vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
						Message msg = new Message();
		                msg.what = 0;
		                Bundle bundle = new Bundle();
		                bundle.putInt("id",vods.get(position).id);     
		                msg.setData(bundle);
		                mainHadler.sendMessage(msg);
					}
				});
				mAdapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
			}else if(requested==1){
				mListItems = vods;
				mAdapter = new GridviewAdapter(vods, context, vodList);
				vodList.setAdapter(mAdapter); 
				vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						Message msg = new Message();
		                msg.what = 0;
		                Bundle bundle = new Bundle();
		                bundle.putInt("id",vods.get(position).id);     
		                msg.setData(bundle);
		                mainHadler.sendMessage(msg);
					}
				});
				mPullRefreshGridView.onRefreshComplete();
			}else{
				super.onPostExecute(vods);
				// Adds in place to the list that the adapter and click listener share, then tells
				// the adapter to redraw.
				mListItems.addAll(vods);
				mAdapter.notifyDataSetChanged();
				// Each branch ends with onRefreshComplete, which ends the pull-to-refresh state.
				mPullRefreshGridView.onRefreshComplete();
			}
		}
	}
}
