package com.galtato.guardianlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * An installed app that can be launched: its launch intent, label and icon.
 */
public class AppInfo extends ItemInfo {
	public Intent intent;
	public Bitmap iconBitmap;
	public ComponentName componentName;

	public AppInfo(ResolveInfo info, IconCache iconCache, HashMap<Object, CharSequence> labelCache) {
		componentName = LauncherModel.getComponentNameFromResolveInfo(info);
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		iconCache.getTitleAndIcon(this, info, labelCache);
	}

	public Intent getIntent() {
		return intent;
	}
}
