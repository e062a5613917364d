/*
 * Stand-in for the ad SDK's download task: fetches one file with HttpFileDownloader into
 * DataCentre's path and reports to a DownloadTaskHandler on the main looper.
 */
package com.jallerix.lm.morethreads.services;

import android.content.Context;
import android.os.Looper;

import com.jallerix.lm.download.DownloadService;
import com.jallerix.lm.download.HttpFileDownloader;
import com.jallerix.lm.morethreads.db.DownloadedTable;
import com.jallerix.lm.morethreads.db.FileInfoTable;
import com.jallerix.lm.morethreads.tool.DataCentre;

import java.io.File;

public class DownloadTask implements Runnable {

	public static final int STATUS_DOWN = 1;
	public static final int STATUS_COMPELE = 2;
	public static final int STATUS_ERROR = 3;

	public interface DownCall {
		void downProcess(FileInfoTable info);

		void downComplete(FileInfoTable info);
	}

	public final FileInfoTable fileInfoTable;
	public final DownCall _downCall;
	private final Context context;
	private final File target;
	private final DownloadTaskHandler handler;
	private volatile boolean cancelled;

	public DownloadTask(Context context, FileInfoTable info, DownCall call) {
		this.context = context;
		this.fileInfoTable = info;
		this._downCall = call;
		this.target = new File(DataCentre.getInstance().path, info.getFileName());
		this.handler = new DownloadTaskHandler(this, Looper.getMainLooper());
	}

	@Override
	public void run() {
		target.getParentFile().mkdirs();
		boolean ok = new HttpFileDownloader(context).downloadFile(context, fileInfoTable.getUrl(),
				target.getAbsolutePath());
		if (cancelled) {
			return;
		}
		if (!ok) {
			handler.obtainMessage(STATUS_ERROR, new DownLoadBlock(getFinished())).sendToTarget();
			return;
		}
		fileInfoTable.setLength(target.length());
		handler.obtainMessage(STATUS_DOWN, new DownLoadBlock(getFinished())).sendToTarget();
		handler.obtainMessage(STATUS_COMPELE, new DownLoadBlock(getFinished())).sendToTarget();
	}

	public long getFinished() {
		return target.length();
	}

	public void saveDownInfo() {
		new DownloadedTable(fileInfoTable.getUrl(), target.getAbsolutePath()).save();
	}

	public void clean() {
		if (DownloadService.instance != null) {
			DownloadService.instance.remove(this);
		}
	}

	public void cancelAllBlock() {
		cancelled = true;
		clean();
	}
}
