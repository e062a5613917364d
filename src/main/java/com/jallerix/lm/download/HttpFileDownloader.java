/*
 * Downloads a URL to a local file in one blocking call. The constructor installs a process-wide
 * HTTPS host name verifier. Each downloadFile call first picks a proxy from the active network,
 * then opens the connection through it or directly, copies the body to the target path, and
 * reports success as a boolean.
 */
package com.jallerix.lm.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class HttpFileDownloader {

	Context mContext;
	Proxy proxy = null;
	/**
	 * Timeouts are in milliseconds, so 5000 gives five seconds for connecting and five for each
	 * read.
	 */
	private int connectTimeout = 5000;
	private int readTimeout = 5000;

	public HttpFileDownloader(Context context) {
		this.mContext = context;
		installHostnameVerifier();
	}

	/**
	 *
	 * 更新当前系统的网络链接状态,proxy
	 */
	private void updateProxy() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A proxy is set only on an available mobile connection that has a system default proxy
		// host; otherwise the field keeps its earlier value.
		if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (host != null) {
				InetSocketAddress sa = new InetSocketAddress(host, port);
				proxy = new Proxy(Proxy.Type.HTTP, sa);
			}
		}
	}

	private void installHostnameVerifier() {
		HostnameVerifier hostnameVerifier = new DelegatingHostnameVerifier(this);
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	public boolean downloadFile(Context context, String fileURLString, String toPath) {
		this.updateProxy();

		try {
			URL url = new URL(fileURLString);
			HttpURLConnection urlConn;
			if (proxy != null) {
				urlConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlConn = (HttpURLConnection) url.openConnection();
			}

			urlConn.setConnectTimeout(connectTimeout);
			urlConn.setReadTimeout(readTimeout);
			urlConn.setDoInput(true);
			urlConn.connect();

			InputStream inputStream = urlConn.getInputStream();

			File targetFile = new File(toPath);
			// Returns false when the file already exists; the stream opened below then truncates
			// it and writes over it.
			targetFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(targetFile);

			byte[] buffer = new byte[64];
			int read = 0;
			// Copies in 64-byte chunks until read returns -1 at the end of the stream.
			while ((read = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
			}
			fos.close();
			inputStream.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("<<<<<<<<<<<<<<<<<网络不好>>>>>>>>>>>>>>>", fileURLString);
			return false;
		}
	}

}
