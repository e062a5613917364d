/*
 * Stand-in for the ad SDK's download logger: writes to android.util.Log.
 */
package com.jallerix.lm.morethreads.tool;

import android.util.Log;

public class MLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
