package com.galtato.guardianlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.ad.RuiyouPre;
import com.galtato.guardianlauncher.widget.AD_widget;
import com.galtato.guardianlauncher.widget.My_icon;
import com.galtato.guardianlauncher.widget.SimpleDigitalClock_widget;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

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
}
