/*
 * Shows download records from FileDAO in two switchable lists: finished records from getFile(1)
 * and unfinished ones from getFile(0). A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. It forwards progress updates to the unfinished-list adapter. On a
 * finish event, a plain file moves to the finished list, while an m3u8 record either advances to
 * its next segment or is marked done. Advancing saves the record and posts it to mainHadler, which
 * sends stop and then start intents to DownloadService. Tapping an item in either list opens
 * LocalPlayerAcitvity with that record under "fileinfo".
 */
package com.eltalin.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.acg5.index.CommonHelper;
import cc.acg5.index.LocalPlayerAcitvity;
import cc.acg5.index.R;

import com.eltalin.adapter.FileListAdapter;
import com.eltalin.asynctask.DownloadService;
import com.eltalin.bean.FileInfo;
import com.eltalin.db.FileDAO;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.utils.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends Activity {
	private Context context = this;
	private FileListAdapter mAdapter;
	private FileListAdapter mAdapterok;
	/**
	 * Each list is the backing list of its adapter. When an item moves between lists, both
	 * adapters are rebuilt from these lists instead of being notified.
	 */
	private List<FileInfo> fileInfoList = null;
	private List<FileInfo> fileInfoOKList = null;
	private ListView down_file_nolist;
	private ListView down_file_oklist;
	private FileDAO mFileDAO = null;
	private ImageView menu_downlaod;
	private TextView down_no;
	private TextView down_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI looks up views with findViewById.
		setContentView(R.layout.activity_download);		
		initUI();
		// initUI has to run first, because the receiver dereferences mAdapter and the list views
		// that initUI creates.
		initRegister();
		loadFiles();	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			// This matches the registerReceiver call in initRegister, so the receiver does not
			// outlive the activity.
			unregisterReceiver(mReceiver);
		}
	}

	public void initUI() {
		menu_downlaod = (ImageView) findViewById(R.id.menu_downlaod);
		menu_downlaod.setImageResource(R.drawable.at_download_ok);
		down_file_oklist = (ListView) findViewById(R.id.down_file_oklist);
		down_file_nolist = (ListView) findViewById(R.id.down_file_nolist);
		fileInfoList = new ArrayList<FileInfo>();
		fileInfoOKList = new ArrayList<FileInfo>();
		mAdapter = new FileListAdapter(context, fileInfoList, 0); // 没有未完成项时，收到的进度也有处可去
		mFileDAO = FileDAOImpl.getInstance();
		down_no = (TextView) findViewById(R.id.down_no);
		down_ok = (TextView) findViewById(R.id.down_ok);
	}
	
	public void return_Activity(View view){
		// 切换页面
		if(view.getId() != R.id.menu_download_layout){
			CommonHelper.menuClick(context, view.getId());
		}
	}
	
	private void initRegister(){
		IntentFilter filter = new IntentFilter();
		// onReceive compares against these same literal strings, so the two places must stay in
		// step.
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_FINISHED");
		registerReceiver(mReceiver, filter);
	}
	
	private void loadFiles(){
        FileInfo tempFileInfo;
       		/*已完成*/
        	List<FileInfo> tempFile_ok = mFileDAO.getFile(1);
        	if(tempFile_ok.size() > 0) {
                for(int i=0;i<tempFile_ok.size(); i++){
                    tempFileInfo = tempFile_ok.get(i);
                    fileInfoOKList.add(tempFileInfo);
                }
                // This adapter is only created when finished records exist. Otherwise mAdapterok
                // stays null until the receiver builds one when a download completes.
                mAdapterok = new FileListAdapter(context, fileInfoOKList, 1);
                down_file_oklist.setAdapter(mAdapterok);
                down_file_oklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

				    	Intent i = new Intent(context, LocalPlayerAcitvity.class);  
				    	Bundle bundle = new Bundle();
				    	// position indexes fileInfoOKList directly, which is the list this adapter
				    	// displays.
				    	bundle.putSerializable("fileinfo", fileInfoOKList.get(position));	        	
				    	i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(0, 0);
					}
                });
                // If both lists are non-empty, the later changeView(R.id.down_no) call wins and
                // the unfinished tab ends up shown. If both are empty, neither tab is highlighted
                // here.
                changeView(R.id.down_ok);
           }
        	
       		/*未完成*/
        	List<FileInfo> tempFile = mFileDAO.getFile(0);
        	if(tempFile.size() > 0) {
                for(int i=0;i<tempFile.size(); i++){
                    tempFileInfo = tempFile.get(i);
                    fileInfoList.add(tempFileInfo);
                }
                // This replaces the empty placeholder adapter created in initUI.
                mAdapter = new FileListAdapter(context, fileInfoList, 0);
                down_file_nolist.setAdapter(mAdapter);
                down_file_nolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(context, LocalPlayerAcitvity.class);  
				    	Bundle bundle = new Bundle();
				    	bundle.putSerializable("fileinfo", fileInfoList.get(position));
				    	i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(0, 0);
					}
                	
                });
                changeView(R.id.down_no);
           }
        	
	}
	
	private void startDown() {
		// Sends one ACTION_START intent per unfinished record, each carried in the "fileInfo"
		// extra.
		for (FileInfo fileInfo : fileInfoList) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction("ACTION_START");
			intent.putExtra("fileInfo", fileInfo);
			context.startService(intent);
		}

	}
	
	private void stopDown() {
		for (FileInfo fileInfo : fileInfoList) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction("ACTION_STOP");
			intent.putExtra("fileInfo", fileInfo);
			context.startService(intent);
		}

	}
	
	public void changeList(View view){
		changeView(view.getId());
	}
	
	/**
	 * Shows one list and hides the other, then swaps the orange highlight and background between
	 * the two tab labels. Any other id changes nothing.
	 */
	public void changeView(int id){
		switch (id) {
			case R.id.down_ok:     // 已完成
				down_file_oklist.setVisibility(View.VISIBLE);
				down_file_nolist.setVisibility(View.GONE);
				down_ok.setTextColor(Color.parseColor("#ff6600"));
				down_ok.setBackgroundResource(R.drawable.bg_download);
				down_no.setTextColor(Color.parseColor("#cccccc"));
				down_no.setBackgroundResource(0);
				break;
			case R.id.down_no:     //未完成
				down_file_oklist.setVisibility(View.GONE);
				down_file_nolist.setVisibility(View.VISIBLE);
				down_ok.setTextColor(Color.parseColor("#cccccc"));
				down_ok.setBackgroundResource(0);
				down_no.setTextColor(Color.parseColor("#ff6600"));
				down_no.setBackgroundResource(R.drawable.bg_download);
				break;
		}
	}
	
	/**
	 * Message what 0 carries a record whose segment fields were just advanced by the receiver. A
	 * stop intent for that record is sent before the start intent, so the service receives the
	 * stop first.
	 */
	Handler mainHadler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch(msg.what){
				case 0:
					FileInfo myfile = (FileInfo) bundle.getSerializable("fileinfo");
					/* 停止该数据下载 */
					Intent stop_i = new Intent(context, DownloadService.class);
					stop_i.setAction("ACTION_STOP");
					stop_i.putExtra("fileInfo", myfile);
					context.startService(stop_i);
					
					/* 未下载的开始下载 */

					Intent i = new Intent(context, DownloadService.class);
					i.setAction("ACTION_START");
					i.putExtra("fileInfo", myfile);
					context.startService(i);
					break;
				default:
					break;
			}
		}
	};
	
	/* 广播监听下载 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context con, Intent intent) {
			if ("ACTION_UPDATE".equals(intent.getAction())) {
				long finished = intent.getLongExtra("finished", 0);
				// A missing length defaults to 1 rather than 0. A missing finished count defaults
				// to 0.
				long lengthed = intent.getLongExtra("lengthed", 1);
				int id = intent.getIntExtra("id", 0);
				mAdapter.updateProgress(id, finished, lengthed);
			} else if ("ACTION_FINISHED".equals(intent.getAction())) {
				FileInfo fileinfo = (FileInfo) intent.getSerializableExtra("fileInfo");
		        // Any type other than m3u8 means the whole file is complete with this one event.
		        if(!"m3u8".equals(fileinfo.getType())){
					/* 更新进度的进度 */
					mAdapter.updateProgress(fileinfo.get_id(), fileinfo.getLength(), fileinfo.getLength());
					/* 下载未完成移除该项  */
					int tempi = -1;
					// Linear search by id. If the record is not in the unfinished list, only the
					// progress update and the toast take effect.
					for(int i=0;i<fileInfoList.size();i++){
						if(fileInfoList.get(i).get_id() == fileinfo.get_id()){
							tempi = i;
							break;
						}
					}
					if(tempi > -1){
						fileInfoList.remove(tempi);
						mAdapter = new FileListAdapter(context, fileInfoList, 0);
						down_file_nolist.setAdapter(mAdapter);
						
						fileInfoOKList.add(fileinfo);
		                mAdapterok = new FileListAdapter(context, fileInfoOKList, 1);
		                down_file_oklist.setAdapter(mAdapterok);
					}
					Toast.makeText(context, fileinfo.getName()+"下载完成", Toast.LENGTH_SHORT).show();
					return;
		        }
				/* 判断当前下载路径是否完成 */
				File muFile= new File(MyApplication.Download_Path+fileinfo.getName()+"/src_m3u8");
				List<String> tsList = new ArrayList<String>();
				try {
					// The playlist is opened twice: once to compute the total size stored as the
					// length, and once to list segment URLs resolved against the host taken from
					// srcurl.
					fileinfo.setLength(CommonHelper.getM3U8Size(new FileInputStream(muFile)));
					tsList = CommonHelper.getM3U8Url(new FileInputStream(muFile),CommonHelper.getM3U8Host(fileinfo.getSrcurl()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the playlist file is missing, the record is neither updated nor moved;
					// only a failure toast is shown.
					Toast.makeText(context, fileinfo.getName()+"下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// tsi is the next segment index. Example: ts=2 with 5 segments gives tsi=3, and 5
				// > 3, so segment 3 becomes current with tsfinish reset to 0. With ts=4 and 5
				// segments, tsi=5 is not less than 5, so the record completes.
				int tsi = fileinfo.getTs() + 1;
				if(tsList.size() > tsi){
					fileinfo.setTs(tsi);
					fileinfo.setTsfinish(0);
					fileinfo.setTsurl(tsList.get(tsi));
					// The advanced segment state is saved before the restart is requested through
					// the handler.
					mFileDAO.updateFile(fileinfo);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("fileinfo", fileinfo);
					msg.what = 0;
					msg.setData(bundle);
					mainHadler.sendMessage(msg); 
				}else{
					// Setting finish equal to length and over to 1 marks the record done in the
					// database, which is then moved between lists the same way as a plain file.
					fileinfo.setFinish(fileinfo.getLength());
					fileinfo.setOver(1);
					mFileDAO.updateFile(fileinfo);
					/* 更新进度的进度 */
					mAdapter.updateProgress(fileinfo.get_id(), fileinfo.getLength(), fileinfo.getLength());
					/* 下载未完成移除该项  */
					int tempi = -1;
					for(int i=0;i<fileInfoList.size();i++){
						if(fileInfoList.get(i).get_id() == fileinfo.get_id()){
							tempi = i;
							break;
						}
					}
					if(tempi > -1){
						fileInfoList.remove(tempi);
						mAdapter = new FileListAdapter(context, fileInfoList, 0);
						down_file_nolist.setAdapter(mAdapter);
						
						fileInfoOKList.add(fileinfo);
		                mAdapterok = new FileListAdapter(context, fileInfoOKList, 1);
		                down_file_oklist.setAdapter(mAdapterok);
					}
					Toast.makeText(context, fileinfo.getName()+"下载完成", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
}
