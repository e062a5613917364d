/*
 * Downloads one remote file, or one segment or playlist of an m3u8 stream, by splitting its byte
 * range across workers that run on a shared cached thread pool. download() reloads the saved
 * ranges from the thread DAO, or on a first run splits the length into mThreadCount ranges and
 * saves them, then submits one DownloadThread per range. Each worker requests its remaining bytes
 * with a Range header and writes them into the local file at the same offset. It also adds to the
 * shared mFinished counter and, about once a second, broadcasts ACTION_UPDATE and saves progress.
 * When every worker has finished, checkAllThreadFinished clears the saved ranges and broadcasts
 * ACTION_FINISHED.
 */
package com.eltalin.asynctask;

import android.content.Context;
import android.content.Intent;

import com.eltalin.bean.FileInfo;
import com.eltalin.bean.ThreadInfo;
import com.eltalin.db.FileDAO;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.db.ThreadDAO;
import com.eltalin.db.ThreadDAOImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask {
	private static final String TAG = "DownloadTask";
	//线程池
	public static ExecutorService sExecutorService = Executors.newCachedThreadPool();
	
	//上下文
	private Context mContext = null;
	//下载文件信息的Bean
	private FileInfo mFileInfo = null;
	//线程信息的Dao实现类
	private ThreadDAO mThreadDAO = null;
	private FileDAO mFileDAO = null;
	//线程是否暂停
	public volatile boolean isPause = false;
	//下载的完成度
	private long mFinished = 0;
	//开启的线程数
	private int mThreadCount =1;
	//管理线程的集合
	private List<DownloadThread> mThreadList = null;
	
	/**
	 * mThreadCount should be at least 1, since download() divides the length by it and a zero
	 * count throws ArithmeticException.
	 */
	public DownloadTask(Context mContext, FileInfo mFileInfo, int mThreadCount) {
		super();
		this.mContext = mContext;
		this.mFileInfo = mFileInfo;
		this.mThreadCount = mThreadCount;
		mThreadDAO=ThreadDAOImpl.getInstance();
		mFileDAO=FileDAOImpl.getInstance();
	}
	
	public void download(){
	// 继续下载,读取数据库中的线程信息
	List<ThreadInfo> threads = mThreadDAO.getThread(
			mFileInfo.getVid(), mFileInfo.getZu(), mFileInfo.getJi());
	// The file row is created the first time and overwritten afterwards, so the stored record
	// matches mFileInfo before any worker reads or writes it.
	if (!mFileDAO.isExists(mFileInfo)) {
		mFileDAO.insertFile(mFileInfo);
	} else {
		mFileDAO.updateFile(mFileInfo);
	}
	//第一次下载,没有下载完成度,数据库中没有数据
	if(threads.size()==0){
		ThreadInfo threadInfo;
		// Only an m3u8 entry with a segment index of 0 or more is split by segment length and
		// segment URL; a playlist entry (index -1) and every other type use the full length and
		// source URL.
		if("m3u8".equals(mFileInfo.getType()) && mFileInfo.getTs() > -1){
			// The range is split evenly by integer division; the last thread's end is the full
			// length, so it also takes any remainder.
			long len = mFileInfo.getTslength() / mThreadCount;
			for (int i = 0; i < mThreadCount; i++) {
				threadInfo = new ThreadInfo(mFileInfo.getVid(),
						mFileInfo.getZu(), mFileInfo.getJi(),
						mFileInfo.getTsurl(), i * len, (i + 1) * len - 1, 0);
				if (i == mThreadCount - 1) threadInfo.setEnd(mFileInfo.getTslength());
				threadInfo.setFinish(mFileInfo.getTsfinish());
				threads.add(threadInfo);
				mThreadDAO.insertThread(threadInfo);
			}
		} else {  
			  // Example: length 10000 and 3 threads give len 3333 and the ranges 0-3332, 3333-6665
			  // and 6666-10000.
			  long len = mFileInfo.getLength() / mThreadCount;  
			  for (int i = 0; i < mThreadCount; i++) {
				threadInfo = new ThreadInfo(mFileInfo.getVid(),
						mFileInfo.getZu(), mFileInfo.getJi(),
						mFileInfo.getSrcurl(), i * len, (i + 1) * len - 1, 0);
				if (i == mThreadCount - 1) threadInfo.setEnd(mFileInfo.getLength());
				// Each new range starts from the file's stored finish count, because the worker
				// resumes at start plus finish.
				threadInfo.setFinish(mFileInfo.getFinish());
				threads.add(threadInfo);
				mThreadDAO.insertThread(threadInfo);
			} 
		} 
	}  
	// Every submitted worker is kept here so that checkAllThreadFinished can test each one's
	// isFinished flag.
	mThreadList = new ArrayList<DownloadThread>();
	//创建线程去开始下载
	for (ThreadInfo threadInfo : threads) {
		DownloadThread downloadThread = new DownloadThread(threadInfo);
		sExecutorService.execute(downloadThread);
		mThreadList.add(downloadThread);
	}
	}
	/**
	 * 开启下载线程
	 *
	 */
	class DownloadThread extends Thread{
		private ThreadInfo threadInfo = null;
		public boolean isFinished = false;//线程是否执行完成
		public DownloadThread(ThreadInfo threadInfo) {
			super();
			this.threadInfo = threadInfo;
		}
		@Override
		public void run() {
			HttpURLConnection conn=null;
			RandomAccessFile raf =null;
			InputStream is = null;
			try {
				URL url = new URL(threadInfo.getUrl());
				conn =(HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(5*1000);
				conn.setRequestMethod("GET");
				//下载位置
				long start = threadInfo.getStart()+threadInfo.getFinish();
				conn.setRequestProperty("Range", "bytes="+start+"-"+threadInfo.getEnd());
				//创建一个文件
				File file = new File(DownloadService.DOWNLOAD_PATH,mFileInfo.getName());
				// A playlist goes to "src_m3u8" and a segment goes to "<index>.ts", both under a
				// folder named after the file; any other type is written directly in
				// DOWNLOAD_PATH.
				if ("m3u8".equals(mFileInfo.getType())) {
					if (mFileInfo.getTs() == -1) {
						file = new File(DownloadService.DOWNLOAD_PATH
								+ mFileInfo.getName()+ "/src_m3u8");
					}else {
						file = new File(DownloadService.DOWNLOAD_PATH
								+ mFileInfo.getName()+ "/" + mFileInfo.getTs() + ".ts");
					}
				}
				// In "rwd" mode each write of content reaches storage synchronously, and seeking
				// to the remote offset lets all workers share one file without overlapping.
				raf = new RandomAccessFile(file, "rwd");
				raf.seek(start);
				
				Intent intent = new Intent("ACTION_UPDATE");
				// The counter is shared by all workers, so each update locks on the task; it is
				// seeded with the bytes this range had already fetched.
				synchronized (DownloadTask.this) { mFinished += threadInfo.getFinish(); }
				//判断服务器返回的状态码
				
				if(conn.getResponseCode()==HttpURLConnection.HTTP_PARTIAL){
					//得到流
					is = conn.getInputStream();
					// This point is reached only on a 206 Partial Content reply; any other status
					// leaves the worker unfinished, so no finish broadcast is sent.
					byte[] buff = new byte[1024 << 2];
					//读取数据
					int len = -1;
					long time = System.currentTimeMillis();
					while((len=is.read(buff))!=-1){
						//写入文件
						raf.write(buff, 0, len);
						//累计整个文件完成进度
						synchronized (DownloadTask.this) { mFinished+=len; }
						//累计每个线程完成进度
						threadInfo.setFinish(threadInfo.getFinish()+len);
						//每隔1秒钟更新一次进度
						if (System.currentTimeMillis() - time > 1000) {
							time = System.currentTimeMillis(); // UI界面更新进度信息广播
							intent.putExtra("finished", mFinished);
							intent.putExtra("lengthed", mFileInfo.getLength());
							intent.putExtra("id", mFileInfo.get_id());
							mContext.sendBroadcast(intent);
							// A segment's progress is stored in tsfinish, while whole files and
							// playlists use finish.
							if (("m3u8".equals(mFileInfo.getType()))&&(mFileInfo.getTs()>-1)) {
								mFileInfo.setTsfinish(mFinished);
							}else{
								mFileInfo.setFinish(mFinished);
							}
							mFileDAO.updateFile(mFileInfo);
							mThreadDAO.updateThread(mFileInfo.getVid(),
									mFileInfo.getZu(), mFileInfo.getJi(),
									mFinished);
						} 
						//暂停下载，退出循环，下载结束
						if (isPause) {
							// On pause the file is marked as not loading and its saved ranges are
							// deleted, and the worker returns without setting isFinished.
							mFileInfo.setLoading(0);
							mFileDAO.updateFile(mFileInfo);
							mThreadDAO.deleteThread(mFileInfo.getVid(),mFileInfo.getZu(), mFileInfo.getJi());
							return;
						}
					}
					//标识线程执行完毕
					isFinished = true;
					//检查线程是否全部执行完毕
					checkAllThreadFinished();
				}
			} catch (Exception e) {
				// On failure the file is only marked as not loading; isFinished stays false, so
				// completion is never reported.
				e.printStackTrace();
				mFileInfo.setLoading(0);
				mFileDAO.updateFile(mFileInfo);
			}finally {
				try {
					if (null!=conn) {
						conn.disconnect();
					}
					if (null!=raf) {
						raf.close();
					}
					if (null!=is) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Synchronized so that workers finishing at the same moment check the list one at a time.
	 */
	private synchronized void checkAllThreadFinished(){
		boolean allFinished = true;
		for (DownloadThread downloadThread : mThreadList) {
			//有一个没有执行完成
			if (!downloadThread.isFinished) {
				allFinished = false;
				break;
			}
		}
		
		if (allFinished) {
			mThreadDAO.deleteThread(mFileInfo.getVid(),
					mFileInfo.getZu(), mFileInfo.getJi());
			if ("m3u8".equals(mFileInfo.getType())) {
				if (mFileInfo.getTs() > -1) {
					// A finished segment adds its length to the file's running finish count, which
					// is then sent with the broadcast.
					mFileInfo.setFinish(mFileInfo.getFinish()+mFileInfo.getTslength());
				}
			}else {
				// A whole file is marked over with its finish set to the full length and saved.
				mFileInfo.setOver(1);
				mFileInfo.setFinish(mFileInfo.getLength());
				mFileDAO.updateFile(mFileInfo);
			}
			Intent intent = new Intent("ACTION_FINISHED");
			intent.putExtra("fileInfo", mFileInfo);
			//发送广播通知UI下载任务结束
			mContext.sendBroadcast(intent);
		}
	}
}
