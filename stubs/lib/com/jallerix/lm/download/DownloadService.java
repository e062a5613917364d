/*
 * Stand-in for the ad SDK's download service: keeps the running downloads, runs each on the SDK's
 * thread pool and offers a finished .apk for installation.
 */
package com.jallerix.lm.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.jallerix.lm.morethreads.db.FileInfoTable;
import com.jallerix.lm.morethreads.services.DownloadTask;
import com.jallerix.lm.morethreads.tool.DataCentre;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service implements DownloadTask.DownCall {

	public static DownloadService instance;

	private final List<DownloadTask> tasks = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public synchronized boolean hasDownList(String url) {
		for (DownloadTask task : tasks) {
			if (task.fileInfoTable.getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addTask(FileInfoTable info) {
		DownloadTask task = new DownloadTask(this, info, this);
		tasks.add(task);
		ThreadPoolUtilsHolder.threadPoolUtils.execute(task);
	}

	public synchronized void remove(DownloadTask task) {
		tasks.remove(task);
	}

	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void downProcess(FileInfoTable info) {
	}

	@Override
	public void downComplete(FileInfoTable info) {
		if (info.getFileName().endsWith(".apk")) {
			installApk(new File(DataCentre.getInstance().path, info.getFileName()));
		}
	}
}
