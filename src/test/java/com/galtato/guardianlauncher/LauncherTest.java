package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtato.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		StubServer.start();
	}

	private static Launcher startHome() {
		return Robolectric.buildActivity(Launcher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
	}

	private static List<TextView> desktopCells(Launcher launcher) {
		List<TextView> cells = new ArrayList<TextView>();
		Workspace workspace = launcher.getWorkspace();
		for (int p = 0; p < workspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				View child = page.getChildAt(i);
				if (child instanceof BubbleTextView) {
					cells.add((TextView) child);
				}
			}
		}
		return cells;
	}

	private static TextView cellLabelled(Launcher launcher, String label) {
		for (TextView cell : desktopCells(launcher)) {
			if (label.contentEquals(cell.getText())) {
				return cell;
			}
		}
		return null;
	}

	@Test
	public void homeShowsInstalledAppsAndTapStartsOne() {
		ComponentName mail = TestSupport.installApp("org.example.mail", "Mail");
		TestSupport.installApp("org.example.maps", "Maps");
		Launcher launcher = startHome();

		assertTrue(cellLabelled(launcher, "Maps") != null);
		TextView mailCell = cellLabelled(launcher, "Mail");
		mailCell.performClick();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(mail, started.getComponent());
	}

	@Test
	public void modelLeavesOutActivitiesWithoutLauncherCategory() {
		ComponentName mail = TestSupport.installApp("org.example.mail", "Mail");
		ComponentName settings = new ComponentName("org.example.mail", "org.example.mail.Settings");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(settings);
		pm.addIntentFilterForActivity(settings, new IntentFilter(Intent.ACTION_MAIN));
		Launcher launcher = startHome();

		List<ComponentName> listed = new ArrayList<ComponentName>();
		for (AppInfo app : launcher.getModel().mBgAllAppsList.data) {
			listed.add(app.componentName);
		}
		assertTrue(listed.contains(mail));
		assertFalse(listed.contains(settings));
	}
}
