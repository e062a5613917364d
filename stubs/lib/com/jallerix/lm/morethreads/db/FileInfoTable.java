/*
 * Stand-in for the ad SDK's download record, kept in memory by url.
 */
package com.jallerix.lm.morethreads.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileInfoTable {

	private static final Map<String, FileInfoTable> rows = new ConcurrentHashMap<>();

	private final String fileName;
	private final String url;
	private long length;
	private long finish;

	public FileInfoTable(String fileName, String url) {
		this.fileName = fileName;
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getFinish() {
		return finish;
	}

	public void setFinish(long finish) {
		this.finish = finish;
	}

	public void update() {
		rows.put(url, this);
	}
}
