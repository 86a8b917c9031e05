/*
 * Exercises the launcher's slide-out menu. The MENU key opens it, each item starts its screen or
 * shows a dialog and hides the menu, and a touch on its blank area closes it. A long press on the
 * workspace opens it only over an empty cell. A note saved through Note_Write before the launcher
 * starts lets the menu show the latest note. Started intents are read back from the activity
 * shadow rather than run.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.galtato.app.SetPasswordDialog;
import com.galtato.guardianlauncher.widget.Widget_Layout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	@Test
	public void menuShowsTheLatestNoteAndItsNotesItemOpensNoteRecord() throws Exception {
		// The note is saved before the launcher is built, so the menu can show it when it is first
		// laid out.
		Note_Write write = Robolectric.buildActivity(Note_Write.class).setup().get();
		((EditText) write.findViewById(R.id.note_edit)).setText("call mum");
		write.findViewById(R.id.return_and_save).performClick();
		Launcher launcher = TestSupport.startHome().get();

		Intent started = TestSupport.clickMenuItem(launcher, R.id.layout_note);

		View menu = launcher.findViewById(R.id.menu_view);
		assertEquals("call mum", ((TextView) menu.findViewById(R.id.layout_note_item_1)).getText().toString());
		// Clicking an item also hides the menu again.
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(NoteRecord.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void menuItemsOpenTheirScreensAndATouchOutsideClosesIt() throws Exception {
		Launcher launcher = TestSupport.startHome().get();

		assertEquals(EffectSettingActivity.class.getName(),
				TestSupport.clickMenuItem(launcher, R.id.effect_setting_layout).getComponent().getClassName());
		// The wallpaper item wraps ACTION_SET_WALLPAPER in a chooser, so the inner intent is read
		// from EXTRA_INTENT.
		Intent chooser = TestSupport.clickMenuItem(launcher, R.id.wallpaper_layout);
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals("android.settings.SOUND_SETTINGS", TestSupport.clickMenuItem(launcher, R.id.ring_layout).getAction());
		Intent tools = TestSupport.clickMenuItem(launcher, R.id.tools_layout);
		assertEquals(Widget_Layout.class.getName(), tools.getComponent().getClassName());
		// loadType 0 is checked here; a desktop icon in WidgetsTest opens the same screen with 1.
		assertEquals(0, tools.getIntExtra("loadType", -1));
		Intent share = TestSupport.clickMenuItem(launcher, R.id.share_layout);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(Size_setting.class.getName(),
				TestSupport.clickMenuItem(launcher, R.id.changelayout_layout).getComponent().getClassName());
		assertEquals(Settings.ACTION_SETTINGS, TestSupport.clickMenuItem(launcher, R.id.system_layout).getAction());
		TestSupport.clickMenuItem(launcher, R.id.applock_layout);
		// The app-lock item starts no screen and shows a SetPasswordDialog instead.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);

		ShadowDialog.getLatestDialog().dismiss();
		View menu = TestSupport.openMenu(launcher);
		assertEquals(View.VISIBLE, menu.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (5,5) inside the blank area is enough to close the menu; no UP
		// follows.
		menu.findViewById(R.id.menu_layout_blank).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, menu.getVisibility());
	}

	/**
	 * Holds a touch past the system long-press timeout: DOWN, then the main looper runs for the
	 * timeout plus 100 ms so the posted long-press check fires, then UP at the same point. With a
	 * 500 ms timeout the looper runs 600 ms.
	 */
	private static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void longPressOpensTheMenuOnTheEmptyDesktopOnly() throws Exception {
		Launcher launcher = TestSupport.startHome().get();
		Workspace workspace = launcher.getWorkspace();
		View menu = launcher.findViewById(R.id.menu_view);
		View item = workspace.getPage(0).getChildAt(0);
		// Five pixels inside the first child of page 0 lands on an item, where a long press must
		// not open the menu.
		longPress(workspace, item.getLeft() + 5, item.getTop() + 5);
		assertEquals(View.GONE, menu.getVisibility());

		// A leftward swipe of 280 px moves the workspace to its second page, which the looper run
		// then settles.
		TestSupport.fling(workspace, 300, 200, 20, 210);
		shadowOf(Looper.getMainLooper()).idle();
		Workspace.CellPage page = workspace.getPage(1);
		// The array is indexed [column][row], so its length gives the columns and the inner length
		// the rows; the bottom-right cell must be free.
		boolean[][] occupied = page.occupied();
		int columns = occupied.length;
		int rows = occupied[0].length;
		assertTrue(!occupied[columns - 1][rows - 1]);
		// Aims at the centre of the bottom-right cell; for a page 1000 px wide with 4 columns, x =
		// 1000 * 3.5 / 4 = 875.
		longPress(workspace, page.getWidth() * (columns - 0.5f) / columns, page.getHeight() * (rows - 0.5f) / rows);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
