/*
 * Fetches a URL with a GET through one shared OkHttpClient and returns the body text, or null for
 * a non-2xx status, an I/O failure or a malformed URL.
 */
package cc.acg5.index;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 从网络获取接口数据
 */
public class GetJsonFromNet {

	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * 返回响应内容，获取失败时返回 null
	 */
	public String getJosnData(String url) {
		return httpGet(url);
	}

	public static String httpGet(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			Response response = client.newCall(request).execute();
			try {
				if (!response.isSuccessful()) {
					return null;
				}
				return response.body().string();
			} finally {
				// Closing in finally releases the connection to the shared client on both the
				// success and the non-2xx path.
				response.close();
			}
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
