package com.mivelor.sdk.config;

import android.util.Log;

/**
 * Debug log of the URL rating SDK, tagged with the function that writes.
 */
public final class DebugLog {

	public static void warn(String func, String msg) {
		Log.w(func, msg);
	}

	public static void debug(String func, String msg) {
		Log.d(func, msg);
	}
}
