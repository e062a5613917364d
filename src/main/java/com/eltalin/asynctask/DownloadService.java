/*
 * Runs downloads as a started service: ACTION_START spawns an InitThread that reads the remote
 * length, preallocates the local file and starts a DownloadTask, and ACTION_STOP pauses the task
 * stored under the file's _id. An m3u8 item with a segment index fetches that one segment into
 * <name>/<index>.ts, the layout M3u8Server reads back.
 */
package com.eltalin.asynctask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltalin.bean.FileInfo;
import com.eltalin.utils.MyApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载服务：ACTION_START 开始（继续）下载，ACTION_STOP 暂停
 */
public class DownloadService extends Service {

	// 下载目录（任务开始时取 MyApplication.Download_Path）
	public static String DOWNLOAD_PATH = MyApplication.Download_Path;

	// 下载任务，按文件 _id 保存
	private Map<Integer, DownloadTask> mTasks = new ConcurrentHashMap<Integer, DownloadTask>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, which is ignored.
		if (intent != null) {
			FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
			if ("ACTION_START".equals(intent.getAction())) {
				new InitThread(fileInfo).start();
			} else if ("ACTION_STOP".equals(intent.getAction())) {
				// Removing the task means the next ACTION_START builds a fresh InitThread and
				// DownloadTask.
				DownloadTask task = mTasks.remove(fileInfo.get_id());
				if (task != null) {
					task.isPause = true;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 读取文件长度，建好本地文件后开始下载
	 */
	class InitThread extends Thread {
		private FileInfo mFileInfo;

		InitThread(FileInfo fileInfo) {
			mFileInfo = fileInfo;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				// Re-read on each start so a changed download directory applies to the next task.
				DOWNLOAD_PATH = MyApplication.Download_Path;
				boolean ts = "m3u8".equals(mFileInfo.getType()) && mFileInfo.getTs() > -1;
				conn = (HttpURLConnection) new URL(ts ? mFileInfo.getTsurl() : mFileInfo.getSrcurl())
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				long length = conn.getResponseCode() == HttpURLConnection.HTTP_OK
						? conn.getContentLengthLong() : -1;
				// A non-200 reply or an unknown length (-1) ends the thread with no file and no
				// task.
				if (length <= 0) {
					return;
				}
				File dir = new File(DOWNLOAD_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The segment path is joined as a string, so DOWNLOAD_PATH must end with a
				// separator; segment 4 of item "A" goes to DOWNLOAD_PATH + "A/4.ts".
				File file = ts ? new File(DOWNLOAD_PATH + mFileInfo.getName() + "/" + mFileInfo.getTs() + ".ts")
						: new File(dir, mFileInfo.getName());
				file.getParentFile().mkdirs();
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				// The file is sized to the full length up front so writes can land at any offset.
				raf.setLength(length);
				raf.close();
				if (ts) {
					mFileInfo.setTslength(length);
				} else {
					mFileInfo.setLength(length);
				}
				DownloadTask task = new DownloadTask(DownloadService.this, mFileInfo, 1);
				task.download();
				mTasks.put(mFileInfo.get_id(), task);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
