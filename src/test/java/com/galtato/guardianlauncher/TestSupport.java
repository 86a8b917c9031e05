package com.galtato.guardianlauncher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ad.RuiyouPre;
import com.galtato.guardianlauncher.widget.AD_widget;
import com.galtato.guardianlauncher.widget.My_icon;
import com.galtato.guardianlauncher.widget.SimpleDigitalClock_widget;

import com.galtato.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: a fresh process state, and apps installed on the shadow device. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * The app keeps singletons in statics, which outlive one test in Robolectric's class loader;
	 * a test starts as a new process would.
	 */
	public static void resetStatics() throws Exception {
		Field instance = RuiyouPre.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AD_widget.ad_widget = null;
		SimpleDigitalClock_widget.simpleclock_widget = null;
		My_icon.my_icon = null;
		LauncherModel.sBgFolders.clear();
		Launcher.isRefresh = false;
		DeviceProfile fresh = new DeviceProfile();
		Launcher.grid.numColumns = fresh.numColumns;
		Launcher.grid.numRows = fresh.numRows;
		Launcher.grid.iconTextSize = fresh.iconTextSize;
	}

	/** The home screen started by its HOME intent, its servers answered by the stand-in. */
	public static ActivityController<Launcher> startHome() {
		StubServer.start();
		return Robolectric.buildActivity(Launcher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
	}

	/** Runs the main looper until the condition holds: background threads post to it (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** A quick swipe across the view, from (x0,y0) to (x1,y1). */
	public static void fling(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Opens the slide-out menu with the MENU key. */
	public static View openMenu(Launcher launcher) {
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		return launcher.findViewById(R.id.menu_view);
	}

	/** Opens the menu, clicks one of its items and returns the screen that started. */
	public static Intent clickMenuItem(Launcher launcher, int item) {
		openMenu(launcher).findViewById(item).performClick();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Installs an app whose activity is listed in the launcher (MAIN/LAUNCHER). */
	public static ComponentName installApp(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName cn = new ComponentName(packageName, packageName + ".MainActivity");
		ActivityInfo info = pm.addActivityIfNotPresent(cn);
		info.nonLocalizedLabel = label;
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, filter);
		return cn;
	}

	/** The Launcher closed and started again, as after a restart of the home screen. */
	public static Launcher restart(ActivityController<Launcher> home) {
		home.pause().stop().destroy();
		return startHome().get();
	}

	/** The desktop cells (on all pages) that show this label. */
	public static List<TextView> desktopCells(Launcher launcher, String label) {
		List<TextView> cells = new ArrayList<TextView>();
		Workspace workspace = launcher.getWorkspace();
		for (int p = 0; p < workspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				View child = page.getChildAt(i);
				if (child instanceof BubbleTextView && label.contentEquals(((TextView) child).getText())) {
					cells.add((TextView) child);
				}
			}
		}
		return cells;
	}
}
