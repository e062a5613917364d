/*
 * Stand-in for the ad SDK's logger: writes to android.util.Log.
 */
package com.jallerix.lm.download;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
