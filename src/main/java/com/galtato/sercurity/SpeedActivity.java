/*
 * Lists running app processes with their private Dalvik memory, then kills or force-stops them and
 * animates how much of that memory was freed. onCreate shows used/total RAM in GB and starts a
 * scan thread. That thread skips this app and any process whose name contains
 * "com.android.system", and fills list and pidSize in step, so pidSize key i is the size of list
 * entry i. The UI thread then hands both to a new SpeedAdapter. Tapping speedbtn_tv slides the
 * frame out; once the slide ends, speed() starts a polling thread that feeds live totals to
 * PlaneView and a cleaning thread whose completion sets isCleanFinished and reports the freed
 * share as a percentage. memoryCleanAbleSize and isCleanFinished are volatile because these
 * threads and the UI thread both touch them.
 */
package com.galtato.sercurity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedActivity extends Activity{

	private ListView listview;
	private SpeedAdapter speedAdapter;
	private TextView momery_tv;
	private List<RunningAppProcessInfo> list;
	private Map<Integer, Integer> pidSize;
	private ActivityManager am;
	/**
	 * Sum in MB of the sizes found by the latest scan; written by background threads and read on
	 * the UI thread.
	 */
	private volatile int memoryCleanAbleSize;
	private volatile boolean isCleanFinished;
	/**
	 * Total from the first scan, kept as the base for the freed percentage.
	 */
	private int beforeMemoryCleanAbleSize;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reclecy();
	}
	/**
	 * Drops the views and empties the shared list and map; several background steps check these
	 * fields for null and skip their work once they are cleared.
	 */
	private void reclecy() {
		listview = null;
		speedAdapter = null;
		momery_tv = null;
		if (list != null) {
			list.clear();
		}
		list = null;
		if (pidSize != null) {
			pidSize.clear();
		}
		pidSize = null;
		am = null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sercurity_speed);
		listview = (ListView) findViewById(R.id.listview);
		list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		pidSize = new HashMap<Integer, Integer>();
		// The collections are still empty here, so SpeedAdapter keeps its own empty copies instead
		// of these; the scan thread replaces this adapter once they are filled.
		speedAdapter = new SpeedAdapter(this, list, pidSize);
		listview.setAdapter(speedAdapter);
		findViewById(R.id.backlayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		momery_tv = (TextView) findViewById(R.id.momery_tv);
		momery_tv.setText(getUsedMemory()+"GB / " +
				getmem_TOLAL()+"GB");
		findViewById(R.id.speedbtn_tv).setOnClickListener(new OnClickListener() {
			@Override	
			public void onClick(View v) {
				FrameLayout framelayout = (FrameLayout) findViewById(R.id.framelayout);
				framelayout.startAnimation(getOutAnimation(framelayout));
			}
		});
		// am must be set before calculateMemoryCleanAbleSize starts its thread, which uses it
		// straight away.
		am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		calculateMemoryCleanAbleSize();
	}
	private void calculateMemoryCleanAbleSize() {
		new Thread(){
			int memSize;
			@Override
			public void run() {
				pidSize.clear();
				list.clear();
				memoryCleanAbleSize=0;
				List<ActivityManager.RunningAppProcessInfo> allProcessInfo = am.getRunningAppProcesses();
				int index = 0;
				for (RunningAppProcessInfo appProcessInfo : allProcessInfo) {
					// Skips this app's own process and system processes matched by a substring of
					// the process name.
					if (appProcessInfo.processName.contains("com.android.system")||appProcessInfo.pid == android.os.Process.myPid()) {
						continue;
					}
					if(am!= null && pidSize!= null && list!= null){
						memSize = 0;
						int[] myMempid = new int[]{appProcessInfo.pid};
						Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
						// dalvikPrivateDirty is in kB, so dividing by 1024 gives whole MB,
						// truncated; a process under 1 MB yields 0 and is left out below.
						if (memoryInfo!= null && memoryInfo.length> 0) {
							//内存占用大小
							memSize = memoryInfo[0].dalvikPrivateDirty/1024;
						}
						if (memSize > 0 && pidSize!= null && list!=null) {
							memoryCleanAbleSize = memoryCleanAbleSize + memSize;
							// index only advances when an entry is added, so the keys stay 0..n-1
							// and match list positions for the adapter.
							pidSize.put(index, memSize);
							list.add(appProcessInfo);
							index ++;
						}
					}
				}
				// Saved before any cleaning starts, so the later percentage has a fixed base.
				beforeMemoryCleanAbleSize = memoryCleanAbleSize;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.loading_tv).setVisibility(View.GONE);
						((TextView) findViewById(R.id.tv1)).setText(memoryCleanAbleSize+"");
						if (listview!= null && speedAdapter!=null) {
							listview.setVisibility(View.VISIBLE);
							listview.setLayoutAnimation(getInAnimationController());
							// A new adapter is needed because the one from onCreate was given
							// empty collections and kept its own; now the filled list and map are
							// passed and shared.
							speedAdapter = new SpeedAdapter(SpeedActivity.this, list, pidSize);
							listview.setAdapter(speedAdapter);
						}
					}
				});
			}
		}.start();
	}
	/**
	 * Used RAM in GB with two decimals: 3221225472 bytes over 1024^3 gives "3.00"; "0" when no
	 * ActivityManager is returned.
	 */
	private String getUsedMemory() {
        String format = "0";
        ActivityManager am = null;
        ActivityManager.MemoryInfo mi = null;
        am =((ActivityManager) SpeedActivity.this.getSystemService(Context.ACTIVITY_SERVICE));
        mi =new ActivityManager.MemoryInfo();
        if(am != null && mi!= null){
            am.getMemoryInfo(mi);
            float result = mi.totalMem - mi.availMem;
            DecimalFormat df = new DecimalFormat("##0.00");
            format = df.format(result/(1024*1024*1024));
        }
       return format;
	}
	/**
	 * Total RAM in GB, formatted like getUsedMemory for the "used / total" label.
	 */
	private String getmem_TOLAL() {
		String format = "0";
		ActivityManager am = null;
		ActivityManager.MemoryInfo mi = null;
		am =((ActivityManager) SpeedActivity.this.getSystemService(Context.ACTIVITY_SERVICE));
		mi = new ActivityManager.MemoryInfo();
		if(am != null && mi!= null){
			am.getMemoryInfo(mi);
			float result = mi.totalMem;
			DecimalFormat df = new DecimalFormat("##0.00");
			format = df.format(result/(1024*1024*1024));
		}
		return format;
	}
	/**
	 * Sends a kill signal to each listed pid, then asks ActivityManager to kill the background
	 * processes of every package in that process.
	 */
	private void killProcesses() {
		for (int i = 0; list!= null && i < list.size(); i++) {
			RunningAppProcessInfo appProcessInfo = list.get(i);
			android.os.Process.killProcess(appProcessInfo.pid);
			String[] pkgList = appProcessInfo.pkgList;
			for (int j = 0; am!= null && j < pkgList.length; j++) {
				am.killBackgroundProcesses(pkgList[j]);
			}
		}
	}
	/**
	 * For each package, spawns a new su shell and writes one am force-stop command to it; any
	 * exception, such as a missing su binary, is swallowed and the loop goes on with the next
	 * package.
	 */
	private void forceStopProcesses() {
		for (int i = 0; list!= null && i < list.size(); i++) {
			RunningAppProcessInfo appProcessInfo = list.get(i);
			String[] pkgList = appProcessInfo.pkgList;
			for (int j = 0; j < pkgList.length; j++) {
				try {
					Process sh = Runtime.getRuntime().exec("su");
					DataOutputStream os = new DataOutputStream(sh.getOutputStream());
					String Command = "am force-stop " + pkgList[j] + "\n";
					os.writeBytes(Command);
					os.flush();
					sh.getOutputStream().close();
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Looks up forceStopPackage on the ActivityManager's class by reflection and calls it for each
	 * package; failures, such as the method being absent or access being denied, are ignored.
	 */
	private void forceStopPackage() {
		for (int i = 0; list!= null && i < list.size(); i++) {
			RunningAppProcessInfo appProcessInfo = list.get(i);
			String[] pkgList = appProcessInfo.pkgList;
			for (int j = 0; j < pkgList.length; j++) {
				try {
					Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
					forceStopPackage.setAccessible(true);
					forceStopPackage.invoke(am, pkgList[j]);
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Each row fades in while sliding into place from one own width to the right over 300 ms; a
	 * delay of 0.5 starts each next row half a duration, 150 ms, after the one before, top to
	 * bottom.
	 */
	private LayoutAnimationController getInAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(duration);
		set.addAnimation(alphaAnimation);
		Animation translateAnimation =  new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(duration);
		set.addAnimation(translateAnimation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	/**
	 * Slides v down by its own height over 200 ms; speed(v) runs only when the slide ends, so v is
	 * hidden after it has moved out.
	 */
	private Animation getOutAnimation(final View v) {
		int duration = 200;
		Animation translateAnimation =  new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		translateAnimation.setDuration(duration);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				SpeedActivity.this.speed(v);
			}
		});
		return translateAnimation;
	}
	/**
	 * The polling thread is started before the cleaning thread and runs until that thread's
	 * completion sets isCleanFinished.
	 */
	private void speed(View v) {
		v.setVisibility(View.GONE);
		findViewById(R.id.momerylayout).setVisibility(View.GONE);
		final PlaneView planeview = (PlaneView) findViewById(R.id.planeview);
		// Gets the scanned total first, with false as in each live update; only the final
		// percentage is passed with true.
		planeview.setMemoryCleanAbleSize(memoryCleanAbleSize, false);
		planeview.setVisibility(View.VISIBLE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.setBackgroundColor(0xff2c5eba);
		layout.setAlpha(planeview.getAlpha());
		refreshMemoryCleanAbleSize(planeview);
		new Thread(){
			public void run() {
				// The three stop methods run in this order over the same scanned list.
				killProcesses();
				forceStopProcesses();
				forceStopPackage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Set on the UI thread before the final update, so any refresh Runnable
						// that runs later sees it and leaves the final value alone.
						isCleanFinished = true;
						if (momery_tv!= null) {
							momery_tv.setText(getUsedMemory()+"GB / " +
									getmem_TOLAL()+"GB");
						}
						if (beforeMemoryCleanAbleSize!= 0) {
							// Share of the first-scan total that is gone, in whole percent: 200 MB
							// before and 150 MB now gives (50*100)/200 = 25.
							planeview.setMemoryCleanAbleSize((
									(beforeMemoryCleanAbleSize - memoryCleanAbleSize)*100)/beforeMemoryCleanAbleSize,true);
						} else {
							// Nothing was cleanable: the animation still ends, at 0 %.
							planeview.setMemoryCleanAbleSize(0, true);
						}
					}
				});
			};
		}.start();
	}
	private void refreshMemoryCleanAbleSize(final PlaneView planeview) {
		new Thread(){
			int memSize;
			// Its own reference, as onDestroy drops the field while this loop still runs.
			ActivityManager am = SpeedActivity.this.am;
			@Override
			public void run() {
				//isCleanFinished 是全局的
				while (!isCleanFinished) {
					// Each pass sums into its own total and publishes it whole, so the final
					// percentage never reads a reset or partial total.
					memSize =0;
					int total =0;
					List<ActivityManager.RunningAppProcessInfo> allProcessInfo = am.getRunningAppProcesses();
					for (RunningAppProcessInfo appProcessInfo : allProcessInfo) {
						if (appProcessInfo.processName.contains("com.android.system")||appProcessInfo.pid == android.os.Process.myPid()) {
							continue;
						}
						if(am!= null){
							memSize = 0;
							int[] myMempid = new int[]{appProcessInfo.pid};
							Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
							if (memoryInfo!= null && memoryInfo.length> 0) {
								//内存占用大小
								memSize = memoryInfo[0].dalvikPrivateDirty/1024;
							}
							if (memSize > 0) {
								total = total + memSize;
							}
						}
					}
					memoryCleanAbleSize = total;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A Runnable queued just before the cleaning ended may run after the
							// final percentage was set; this check keeps it from replacing that
							// value with a raw total.
							if (!isCleanFinished) {
								planeview.setMemoryCleanAbleSize(memoryCleanAbleSize,false);
							}
						}
					});
					try {
						// Polls every 200 ms plus the time of a scan; the loop ends at the first
						// check after isCleanFinished turns true.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		
		}.start();
	}
}
