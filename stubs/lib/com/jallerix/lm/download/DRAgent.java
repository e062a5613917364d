/*
 * Stand-in for the ad SDK's entry point. There is no ad: init starts the SDK's download service
 * and every ad request ends in onError.
 */
package com.jallerix.lm.download;

import android.content.Context;
import android.content.Intent;

public class DRAgent {

	private static final DRAgent instance = new DRAgent();

	public static DRAgent getInstance() {
		return instance;
	}

	public void init(Context context, String key, boolean debug) {
		context.startService(new Intent(context, DownloadService.class));
	}

	public void getOpenView(Context context, ADType type, boolean cache, IAdSuccessBack back) {
		back.onError(String.valueOf(type.ordinal()));
	}
}
