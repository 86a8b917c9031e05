package com.galtato.guardianlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps the model knows.
 */
public class AllAppsList {
	public ArrayList<AppInfo> data = new ArrayList<AppInfo>();

	/**
	 * The launcher activities of a package; empty when it is not installed.
	 */
	public static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);
		return context.getPackageManager().queryIntentActivities(mainIntent, 0);
	}
}
