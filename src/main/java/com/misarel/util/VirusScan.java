/*
 * Starts a package scan of each running, non-system app other than this one, and starts or stops a
 * process-monitor service. startScanAppPackage stores the context and progress listener in static
 * fields and builds the list of running installed apps. It then sends one scan intent per package,
 * spread round-robin over five services, and finally gives the detection receiver the total count.
 * scanPackege and queryAllRunningAppInfo read the static context, so startScanAppPackage or
 * startProcessListener must run first.
 */
package com.misarel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mivelor.av.DefHandler;
import com.mivelor.av.MPIntentServiceBase;
import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService;
import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService2;
import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService3;
import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService4;
import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService5;
import com.mivelor.scanenginetester.MivelorMalwareDetectedReceiver;
import com.galletro.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirusScan {
	static ScanServiceListener mServiceListener;
	private static Context context;
	static ProgressManagerListener caller;
	static List<ActivityManager.RunningAppProcessInfo> runningApps;

	public static void startScanAppPackage(Context context,
			ProgressManagerListener pmCaller, Boolean showDialog,
			Boolean enablePua) {
		// The dialog is always created but shown only when showDialog is true; its total count is
		// set only after every scan intent has been sent.
		MyDialog dialog = new MyDialog(context);
		if (showDialog)
			dialog.show();
		VirusScan.context = context;
		VirusScan.caller = pmCaller;
		mServiceListener = ScanService.getScanServiceListener();
		ArrayList<RunningAppInfo> runningThirdApp = queryAllRunningAppInfo();
		final int appSize = runningThirdApp.size();
		for (int i = 0; i < appSize; i++) {
			RunningAppInfo installedApp = runningThirdApp
					.get(i);
			// The loop index picks the service, e.g. i=7 gives 7 % 5 = 2, so the third service
			// class handles that package.
			scanPackege(installedApp.GetPkgName(), chooseServiceClass(i),
					enablePua);
		}
		// The receiver gets the listener and the number of scans started here, which is zero when
		// no third-party app is running.
		MivelorMalwareDetectedReceiver.setMainListener(pmCaller, appSize,
				mServiceListener);
		dialog.setTotalCount(appSize);
	}

	// spreads the scans over the five protection services in turn
	private static Class<?> chooseServiceClass(int num) {
		// The index is never negative here, so the remainder is 0 to 4 and one of the five classes
		// is returned.
		return num % 5 == 0 ? MivelorActiveMalwareProtectionService.class
				: num % 5 == 1 ? MivelorActiveMalwareProtectionService2.class
						: num % 5 == 2 ? MivelorActiveMalwareProtectionService3.class
								: num % 5 == 3 ? MivelorActiveMalwareProtectionService4.class
										: num % 5 == 4 ? MivelorActiveMalwareProtectionService5.class
												: null;
	}

	/**
	 * Uses the static context that startScanAppPackage or startProcessListener set.
	 */
	public static void scanPackege(String pkg, Class<?> service,
			Boolean enablePua) {
		Intent scanIntent = MPIntentServiceBase.getScanPackageIntent(context,
				service, pkg);
		SharedPreferences prefs = context.getSharedPreferences("scanEngine", 0);

		// Stored preferences take priority: the enablePua argument applies only when no
		// "enablePua" value is saved, the access key defaults to an empty string and the data file
		// location defaults to the defs directory.
		scanIntent.putExtra("cloudAccessKey",
				prefs.getString("cloudAccessKey", ""));
		scanIntent.putExtra("datFileLocation",
				prefs.getString("datFileLocation", DefHandler.getDefsDir(context)));
		scanIntent.putExtra("enablePua",
				prefs.getBoolean("enablePua", enablePua));

		context.startService(scanIntent);
	}

	private static ArrayList<RunningAppInfo> queryAllRunningAppInfo() {
		List<ApplicationInfo> allApps = context.getPackageManager()
				.getInstalledApplications(0);
		PackageManager pm = context.getPackageManager();
		ArrayList<RunningAppInfo> runningApps = new ArrayList<RunningAppInfo>();

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager
				.getRunningAppProcesses();
		List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();

		// Keeps apps without the system flag, and leaves out this app's own package.
		for (int i = 0, size = allApps.size(); i < size; i++) {
			ApplicationInfo appInfo = allApps.get(i);
			// 过滤掉系统app
			if ((ApplicationInfo.FLAG_SYSTEM & appInfo.flags) == 0
					&& !appInfo.packageName.equals(context.getPackageName())) {
				installedApps.add(appInfo);
			}
		}

		// Maps each package name to a process that lists it; when a package appears in several
		// processes, the last one seen wins.
		Map pgkProcessAppMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();

		for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
			String[] pkgNameList = runningAppProcess.pkgList;

			for (String pkgName : pkgNameList) {
				pgkProcessAppMap.put(pkgName, runningAppProcess);
			}
		}

		// An installed app is reported only if some running process lists its package, and its pid
		// and process name come from that map entry.
		for (ApplicationInfo installedApp : installedApps) {
			if (pgkProcessAppMap.containsKey(installedApp.packageName)) {
				RunningAppInfo item = new RunningAppInfo();
				item.SetPid(((ActivityManager.RunningAppProcessInfo) pgkProcessAppMap
						.get(installedApp.packageName)).pid);
				item.SetProcessName(((ActivityManager.RunningAppProcessInfo) pgkProcessAppMap
						.get(installedApp.packageName)).processName);
				item.SetAppLabel(installedApp.loadLabel(pm).toString());
				item.SetAppIcon(installedApp.loadIcon(pm));
				item.SetPkgName(installedApp.packageName);

				runningApps.add(item);
			}
		}
		return runningApps;
	}

	public static void startProcessListener(Context ctx) {
		// Passes the listener stored by the last startScanAppPackage call, which is null if no
		// scan has started yet.
		ProcessMonitorService.setProcessCaller(caller);
		// The application context, not ctx, is kept in the static field that scanPackege later
		// reads.
		context = ctx.getApplicationContext();
		Intent startServiceIntent = new Intent(ctx,
				ProcessMonitorService.class);
		ctx.startService(startServiceIntent);
	}

	public static void stopProcessListener(Context ctx) {
		ProcessMonitorService.setProcessCaller(null);
		Intent stopServiceIntent = new Intent(ctx, ProcessMonitorService.class);
		ctx.stopService(stopServiceIntent);
	}
}
