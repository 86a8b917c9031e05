package com.misarel.util;

import android.os.Build;

import java.io.File;

public class AvUtil {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };

	/**
	 * A device counts as rooted when it runs a test-keys build or carries a su binary or the
	 * Superuser app.
	 */
	public static boolean isRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
