/*
 * Runs as a started service that watches for newly launched apps and hands each one to
 * VirusScan.scanPackege. onCreate takes a first snapshot of running processes into runningMap and
 * copies it to cacheMap. onStart launches one background loop that sleeps 5 seconds, re-reads the
 * process list, scans every uid-plus-package key absent from cacheMap, then replaces cacheMap with
 * the new snapshot. onDestroy clears threadRunning, which the loop checks before each pass. An
 * exception ends the loop after its stack trace is logged.
 */
package com.misarel.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessMonitorService extends Service {
	private List<ActivityManager.RunningAppProcessInfo> rapps;
	private static ProgressManagerListener caller;
	private Map<String, String> runningMap = new HashMap<String, String>();
	private Map<String, String> cacheMap = new HashMap<String, String>();
	private Boolean threadRunning = false;
	private static final String SAFEPRO = "0";
	private static final String VIRUSPRO = "1";
	private Context ctx;

	public static void setProcessCaller(ProgressManagerListener _pm) {
		caller = _pm;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void init(Context _ctx) {
		ctx = _ctx;
		getRunningProcess();
		updateCache();
	}

	private void getRunningProcess() {
		if (rapps != null && !rapps.isEmpty()) {
			rapps.clear();
			runningMap.clear();
		}
		ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
		rapps = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : rapps) {
			int uid = appProcessInfo.uid;
			for (String pkg : appProcessInfo.pkgList) {
				// The key is the uid followed directly by the package: uid 10057 and
				// com.example.app give 10057com.example.app, so one package running under two uids
				// is tracked twice.
				String key = (new StringBuilder(String.valueOf(uid))).append(pkg).toString();
				if (!runningMap.containsKey(key)) {
					runningMap.put(key, SAFEPRO);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		init(this);
	}

	private void startScanRunningApp() {
		new Thread() {
			public void run() {
				try {
					while (threadRunning) {
						Thread.sleep(5000);
						getRunningProcess();
						for (ActivityManager.RunningAppProcessInfo appProcessInfo : rapps) {
							int uid = appProcessInfo.uid;
							for (String pkg : appProcessInfo.pkgList) {
								String key = (new StringBuilder(String.valueOf(uid))).append(pkg).toString();
								// cacheMap holds only the previous pass's processes, so an app
								// that stops and later restarts is scanned again.
								if (!cacheMap.containsKey(key)) {
									LogS.d(" new ", pkg);
									VirusScan.scanPackege(pkg, MivelorActiveMalwareProtectionService.class, ScanService.getEnablePua());
								}
							}
						}
						updateCache();
					}
				} catch (Exception e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					String trace = sw.toString();
					LogS.d("error", trace);
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		threadRunning = false;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Repeated start requests while the loop runs start no second thread.
		if (!threadRunning) {
			threadRunning = true;
			startScanRunningApp();
		}
	}

	private void updateCache() {
		writeAppCache(runningMap);
	}

	private void writeAppCache(Map<String, String> sourceMap) {
		Iterator<String> keys = sourceMap.keySet().iterator();
		cacheMap.clear();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = sourceMap.get(key);
			cacheMap.put(key, value);
		}
	}
}
