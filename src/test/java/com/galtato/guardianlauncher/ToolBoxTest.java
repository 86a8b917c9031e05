/*
 * Tests the tool box screen, Widget_Layout opened from the menu, which puts built-in items and
 * system app widgets on the desktop. Items are found on the workspace by the appWidgetId in their
 * LauncherAppWidgetInfo tag. One test removes the item with id 2000 through its long-press dialog
 * and adds it back from the tool box grid. The other picks a system widget through
 * ACTION_APPWIDGET_PICK and checks that it survives a restart and a cancelled pick.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galtato.guardianlauncher.widget.Widget_Layout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	/** The desktop views of the built-in item, or the system widget, appid. */
	private static int onDesktop(Launcher launcher, int appid) {
		int count = 0;
		Workspace workspace = launcher.getWorkspace();
		for (int p = 0; p < workspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				Object tag = page.getChildAt(i).getTag();
				if (tag instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) tag).appWidgetId == appid) {
					count++;
				}
			}
		}
		return count;
	}

	private static Widget_Layout openToolBox(Launcher launcher) {
		return Robolectric.buildActivity(Widget_Layout.class,
				TestSupport.clickMenuItem(launcher, R.id.tools_layout)).setup().get();
	}

	@Test
	public void toolBoxCellAddsItsItemOnceAndToastsTheSecondTime() throws Exception {
		Launcher launcher = TestSupport.startHome().get();
		View theme = null;
		// Scans pages until the item with id 2000 turns up; the freshly started desktop is
		// expected to hold it.
		for (int p = 0; theme == null; p++) {
			ViewGroup page = (ViewGroup) launcher.getWorkspace().getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				Object tag = page.getChildAt(i).getTag();
				if (tag instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) tag).appWidgetId == 2000) {
					theme = page.getChildAt(i);
				}
			}
		}
		// The long press asks whether to remove the item; the positive button confirms, and the
		// looper run lets the removal finish before counting.
		theme.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, onDesktop(launcher, 2000));

		Widget_Layout tools = openToolBox(launcher);
		((GridView) tools.findViewById(R.id.mywidget_layout)).getChildAt(2).performClick();
		assertTrue(tools.isFinishing());
		assertEquals(1, onDesktop(launcher, 2000));

		((GridView) openToolBox(launcher).findViewById(R.id.mywidget_layout)).getChildAt(2).performClick();
		assertEquals(1, onDesktop(launcher, 2000));
		assertEquals("已经添加过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemWidgetPickedFromTheToolBoxStaysOnTheDesktop() throws Exception {
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
		AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		shadowOf(widgets).addInstalledProvider(provider);
		ActivityController<Launcher> home = TestSupport.startHome();
		Launcher launcher = home.get();

		Widget_Layout tools = openToolBox(launcher);
		tools.findViewById(R.id.enter_sys).performClick();
		assertTrue(tools.isFinishing());
		// enter_sys closes the tool box and has the launcher start the system widget picker for a
		// result.
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		// the system's picker binds the id to the chosen provider and answers with it
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// The shadow binds the id to the provider before the result arrives, as the system picker
		// would, so the launcher can place it.
		shadowOf(widgets).bindAppWidgetId(id, provider.provider);
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(1, onDesktop(launcher, id));

		// The restart destroys the activity and builds a new one, so the widget now has to come
		// from what the launcher saved.
		launcher = TestSupport.restart(home);
		assertEquals(1, onDesktop(launcher, id));

		// Tools_Box starts another pick through the launcher; a cancelled result must leave the
		// existing widget in place.
		Tools_Box box = Robolectric.buildActivity(Tools_Box.class).setup().get();
		box.findViewById(R.id.open_chajian).performClick();
		pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(1, onDesktop(launcher, id));
	}
}
