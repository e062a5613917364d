/*
 * Stand-in for com.zhy:okhttputils' StringCallback (see OkHttpUtils in this folder).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(String response, int id);
}
