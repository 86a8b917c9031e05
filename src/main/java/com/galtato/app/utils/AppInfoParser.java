package com.galtato.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the launchable apps for the lock and hide pickers: one entry per package (locks and hides
 * are kept per package), the launcher's own package left out, sorted by label.
 */
public class AppInfoParser {

	public static List<AppprivateInfos> getAppInfos(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolves = pm.queryIntentActivities(main, 0);
		List<AppprivateInfos> infos = new ArrayList<AppprivateInfos>();
		Set<String> packnames = new HashSet<String>();
		for (ResolveInfo ri : resolves) {
			String packname = ri.activityInfo.packageName;
			if (packname.equals(context.getPackageName()) || !packnames.add(packname)) {
				continue;
			}
			// The icon cache finds an icon only through the intent's component.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(packname, ri.activityInfo.name));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			AppprivateInfos info = new AppprivateInfos();
			info.setName(ri.loadLabel(pm).toString());
			info.setPackagename(packname);
			info.setIntent(intent);
			infos.add(info);
		}
		Collections.sort(infos, new Comparator<AppprivateInfos>() {
			@Override
			public int compare(AppprivateInfos a, AppprivateInfos b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return infos;
	}
}
