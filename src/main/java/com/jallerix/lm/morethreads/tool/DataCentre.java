/*
 * Entry point for queueing downloads into the running service. It checks, in order, that the
 * service is running, that the URL is not already queued, and whether a past download is recorded.
 * A recorded file still on disk is recorded again and, if it is an APK, handed to the installer
 * instead of being downloaded again.
 */
package com.jallerix.lm.morethreads.tool;

import android.os.Environment;

import com.jallerix.lm.download.DownloadService;
import com.jallerix.lm.download.LogUtil;
import com.jallerix.lm.morethreads.db.DownloadedTable;
import com.jallerix.lm.morethreads.db.FileInfoTable;

import java.io.File;

public class DataCentre {

	private static DataCentre mInstance;
	/**
	 * Finished downloads are looked up in a hidden .lmsdk folder on external storage.
	 */
	public String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".lmsdk/";

	public static DataCentre getInstance() {
		// Created on the first call and reused after that.
		if (mInstance == null)
			mInstance = new DataCentre();
		return mInstance;
	}

	private DataCentre() {
	}

	public void addDownloadTask(String filename, String url) {
        FileInfoTable info = new FileInfoTable(filename, url);
        addDownloadTask(info);
    }
	/***
	 * 添加下载任务
	 */
	private void addDownloadTask(FileInfoTable fileInfo) {
		if (DownloadService.instance == null) {
			LogUtil.e(">>>>>>>>>>", "服务没开启");
		} else {
			// 判断是否已经在下载任务中
			if (DownloadService.instance.hasDownList(fileInfo.getUrl())) {
				LogUtil.e(">>>>>>>>", "已经在下载任务中");
			} else {

				// 是否已经下载过了
				if (DownloadedTable.dao.isStoreByUrl(fileInfo.getUrl())) {
					LogUtil.e(">>>>>>>>", "已经下载过了");

					// 判断文件是否存在
					File file = new File(path, fileInfo.getFileName());
					if (file.exists()) {
						// 说明是真实存在的
						DownloadedTable table = new DownloadedTable(fileInfo.getUrl(), file.getAbsolutePath());
						table.save();
						LogUtil.e(">>>>>>>>", "已经下载过了");
						if (fileInfo.getFileName().endsWith(".apk")) {
							// 说明是应用类型的
							DownloadService.instance.installApk(file);

						}
						return;
					} else {
						// 文件不存在，删除下载记录后重新下载
						DownloadedTable.dao.deleteByUrl(fileInfo.getUrl());
					}

				}
				DownloadService.instance.addTask(fileInfo);
			}
		}

	}
}
