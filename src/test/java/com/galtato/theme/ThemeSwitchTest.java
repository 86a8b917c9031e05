/*
 * Robolectric tests for switching the launcher's theme, both through the theme-changed broadcast
 * and through the installed-themes screen. setUp resets statics through TestSupport, installs the
 * theme package and an ordinary "Mail" app, and starts the home launcher, so each test starts from
 * the default theme with "Mail" on the desktop. The desktop and theme screen are checked through
 * their views, and the theme choice through Launcher's static fields.
 */
package com.galtato.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;
import com.galtato.guardianlauncher.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeSwitchTest {
	private static final String THEME = "com.galtato.theme.theme1";

	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		// Launcher.themepackname and Launcher.KEY_THEME_SP are static, so without a reset a theme
		// applied in one test would still be set in the next.
		TestSupport.resetStatics();
		// The package name is THEME, so applyTheme and the installed-themes screen both refer to
		// this package.
		TestSupport.installApp(THEME, "Blue Sky");
		TestSupport.installApp("org.example.mail", "Mail");
		launcher = TestSupport.startHome().get();
	}

	/** What a theme package sends when it is opened: an explicit broadcast naming itself. */
	private static void applyTheme(String packageName) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, ThemeChangedReceiver.class))
				.putExtra("theme_packagename", packageName));
		// The receiver runs on the main looper, so idling it makes the theme switch finish before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search that returns the first TextView, in child order, whose text equals text.
	 * It returns null when the subtree has none.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int tick(GridView grid, int position) {
		// Builds a fresh row view (convertView is null) and returns the resource id its tick image
		// was created from, for example R.drawable.mathemegou for position 0.
		ImageView tick = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageView2);
		return shadowOf(tick.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void themeBroadcastSwitchesTheThemeAndReloadsTheDesktop() {
		// Captured before the switch, so the test can show that the desktop view was rebuilt
		// rather than reused.
		TextView mail = findText(launcher.findViewById(R.id.workspace), "Mail");

		applyTheme(THEME);

		assertEquals(THEME, Launcher.themepackname);
		assertTrue(Launcher.KEY_THEME_SP);
		// the desktop is drawn anew; the theme has no icon for the app, so it keeps its own
		TextView reloaded = findText(launcher.findViewById(R.id.workspace), "Mail");
		assertNotSame(mail, reloaded);
		// Index 1 of getCompoundDrawables is the top drawable, which holds the app icon the
		// desktop draws.
		assertNotNull(((BitmapDrawable) reloaded.getCompoundDrawables()[1]).getBitmap());
	}

	@Test
	public void installedThemesListTheThemePackagesAndRestoreTheDefault() throws Exception {
		applyTheme(THEME);
		ActivityController<MyloadedThemeActivity> screen = Robolectric.buildActivity(MyloadedThemeActivity.class).setup();
		MyloadedThemeActivity mine = screen.get();
		final GridView grid = (GridView) mine.findViewById(R.id.gv_gridView_themeloaded);
		// The adapter is attached after setup returns, so the test polls for it before reading the
		// list.
		TestSupport.waitUntil(() -> grid.getAdapter() != null);

		// Two entries. The clicks below show that position 0 restores the default theme and
		// position 1 is the installed THEME package.
		assertEquals(2, grid.getAdapter().getCount());
		// coming back to the screen, the shown list stays whole while it is read again
		screen.pause().resume();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(R.drawable.mathemegou, tick(grid, 0));
		assertEquals(R.drawable.mathemegou_1, tick(grid, 1));
		// Clicking the installed theme starts an activity inside that theme's package.
		grid.performItemClick(null, 1, 1);
		assertEquals(THEME, shadowOf(mine).getNextStartedActivity().getComponent().getPackageName());

		grid.performItemClick(null, 0, 0);
		// Confirming the dialog and then idling lets the reset run. The theme name returns to the
		// launcher's own package, the flag is cleared and the screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("com.galtato.guardianlauncher.theme", Launcher.themepackname);
		assertFalse(Launcher.KEY_THEME_SP);
		assertTrue(mine.isFinishing());
	}
}
