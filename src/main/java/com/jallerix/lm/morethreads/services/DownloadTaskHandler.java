/*
 * Receives download status messages on the given looper and acts on the owning task. On completion
 * it stores the full length as finished, saves, cleans up, then notifies the callback. On error it
 * cancels every block. On progress it records the summed finished count and reports it. Every
 * message is logged with the file's progress.
 */
package com.jallerix.lm.morethreads.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallerix.lm.morethreads.tool.MLog;

class DownloadTaskHandler extends Handler {

	final DownloadTask downloadTask;

	DownloadTaskHandler(DownloadTask downloadTask, Looper looper) {
		super(looper);
		this.downloadTask = downloadTask;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		DownLoadBlock down = (DownLoadBlock) msg.obj;
		if (msg.what == DownloadTask.STATUS_COMPELE) {

			// Finish is set equal to length so the saved record reads as complete, for example
			// 1024 | 1024.
			downloadTask.fileInfoTable.setFinish(downloadTask.fileInfoTable.getLength());
			downloadTask.saveDownInfo();
			downloadTask.clean();
			downloadTask._downCall.downComplete(downloadTask.fileInfoTable);
		}

		else if (msg.what == DownloadTask.STATUS_ERROR) {

			downloadTask.cancelAllBlock();

		}

		else if (msg.what == DownloadTask.STATUS_DOWN) {

			downloadTask.fileInfoTable.setFinish(downloadTask.getFinished());
			downloadTask.fileInfoTable.update();
			downloadTask._downCall.downProcess(downloadTask.fileInfoTable);
		}

		MLog.e("下载控制", "文件名=" + downloadTask.fileInfoTable.getFileName() + "  下载地址="
				+ downloadTask.fileInfoTable.getUrl() + "\n  状态=" + msg.what + "  进度="
				+ downloadTask.fileInfoTable.getFinish() + " | " + downloadTask.fileInfoTable.getLength());
	}
}
