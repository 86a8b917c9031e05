/*
 * Checks that the home screen builds its desktop and app list from the activities installed on the
 * shadow package manager. Each test clears the app's statics, installs apps through TestSupport
 * and starts the Launcher by its HOME intent. It then inspects either the workspace views or the
 * model's background app list.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() throws Exception {
		// Statics outlive a test in Robolectric's class loader, so without this a model or widget
		// from an earlier test would carry over.
		TestSupport.resetStatics();
	}

	@Test
	public void homeShowsInstalledAppsAndTapStartsOne() {
		ComponentName mail = TestSupport.installApp("org.example.mail", "Mail");
		TestSupport.installApp("org.example.maps", "Maps");
		Launcher launcher = TestSupport.startHome().get();

		assertEquals(1, TestSupport.desktopCells(launcher, "Maps").size());
		TestSupport.desktopCells(launcher, "Mail").get(0).performClick();

		// The shadow records started intents instead of launching them, so the next one after the
		// click is the one the tapped cell sent.
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(mail, started.getComponent());
	}

	@Test
	public void modelLeavesOutActivitiesWithoutLauncherCategory() {
		ComponentName mail = TestSupport.installApp("org.example.mail", "Mail");
		ComponentName settings = new ComponentName("org.example.mail", "org.example.mail.Settings");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(settings);
		// This filter has ACTION_MAIN but no CATEGORY_LAUNCHER, so the model must leave the
		// activity out even though its package also has a listed one.
		pm.addIntentFilterForActivity(settings, new IntentFilter(Intent.ACTION_MAIN));
		Launcher launcher = TestSupport.startHome().get();

		List<ComponentName> listed = new ArrayList<ComponentName>();
		for (AppInfo app : launcher.getModel().mBgAllAppsList.data) {
			listed.add(app.componentName);
		}
		assertTrue(listed.contains(mail));
		assertFalse(listed.contains(settings));
	}
}
