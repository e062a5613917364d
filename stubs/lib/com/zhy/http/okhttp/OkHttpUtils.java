/*
 * Stand-in for com.zhy:okhttputils, which no registry serves: only the multipart POST that the
 * app calls (post().url().addFile().params().build().execute(callback)), sent through okhttp3,
 * with the callback run on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

	private static final OkHttpClient client = new OkHttpClient();

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static class PostFormBuilder {
		private String url;
		private final Map<String, String> params = new LinkedHashMap<>();
		private final List<String[]> fileNames = new ArrayList<>();
		private final List<File> files = new ArrayList<>();

		public PostFormBuilder url(String url) {
			this.url = url;
			return this;
		}

		public PostFormBuilder addFile(String name, String filename, File file) {
			fileNames.add(new String[] { name, filename });
			files.add(file);
			return this;
		}

		public PostFormBuilder params(Map<String, String> map) {
			params.putAll(map);
			return this;
		}

		public RequestCall build() {
			MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				body.addFormDataPart(e.getKey(), e.getValue());
			}
			for (int i = 0; i < files.size(); i++) {
				body.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1],
						RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
			}
			return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		public void execute(final StringCallback callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callback.onError(call, e, 0);
						}
					});
				}

				@Override
				public void onResponse(final Call call, Response response) throws IOException {
					final String text = response.body().string();
					final int code = response.code();
					main.post(new Runnable() {
						public void run() {
							if (code >= 200 && code < 300) {
								callback.onResponse(text, 0);
							} else {
								callback.onError(call, new IOException("HTTP " + code), 0);
							}
						}
					});
				}
			});
		}
	}
}
