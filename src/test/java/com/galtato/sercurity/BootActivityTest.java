/*
 * Robolectric test of the boot-receiver screen. It registers two fake receivers for
 * ACTION_BOOT_COMPLETED, disables one of them through the package manager, and checks that each
 * row's toggle mirrors the component's enabled state. Tapping a row without root access gives a
 * toast naming the package and leaves the toggle unchanged.
 */
package com.galtato.sercurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.galtato.guardianlauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {
	private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

	/**
	 * Fills in only the package name, the receiver class name (package plus ".BootReceiver") and
	 * the application's package. The class name must match the ComponentName that the test
	 * disables.
	 */
	private ResolveInfo bootReceiver(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".BootReceiver";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	private boolean isOn(ListView list, int position) {
		// Inflates a fresh row for the position instead of reading a laid-out child, so the check
		// works without layout.
		return ((ToggleButton) list.getAdapter().getView(position, null, list).findViewById(R.id.toggleButton)).isChecked();
	}

	@Test
	public void listsBootReceiversWithTheirStateAndReportsARefusedShell() {
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED),
				Arrays.asList(bootReceiver("a.boot.off"), bootReceiver("a.boot.on")));
		// Only a.boot.off is disabled. a.boot.on keeps its default state, which the screen shows
		// as on.
		pm.setComponentEnabledSetting(new ComponentName("a.boot.off", "a.boot.off.BootReceiver"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		BootActivity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);

		assertEquals(2, list.getAdapter().getCount());
		assertFalse(isOn(list, 0));
		assertTrue(isOn(list, 1));

		// No root on the test machine: the switch keeps its state and the screen says so.
		shadowOf(list).performItemClick(1);
		// The toast joins the word ROOT and the tapped package with a comma.
		assertEquals("ROOT, a.boot.on", ShadowToast.getTextOfLatestToast());
		assertTrue(isOn(list, 1));
	}
}
