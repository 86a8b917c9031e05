/*
 * Writes info and error messages to the Android log only in debug builds; the one-argument info
 * form uses the fixed app tag.
 */
package com.galtato.guardianlauncher;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "GuardianLauncher";

	public static void i(String msg) {
		if (BuildConfig.DEBUG) Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, msg);
	}
}
