/*
 * Stand-in for the ad SDK's table of finished downloads, kept in memory by url.
 */
package com.jallerix.lm.morethreads.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadedTable {

	private static final Map<String, String> rows = new ConcurrentHashMap<>();

	public static final Dao dao = new Dao();

	private final String url;
	private final String path;

	public DownloadedTable(String url, String path) {
		this.url = url;
		this.path = path;
	}

	public void save() {
		rows.put(url, path);
	}

	public static class Dao {

		public boolean isStoreByUrl(String url) {
			return rows.containsKey(url);
		}

		public void deleteByUrl(String url) {
			rows.remove(url);
		}
	}
}
