/*
 * Lets the user pick one episode of a video and queue it for download. onCreate reads the "id"
 * extra, initUI sizes a storage-usage bar, and initData starts InfoAsyncTask to fetch the video's
 * details. The result fills a group grid and an episode grid. Tapping an episode builds a FileInfo
 * and calls getJiInfo, which checks the link type and pay flag before gjAsyncTask fetches the
 * playable link. Only an "ok" answer of type "mp4" is stored through the DAO and passed to
 * DownloadService; vodinfo, zui and fileInfo are set by earlier callbacks and read by later ones.
 */
package com.eltalin.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.acg5.index.CommonHelper;
import cc.acg5.index.GetJsonFromNet;
import cc.acg5.index.R;

import com.eltalin.adapter.JiAdapter;
import com.eltalin.adapter.ZuAdapter;
import com.eltalin.asynctask.DownloadService;
import com.eltalin.bean.FileInfo;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.bean.VodLink;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectJiActivity extends Activity{


	private Context context  = this;
	/**
	 * id is the video id taken from the launching intent; zui is the selected group index,
	 * starting at 0, and is read when building FileInfo and when looking up episode links.
	 */
	private int id = 0,zui = 0;
	private TextView sj_name,sj_zu_name,sj_storge_txt;
	private GridView zu_list,ji_list;
	private ZuAdapter zuAdapter;
	private JiAdapter jiAdapter;
	private VodBean vodinfo;
	/**
	 * Rebuilt on every episode tap and completed later in gjAsyncTask.onPostExecute, so a second
	 * tap before the link returns replaces the entry being filled.
	 */
	private FileInfo fileInfo;
	private ImageView sj_zu_arrow;
	private LinearLayout sj_wait_layout,sj_storge_layout;
	private gjAsyncTask jiAsyncTask;
	private FileDAOImpl mFileDAO = FileDAOImpl.getInstance();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectji);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras; getInt yields 0 when the "id" key is absent.
        id = bundle.getInt("id");
        initUI();
        initData();
    }
	
	@Override  
	protected void onPause() {
		super.onPause();
		// Finishing on pause closes this screen whenever another activity covers it, including
		// DownLoadActivity opened from ViewClick.
		finish();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化UI
	 */
	public void initUI(){
		sj_wait_layout = (LinearLayout) findViewById(R.id.sj_wait_layout);
		sj_name = (TextView) findViewById(R.id.sj_name);
		sj_zu_name = (TextView) findViewById(R.id.sj_zu_name);
		sj_zu_arrow = (ImageView) findViewById(R.id.sj_zu_arrow);
		
		//存储进度条
		sj_storge_layout = (LinearLayout) findViewById(R.id.sj_storge_layout);
		sj_storge_txt = (TextView) findViewById(R.id.sj_storge_txt);
		
		
		zu_list = (GridView) findViewById(R.id.zu_list);
		ji_list = (GridView) findViewById(R.id.ji_list);
		
		
		String avail,total;
		// A saved "download_storge" of 0 uses false as the first readSDCard flag, any other value
		// uses true; the second flag picks the total (true) or available (false) figure.
		if(CommonHelper.getSpInt(context, "download_storge") == 0){
			avail = CommonHelper.readSDCard(context,false,false);
			total = CommonHelper.readSDCard(context,false,true);
		}else{
			avail = CommonHelper.readSDCard(context,true,false);
			total = CommonHelper.readSDCard(context,true,true);
		}
		
		sj_storge_txt.setText("总空间"+total+"GB / 剩余"+avail+"GB");
		// Used fraction of space: total "32" and avail "8" give (32-8)/32 = 0.75, so the bar gets
		// three quarters of the width from getWH; both strings must parse as numbers.
		double precent = (Double.parseDouble(total)-Double.parseDouble(avail))/Double.parseDouble(total);
		int wid = CommonHelper.getWH(context, 0);
		
		ViewGroup.LayoutParams params = sj_storge_layout.getLayoutParams();
		params.width = (int) (wid*precent);
		sj_storge_layout.setLayoutParams(params); 
		
	}	
	/**
	 * 加载数据
	 */
	public void initData(){
		InfoAsyncTask mInfoAsyncTask = new InfoAsyncTask();
		mInfoAsyncTask.execute(MyApplication.Url_Vod_show+id+"&uid="+CommonHelper.getSpInt(context, "uid")+"&token="+CommonHelper.getSpString(context, "user_token"));
	}
	
	/**
	 * 页面事件
	 */
	public void ViewClick(View mView){
		// Every view wired to this handler needs a tag, since the tag alone selects the action.
		String tag = mView.getTag().toString();
		
		if("back".equals(tag)) finish();
		if("download_act".equals(tag)){
			Intent downact = new Intent(context, DownLoadActivity.class);
			Bundle b=new Bundle();            //实例化一个Bundle
			b.putInt("sign", 1);
			downact.putExtras(b);            //将Bundle存入intent
			startActivity(downact);
			overridePendingTransition(0, 0); 
		}
		if("zushow".equals(tag)){
			zu_list.setVisibility(View.VISIBLE);
			// Swapping the tag makes the same view toggle; tag was read before the swap, so the
			// "zuhide" check below still sees the old value and one click does not undo itself.
			mView.setTag("zuhide");
		}
		if("zuhide".equals(tag)){
			zu_list.setVisibility(View.GONE);
			mView.setTag("zushow");
		}

		
	}
	
	/**
	 * 获取视频详情
	 *
	 */
    class InfoAsyncTask extends AsyncTask<String, Void, VodBean> {
    	
    	
    	@Override
		protected VodBean doInBackground(String... params) {
			// Runs off the UI thread; the returned bean reaches onPostExecute on the UI thread.
			String vodInfo = new GetJsonFromNet().getJosnData(params[0]);
			return new VodJsonToBean().VodinfoToBean(vodInfo);
		}
		
		@Override
        protected void onPostExecute(final VodBean vod) {
			super.onPostExecute(vod);
			sj_wait_layout.setVisibility(View.GONE);
			vodinfo = vod;
			//设置标题
			sj_name.setText(vod.name +" - ");
			// The bean must hold at least one group, since the title and the default episode grid
			// both read group 0.
			sj_zu_name.setText(vod.zu.get(0).name);
			
			// The last argument is the selected group; a group tap rebuilds this adapter with the
			// tapped position and rebuilds the episode grid for that group.
			zuAdapter = new ZuAdapter(vod.zu, context,zu_list,0);
			zu_list.setAdapter(zuAdapter);
			zu_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
					// Set before the episode adapter is rebuilt so later episode taps and
					// getJiInfo read the new group.
					zui = position;
					sj_zu_name.setText(vod.zu.get(position).name);
					zuAdapter = new ZuAdapter(vod.zu, context,zu_list,position);
					zu_list.setAdapter(zuAdapter);
					jiAdapter = new JiAdapter(vod.zu.get(position).ji, context,ji_list,0,0);
					ji_list.setAdapter(jiAdapter);
				}		  		
			});
			
			//默认第一组
			jiAdapter = new JiAdapter(vod.zu.get(zui).ji, context,ji_list,0,0);
			ji_list.setAdapter(jiAdapter);
			ji_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
					//获取下载文件信息
					fileInfo = new FileInfo();
					fileInfo.setVid(vodinfo.id);
					fileInfo.setZu(zui);
					fileInfo.setJi(position);
					fileInfo.setImgurl(vodinfo.pic);
					// New entries start with ts and over at 0.
					fileInfo.setTs(0);
					fileInfo.setOver(0);
					fileInfo.setName(vodinfo.name+"-"+vodinfo.zu.get(zui).ji.get(position).name);
					getJiInfo(position);
				}		  		
			});	
			
		}
    }
    
    /**
     * 获取选集链接
     */
    public void getJiInfo(int jii){
    	String purl = vodinfo.zu.get(zui).ji.get(jii).purl;
		// Episodes of ext "link" are refused, then a pay value below 1 is refused; only otherwise
		// is the wait layout shown and the link fetched.
		if("link".equals(vodinfo.zu.get(zui).ji.get(jii).ext)) {
			Toast.makeText(context, "抱歉，该视频无法下载"+vodinfo.zu.get(zui).ji.get(jii).ext, Toast.LENGTH_SHORT).show();
		}else if(vodinfo.pay < 1){
			Toast.makeText(context, "抱歉，没有下载权限，请开通VIP或购买该视频", Toast.LENGTH_SHORT).show();	
		}else{
			sj_wait_layout.setVisibility(View.VISIBLE);
			jiAsyncTask = (gjAsyncTask) new gjAsyncTask().execute(purl);
		}
    }
    
    /**
     * 获取单集选集链接
     *
     */
    class gjAsyncTask extends AsyncTask<String, Void, VodLink> {
    	
    	
    	@Override
		protected VodLink doInBackground(String... params) {
			VodLink tempVer = new VodLink();
    		String temp;
			// URLs starting with "https" go through the static httpGet; all others go through
			// getJosnData.
			if(params[0].startsWith("https")){
				temp = GetJsonFromNet.httpGet(params[0]);
			}else{
				temp = new GetJsonFromNet().getJosnData(params[0]);
			}
			try {
				JSONObject jsonObject = new JSONObject(temp);
				// Defaults make a missing ext count as "link" and a missing msg show the
				// network-failure text in onPostExecute.
				tempVer.ext = jsonObject.isNull("ext") ? "link" : jsonObject.getString("ext");
				tempVer.msg = jsonObject.isNull("msg") ? "网络链接失败" : jsonObject.getString("msg");
				if("m3u8".equals(tempVer.ext)){
					// An array of URLs is copied into an array of its own length; a single URL
					// string lands in slot 0 of a 100-slot array whose other slots stay null.
					String[] jsA = new String[100];
			    	Object json = new JSONTokener(jsonObject.getString("url")).nextValue();
			    	if (json instanceof JSONArray){
			    		JSONArray jsArray = jsonObject.getJSONArray("url");
			    		jsA = new String[jsArray.length()];
			    		for(int i=0;i<jsArray.length();i++){
			    			jsA[i] = jsArray.getString(i);
			    		}
			    	}else{
			    		jsA[0] = jsonObject.getString("url");
			    	}
					tempVer.purl = jsA;
				}else{
					tempVer.url = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
				}
			} catch (JSONException | NullPointerException e) {
				// No answer (null) or one that is not JSON.
				e.printStackTrace();
				// Setting msg here makes onPostExecute show the failure text instead of queueing
				// anything.
				tempVer.msg = "网络链接失败";
				String[] tStrings = {"exception"};
				tempVer.purl = tStrings;
			}
			return tempVer;
		}
		
		@Override
        protected void onPostExecute(VodLink vodlink) {
			super.onPostExecute(vodlink);
			// Only msg "ok" continues, and only the "mp4" type is queued; an "m3u8" answer shows
			// the unsupported message.
			if("ok".equals(vodlink.msg)){
				if("mp4".equals(vodlink.ext)){
					//加入下载列表
					fileInfo.setType("mp4");
					fileInfo.setSrcurl(vodlink.url);
					// isExists stops the same episode being queued twice; insertFile's id counts
					// as success when above 0 and becomes the entry's _id before the service
					// starts.
					if(mFileDAO.isExists(fileInfo) ==false){
						int insid = mFileDAO.insertFile(fileInfo);
						if(insid > 0 ){
							fileInfo.set_id(insid);
							fileInfo.setLoading(1);
							Intent in = new Intent(context,DownloadService.class);
							in.setAction("ACTION_START");
							in.putExtra("fileInfo", fileInfo);
							context.startService(in);
						}
						Toast.makeText(context, insid > 0 ? "已加入下载列表" : "加入下载列表失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "请勿重复下载", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "本视频暂不支持下载", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(context, vodlink.msg, Toast.LENGTH_SHORT).show();	
			}
			// Runs on every branch, so the wait layout shown in getJiInfo is always hidden again.
			sj_wait_layout.setVisibility(View.GONE);
		}
		
    }    
    

}
