/*
 * Passes debug logs to android.util.Log when DEBUG is true; otherwise returns 0.
 */
package com.misarel.util;

import android.util.Log;

public class LogS {
	public static final boolean DEBUG = true;

	public static int d(String tag, String msg) {
		if (DEBUG) {
			return Log.d(tag, msg);
		}
		return 0;
	}
}
