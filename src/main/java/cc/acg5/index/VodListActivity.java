/*
 * Shows a paged, filterable grid of videos for one top-level class whose id comes from the
 * launching intent's extras. A class strip, a subcategory strip and four option strips write
 * shared fields (id, erid, class_name, type_name, diqu_name, yuyan_name, year_name), and getCidUrl
 * turns those fields into both the list URL and the summary label. Three AsyncTask classes fetch
 * the class strips, the filter options and each list page, then rebuild adapters and click
 * listeners on the UI thread. Choosing a class resets every filter through initType, choosing a
 * filter resets page to 1, and pull-to-refresh either reloads page 1 or appends the next page.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.adapter.ClsAdapter;
import com.eltalin.adapter.ClsTypeAdapter;
import com.eltalin.adapter.GridviewAdapter;
import com.eltalin.adapter.VodTypeAdapter;
import com.eltalin.bean.TypeName;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.bean.VodType;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodListActivity extends Activity {
	/**
	 * Top-level classes shown in clsList; taken from MyApplication's cache or filled by a
	 * NewsAsyncTask run with "cls".
	 */
	private List<VodBean> clsData;
	/**
	 * Subcategories of the current class, led by an id 0 entry that NewsAsyncTask prepends.
	 */
	private List<VodBean> erClsData;
	private Context context = this;
	/**
	 * id is the current top-level class, erid the chosen subcategory (0 means none, so getCidUrl
	 * uses id), and typeSign is 1 while the filter panel is shown and 0 while it is hidden.
	 */
	private int id, erid = 0, typeSign = 0;
	private String hostname = MyApplication.getHostName();
	private String indexClassUrl = hostname +"app/type/index";
	private String typeUrl = hostname +"app/type/lists?id=";
	private String cidUrl = hostname +"app/vod?id=";
	private String erClsUrl = hostname +"app/type?id=";
	/**
	 * Each default label doubles as the "no filter" marker: getCidUrl adds a query parameter only
	 * when the field differs from its default.
	 */
	private String class_name="分类", type_name="类型", diqu_name="地区", yuyan_name="语言", year_name="年份";
	private RelativeLayout loading;
	private LinearLayout vod_listtype;
	private GridView clsList, vodList, vodtype, classtype, voddiqu, vodyuyan, vodyear;
	private HorizontalScrollView typeHS, diquHS, yuyanHS, yearHS, cidHS, classHS;
	private VodTypeAdapter typeAdapter, diquAdapter, yuyanAdapter, yearAdapter;
	private ClsTypeAdapter clsTypeAdapter;
	private GridviewAdapter mAdapter;

	private PullToRefreshGridView mPullRefreshGridView;
	private VodType typelist;
	private ImageView logo;
	private AsyncTask vodtypeAsyncTask;
	private CIDAsyncTask cidAsyncTask;
	/**
	 * Next page number to request; CIDAsyncTask appends it to the URL that getCidUrl(0) returns.
	 */
	private int page = 1;
	private List<VodBean> mListItems;
	private EditText search_value;
	/**
	 * Set to "up" by pull-down and "down" by pull-up; CIDAsyncTask reads it to choose between
	 * replacing and appending the grid.
	 */
	private String updown = "down";
	
	/**
	 * Must run after setContentView, because every lookup here goes through findViewById on the
	 * inflated layout.
	 */
	public void initData(){
		loading = (RelativeLayout) findViewById(R.id.loading);
		vod_listtype = (LinearLayout) findViewById(R.id.vod_listtype);
		clsList = (GridView) findViewById(R.id.class_list);
		vodtype = (GridView) findViewById(R.id.vod_type);
		classtype = (GridView) findViewById(R.id.class_type);
		voddiqu = (GridView) findViewById(R.id.vod_diqu);
		vodyear = (GridView) findViewById(R.id.vod_year);
		vodyuyan = (GridView) findViewById(R.id.vod_yuyan);
		typeHS = (HorizontalScrollView) findViewById(R.id.typeHS);
		diquHS = (HorizontalScrollView) findViewById(R.id.diquHS);
		yuyanHS = (HorizontalScrollView) findViewById(R.id.yuyanHS);
		yearHS = (HorizontalScrollView) findViewById(R.id.yearHS);
		cidHS = (HorizontalScrollView) findViewById(R.id.cidHS);
		classHS = (HorizontalScrollView) findViewById(R.id.classHS);
		search_value = (EditText) findViewById(R.id.search_value);
		search_value.clearFocus();
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.lv_main);
		
		logo = (ImageView) findViewById(R.id.logo);
		// The logo is loaded only when a cached file already exists; otherwise the ImageView keeps
		// whatever the layout gives it.
		File logoFile = new File(MyApplication.Cache_Path+"logo.png");
		 if(logoFile.exists()){
			 Picasso.with(context).load(logoFile).into(logo);
		 }
	}

	/**
	 * Resets every filter to its default label, which getCidUrl treats as unset, then reloads the
	 * subcategory strip and the filter options for the current id. erid is reset too, so the new
	 * class is not filtered by the old class's subcategory.
	 */
	public void initType(){//初始化分类等
		// The filter resets must come before the fetches below, because the adapters built when
		// the fetches finish highlight the current *_name values.
		erid = 0;
		class_name = "分类";
		type_name = "类型";
		diqu_name = "地区";
		yuyan_name = "语言";
		year_name = "年份";
		loading.setVisibility(View.VISIBLE);
		// "cls2" makes NewsAsyncTask treat the result as the subcategory list, so it prepends an
		// id 0 entry and builds the classtype strip.
		String[] clsParams={erClsUrl+id,"cls","cls2"};
		new NewsAsyncTask().execute(clsParams);
		
		vodtypeAsyncTask = new vodTypeAsyncTask().execute(typeUrl+id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		Intent intent = getIntent();
		// Reads the class id from the intent's extras; the launching code must put an int under
		// "id".
		id = intent.getExtras().getInt("id");
		clsData = MyApplication.getclassData();
		MyApplication.setCID(id);
		initData();
		// initType runs before the class strip is built, so the subcategory and filter requests
		// for the starting id are sent first.
		initType();
		if(clsData != null){//如果获取到了栏目数据，直接生成
			// The cell width follows the longest class name: up to 3 characters gives 60, exactly
			// 4 gives 75, 5 or more gives 85. For example, a longest name of 5 characters makes
			// every cell 85 wide.
			int max=0,itemsize=60;
			for(int i=0; i<clsData.size(); i++){
				if(max < clsData.get(i).name.length()){
					max = clsData.get(i).name.length();
				}
			}
			if (max==4) {itemsize = 75;}
			if (max>4) {itemsize = 85;}
			CommonHelper.changeGridView(context, clsList, clsData.size(), itemsize, 2);
			final ClsAdapter adapter = new ClsAdapter(clsData, context, clsList);
			// One column per class, so the strip lays out as a single row inside the horizontal
			// scroller.
			clsList.setNumColumns(clsData.size());
			clsList.setAdapter(adapter);
			cidScroll(id);
			clsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// The id 0 entry leaves the list and opens MainActivity; any other entry
					// reloads this screen in place for the chosen class.
					if(clsData.get(position).id == 0){
						Intent intent = new Intent(context,MainActivity.class);
						startActivity(intent);
					}else{
						page = 1;
						id = clsData.get(position).id;
						initType();
						cidScroll(id);
						cidAsyncTask = new CIDAsyncTask();
						cidAsyncTask.execute(getCidUrl(0));
					}
					MyApplication.setCID(clsData.get(position).id);
					adapter.notifyDataSetChanged();
				}
			});
			
		}else{//如果没得到栏目数据
			// With no cached classes the top strip is fetched; the "cls" tag makes the task store
			// the result in clsData and in MyApplication's cache.
			String[] clsParams={indexClassUrl,"cls","cls"};
			new NewsAsyncTask().execute(clsParams);
		}

		// First list load; page is still 1, so this request builds a fresh grid.
		cidAsyncTask = new CIDAsyncTask();
		cidAsyncTask.execute(getCidUrl(0));
		vodList = mPullRefreshGridView.getRefreshableView();  
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads from page 1 and sets updown to "up", so CIDAsyncTask replaces
				// the grid instead of appending to it.
				updown = "up";
				page = 1;
				cidAsyncTask = new CIDAsyncTask();
				cidAsyncTask.execute(getCidUrl(0));
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up keeps the current page value, which already points past the last page
				// loaded, so the next page is appended.
				updown = "down";
				cidAsyncTask = new CIDAsyncTask();
				cidAsyncTask.execute(getCidUrl(0));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VodListActivity"); //统计页面
		MobclickAgent.onResume(context);
	}
	@Override
	protected void onPause() {
		// Turns off the exit transition animation when the activity is paused.
		overridePendingTransition(0,0);
		super.onPause();
		MobclickAgent.onPageEnd("VodListActivity"); 
		MobclickAgent.onPause(context);
	}
	
	public void gotoSearch(View view){//点击搜索按钮时
		// The field is cleared before validation, so an empty entry only shows the toast and
		// nothing is sent to SearchActivity.
		String key = search_value.getText().toString();
		search_value.setText("");
		if(key == null || key.length()<1){
			Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(context,SearchActivity.class);
			Bundle bundles = new Bundle();
			bundles.putString("key", key);
			intent.putExtras(bundles);
			startActivity(intent);
			overridePendingTransition(0, 0); 
		} 
	}
	public void return_Activity(View view){
		// Navigation is delegated to CommonHelper, keyed by the id of the clicked view.
		CommonHelper.menuClick(context, view.getId());
	}
	
	public void showHideType(View v){//控制分类的显示和隐藏
		switch (v.getId()) {
		case R.id.relativeLayout:
			// typeSign switches between 0 and 1 on each click, and typeStatue then updates the
			// arrow and caption to match.
			if(typeSign == 0){
				vod_listtype.setVisibility(View.VISIBLE);
				typeSign++;
			}else{
				vod_listtype.setVisibility(View.GONE);
				typeSign--;
			}
			typeStatue();
			break;

		default:
			break;
		}
	}
	
	public void typeStatue(){
		ImageView xuanimg = (ImageView) findViewById(R.id.xuanimg);
		TextView xuantext = (TextView) findViewById(R.id.xuantext);
		// With sign 1, getCidUrl returns only the human-readable summary of the active filters,
		// which is an empty string when none are set.
		String xuanString = getCidUrl(1);
		if(typeSign == 1){
			xuanimg.setBackgroundResource(R.drawable.shang);
			// The suffix is joined with " - " only when a summary exists, so with no filters the
			// caption is just the suffix.
			xuanString += "".equals(xuanString)?"筛选收起":" - 筛选收起";
		}else{
			xuanimg.setBackgroundResource(R.drawable.xia);
			xuanString += "".equals(xuanString)?"筛选展开":" - 筛选展开";
		}
		xuantext.setText(xuanString);
	}
	
	/**
	 * Builds the URL and the filter summary together. With sign 1 it returns the summary; with any
	 * other value it refreshes the caption through typeStatue and returns the URL ending in
	 * "&page=". For example, with erid 12, class_name "B", type_name "A" and the other filters
	 * unset, the URL is cidUrl+"12&type=A&page=" and the summary is "B - A".
	 */
	public String getCidUrl(int sign){
		String url = cidUrl + id, xuan="";
		// A chosen subcategory replaces the top-level id in the URL, and its name starts the
		// summary.
		if(erid > 0){
			xuan = class_name;
			url = cidUrl + erid;
		}
		if(!"类型".equals(type_name)){
			url += "&type=" + type_name;	
			xuan += "".equals(xuan)?type_name:" - "+type_name;
		}
		if(!"地区".equals(diqu_name)){
			url += "&diqu=" + diqu_name;		
			xuan += "".equals(xuan)?diqu_name:" - "+diqu_name;		
		}
		if(!"语言".equals(yuyan_name)){
			url += "&yuyan=" + yuyan_name;			
			xuan += "".equals(xuan)?yuyan_name:" - "+yuyan_name;
		}
		if(!"年份".equals(year_name)){
			url += "&year=" + year_name;
			xuan += "".equals(xuan)?year_name:" - "+year_name;
		}
		url = url + "&page=";
		// Calling typeStatue only when sign is not 1 stops endless recursion, because typeStatue
		// itself calls getCidUrl(1).
		if(sign!=1){
			typeStatue(); 
			xuan = url;
		}
		return xuan;
	}
	
	/**
	 * Scrolls the class strip so that the class with this id sits at the left edge. Each cell
	 * counts as 65dp plus 2dp, so the class at index 3 scrolls to 3*(px(65)+px(2)); an id that
	 * isn't found leaves sign at 0 and scrolls to the start.
	 */
	public void cidScroll(int id){//计算cidGridView的位置
		int i, sign=0;
		for(i=0;i<clsData.size();i++){
		    if (id == clsData.get(i).id){ 
		    	sign = i;
		    	break;
		    }
		}
		int itemWidth = CommonHelper.dip2px(context, 65);
		int itemPaddingH = CommonHelper.dip2px(context, 2);
		int gridviewWidth = (itemWidth+itemPaddingH)*sign;
		cidHS.scrollTo(gridviewWidth, 0);
	}
	
	/**
	 * Scrolls the subcategory strip to cell i, counting each cell as 65dp with no spacing.
	 */
	public void clsTtypeScroll(int i){//计算clsTypeGridView的位置
		int itemWidth = CommonHelper.dip2px(context, 65);
		int itemPaddingH = CommonHelper.dip2px(context, 0);
		int gridviewWidth = (itemWidth+itemPaddingH)*i;
		classHS.scrollTo(gridviewWidth, 0);
	}
	
	/**
	 * Finds curName in tempType and scrolls hs so that entry is at the left edge, with each cell
	 * counted as w dp plus s dp; a name that isn't found scrolls to the start.
	 */
	public void typeScroll(HorizontalScrollView hs, List<TypeName> tempType, String curName, int w, int s){//计算typeGV的位置
		int i, sign=0;
		for(i=0;i<tempType.size();i++){
		    if (curName.equals(tempType.get(i).name)){ 
		    	sign = i;
		    	break;
		    }
		}
		int itemWidth = CommonHelper.dip2px(context, w);
		int itemPaddingH = CommonHelper.dip2px(context, s);
		int gridviewWidth = (itemWidth+itemPaddingH)*sign;
		hs.scrollTo(gridviewWidth, 0);
	}
	
	/**
	 * 筛选分类按钮点击后重新加载列表
	 */
	public void typeItemClick(HorizontalScrollView typeHS, List<TypeName> tempN, VodTypeAdapter vadp, GridView typeGV, String tname){
		// The caller has already written the new choice into its *_name field, so getCidUrl(0)
		// includes it; page 1 makes CIDAsyncTask rebuild the grid.
		page = 1;
		cidAsyncTask = new CIDAsyncTask();
		cidAsyncTask.execute(getCidUrl(0));
		// A new adapter is built with tname so the strip highlights the new choice.
		VodTypeAdapter vadp1 = new VodTypeAdapter(tempN, context, typeGV, tname);
		typeGV.setAdapter(vadp1);
		typeStatue();
		typeScroll(typeHS, tempN, tname, 65, 0);
		loading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Receives the video id that a grid click packs into the message's Bundle and opens
	 * VideoActivity with it under "id", with no transition animation.
	 */
	Handler mainHadler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int vid = msg.getData().getInt("id");
			Intent intent = new Intent(context,VideoActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("id",vid);
			intent.putExtras(bundle1);
			startActivity(intent);
			overridePendingTransition(0, 0); 
		};
	};
	
	/**
	 * 初始化分类
	 */
	class NewsAsyncTask extends AsyncTask<String, Void, List<VodBean>> {
		/**
		 * Tag from params[2]: "cls" fills the top class strip, and any other tag fills the
		 * subcategory strip.
		 */
		private String viewId;
		@Override
		protected List<VodBean> doInBackground(String... params) {
			viewId = params[2];
			// params[0] is the URL to fetch; the response is parsed the same way for both strips.
			String temp = new GetJsonFromNet().getJosnData(params[0]); 
			List<VodBean> tempJsonBeans = new VodJsonToBean().VodListToBean(temp,"cls");
			if(viewId != "cls"){
                // The prepended entry has id 0 and carries class_name's default label, so picking
                // it sets erid to 0 and getCidUrl falls back to the top-level id.
                VodBean vodBean = new VodBean();
            	vodBean.id = 0;
            	vodBean.name = "分类";
            	List<VodBean> tempjBeans = new ArrayList<VodBean>();
            	tempjBeans.add(vodBean);
            	for(int i=0;i< tempJsonBeans.size();i++){
            		tempjBeans.add(tempJsonBeans.get(i));
            	}
            	tempJsonBeans = tempjBeans;
        	    erClsData = tempJsonBeans;
        	    return tempJsonBeans;
			}else{
				// The fetched top-level classes replace clsData and are cached in MyApplication
				// for later screens.
				clsData = tempJsonBeans;
				MyApplication.setclassData(tempJsonBeans);
			}
            return tempJsonBeans;
		}

		@Override
		protected void onPostExecute(final List<VodBean> vods) {
			super.onPostExecute(vods);
			if(viewId == "cls"){
				// Same cell sizing as in onCreate: the longest name picks a width of 60, 75 or 85.
				int max=0,itemsize=60;
				for(int i=0; i<vods.size(); i++){
					if(max < vods.get(i).name.length()){
						max = vods.get(i).name.length();
					}
				}
				if (max==4) {itemsize = 75;}
				if (max>4) {itemsize = 85;}
				CommonHelper.changeGridView(context, clsList, vods.size(), itemsize, 2);
				final ClsAdapter adapter = new ClsAdapter(vods, context, clsList);
				clsList.setNumColumns(vods.size());
				clsList.setAdapter(adapter);
				clsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// The id 0 entry goes back to MainActivity, as in the cached strip; any
						// other class clears the old filters before its list loads.
						MyApplication.setCID(vods.get(position).id);
						if(vods.get(position).id == 0){
							startActivity(new Intent(context,MainActivity.class));
						}else{
							id = vods.get(position).id;
							page = 1;
							initType();
							new CIDAsyncTask().execute(getCidUrl(0));
						}
						cidScroll(id);
						adapter.notifyDataSetChanged();
					}
				});
				// The top strip is done here; the code below only runs for the subcategory result.
				return;
			}
			// A list holding only the prepended entry means the class has no subcategories, so its
			// strip is hidden.
			if( erClsData.size()<2){classHS.setVisibility(View.GONE);}else{classHS.setVisibility(View.VISIBLE);}
			CommonHelper.changeGridView(context, classtype, erClsData.size(), 65, 0);
				clsTypeAdapter = new ClsTypeAdapter(erClsData, context, classtype, class_name);
				classtype.setAdapter(clsTypeAdapter);
			// Scrolls back to the start, where the prepended entry sits after initType has reset
			// class_name.
			clsTtypeScroll(0);
			classtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// Picking a subcategory changes erid, which getCidUrl then uses instead of id;
					// initType clears it when the top-level category changes.
					class_name = erClsData.get(position).name;
					erid = erClsData.get(position).id;
					clsTtypeScroll(position);
					clsTypeAdapter = new ClsTypeAdapter(erClsData, context, classtype, class_name);
					classtype.setAdapter(clsTypeAdapter);
					typeStatue();
					page = 1;
					cidAsyncTask = new CIDAsyncTask();
					cidAsyncTask.execute(getCidUrl(0));
				}
			});
		}
		
	}
	
	/**
	 * 视频列表
	 */
	class CIDAsyncTask extends AsyncTask<String, Void, List<VodBean>> {
		/**
		 * Page number this task asked for, kept because page may change before onPostExecute runs.
		 */
		private int requested;
		@Override
		protected List<VodBean> doInBackground(String... params) {
			// The page is read here and bumped in the background thread only when data came back;
			// onPostExecute tells a first page from a later one by the page that was requested.
			requested = page;
			String tempUrl = params[0] + requested;
			String slist = new GetJsonFromNet().getJosnData(tempUrl); 
			// page advances only when the fetch returned data, so a failed request asks for the
			// same page again on the next pull-up.
			if(slist != null){page++;}
			return new VodJsonToBean().VodListToBean(slist,"vod");
		}

		@Override
		protected void onPostExecute(final List<VodBean> vods) {
			super.onPostExecute(vods);
			if(updown == "up"){
				// After a pull-down, page 1 has just been shown, so the next pull-up must ask for
				// page 2.
				page = 2;
				mListItems = vods;
				mAdapter = new GridviewAdapter(vods, context, vodList);  
				vodList.setAdapter(mAdapter);  
				vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						// Each click listener captures the list it was created with, and the
						// handler opens VideoActivity with the clicked video's id.
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});
				mAdapter.notifyDataSetChanged(); 
				mPullRefreshGridView.onRefreshComplete();
			}else if(requested == 1){//第一页加载数据
				mListItems = vods;
				mAdapter = new GridviewAdapter(vods, context, vodList);  
				vodList.setAdapter(mAdapter);  
				vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt("id", vods.get(position).id);
						msg.setData(bundle);
						mainHadler.sendMessage(msg);
					}
				});  
				mPullRefreshGridView.onRefreshComplete();
			}else{
				super.onPostExecute(vods);
				// Later pages are appended to the list the current adapter holds, so
				// notifyDataSetChanged shows them below the existing items.
				mListItems.addAll(vods);
				mAdapter.notifyDataSetChanged();  
				mPullRefreshGridView.onRefreshComplete();
			}
			// Hides the spinner that initType and typeItemClick show.
			loading.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Fetches the four option lists for the current class and builds their strips.
	 */
	class vodTypeAsyncTask extends AsyncTask<String, Void, VodType> {
		@Override
		protected VodType doInBackground(String... params) {
			VodType tempType = new VodType();
			String temp = new GetJsonFromNet().getJosnData(params[0]); 
			try {
				JSONObject jsonObject = new JSONObject(temp); 
				int code = jsonObject.getInt("code");
			    // Only a response with code 0 fills the lists; any other code returns the VodType
			    // as its constructor left it.
			    if(code == 0){
			    	JSONObject jsonData = jsonObject.getJSONObject("data");
			    	JSONArray typeArray = jsonData.getJSONArray("type");
		    		List<TypeName> typeString = new ArrayList<TypeName>();
		    		TypeName tName = new TypeName();
		    		// Every list starts with its field's default label, so the first cell means
		    		// "no filter" and matches the value initType sets.
		    		tName.name = "类型";
		    		typeString.add(tName);
			    	for(int i=0; i<typeArray.length(); i++ ){
			    		TypeName tName2 = new TypeName();
			    		tName2.name = typeArray.getString(i);
			    		typeString.add(tName2);
			    	}
			    	tempType.type = typeString;
			    	
			    	JSONArray diquArray = jsonData.getJSONArray("diqu");
		    		List<TypeName> diquString = new ArrayList<TypeName>();
		    		TypeName t2Name = new TypeName();
		    		t2Name.name = "地区";
		    		diquString.add(t2Name);
			    	for(int i=0; i<diquArray.length(); i++ ){
			    		TypeName tName2 = new TypeName();
			    		tName2.name = diquArray.getString(i);
			    		diquString.add(tName2);
			    	}
			    	tempType.diqu = diquString;
			    	
			    	JSONArray yuyanArray = jsonData.getJSONArray("yuyan");
		    		List<TypeName> yuyanString = new ArrayList<TypeName>();
		    		TypeName t3Name = new TypeName();
		    		t3Name.name = "语言";
		    		yuyanString.add(t3Name);
			    	for(int i=0; i<yuyanArray.length(); i++ ){
			    		TypeName tName2 = new TypeName();
			    		tName2.name = yuyanArray.getString(i);
			    		yuyanString.add(tName2);
			    	}
			    	tempType.yuyan = yuyanString;
			    	
			    	JSONArray yearArray = jsonData.getJSONArray("year");
		    		List<TypeName> yearString = new ArrayList<TypeName>();
		    		TypeName t4Name = new TypeName();
		    		t4Name.name = "年份";
		    		yearString.add(t4Name);
			    	for(int i=0; i<yearArray.length(); i++ ){
			    		TypeName tName2 = new TypeName();
			    		tName2.name = yearArray.getString(i);
			    		yearString.add(tName2);
			    	}
			    	tempType.year = yearString;
			    	
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return tempType;
		}

		@Override
		protected void onPostExecute(final VodType types) {
			super.onPostExecute(types);
			typelist = types;
			
			// A list of fewer than 2 entries holds only the default label, so its scroller is
			// hidden.
			if( typelist.type.size()<2){typeHS.setVisibility(View.GONE);}else{typeHS.setVisibility(View.VISIBLE);}
			if( typelist.diqu.size()<2){diquHS.setVisibility(View.GONE);}else{diquHS.setVisibility(View.VISIBLE);}
			if( typelist.year.size()<2){yearHS.setVisibility(View.GONE);}else{yearHS.setVisibility(View.VISIBLE);}
			
			// Each strip's width is set for its entry count at 65 per cell, matching the 65 used
			// by typeScroll below.
			CommonHelper.changeGridView(context, vodtype, types.type.size(), 65, 0);
			typeAdapter = new VodTypeAdapter(types.type, context, vodtype, type_name);
			vodtype.setAdapter(typeAdapter);
			typeScroll(typeHS, types.type, type_name, 65, 0);
			vodtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// Reads from typelist rather than types, so the click uses whichever option
					// set was loaded last.
					type_name = typelist.type.get(position).name;
					typeItemClick(typeHS, typelist.type, typeAdapter, vodtype, type_name);
				}
			});
			
			CommonHelper.changeGridView(context, voddiqu, types.diqu.size(), 65, 0);
			diquAdapter = new VodTypeAdapter(types.diqu, context, voddiqu, diqu_name);
			voddiqu.setAdapter(diquAdapter);
			typeScroll(diquHS, types.diqu, diqu_name, 65, 0);
			voddiqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					diqu_name = typelist.diqu.get(position).name;
					typeItemClick(diquHS, typelist.diqu, diquAdapter, voddiqu, diqu_name);
				}
			});
			
			CommonHelper.changeGridView(context, vodyuyan, types.yuyan.size(), 65, 0);
			yuyanAdapter = new VodTypeAdapter(types.yuyan, context, vodyuyan, yuyan_name);
			vodyuyan.setAdapter(yuyanAdapter);
			typeScroll(yuyanHS, typelist.yuyan, yuyan_name, 65, 0);
			vodyuyan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					yuyan_name = typelist.yuyan.get(position).name;
					typeItemClick(yuyanHS, typelist.yuyan, yuyanAdapter, vodyuyan, yuyan_name);
				}
			});
			
			CommonHelper.changeGridView(context, vodyear, types.year.size(), 65, 0);
			yearAdapter = new VodTypeAdapter(types.year, context, vodyear, year_name);
			vodyear.setAdapter(yearAdapter);
			typeScroll(yearHS, typelist.year, year_name, 65, 0);
			vodyear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					year_name = typelist.year.get(position).name;
					typeItemClick(yearHS, typelist.year, yearAdapter, vodyear, year_name);
				}
			});
			
		}

	}
}
