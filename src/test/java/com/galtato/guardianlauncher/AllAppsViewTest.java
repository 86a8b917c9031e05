/*
 * Robolectric tests of the all-apps list opened from the dock's first button: search, the letter
 * headers and side bar index, lock handling and long-press shortcuts. Each test resets statics,
 * installs its own apps through TestSupport and then starts home. The helpers find an app's slot
 * by scanning rows of four slots and read the header letters that the side bar indexes.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galtato.app.LoginDialog;
import com.galtato.app.utils.ApplockDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The all-apps list, opened from the dock's all-apps button. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsViewTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	/** Taps the all-apps button of the dock; the list is laid out. */
	static AllAppsView openAllApps(Launcher launcher) {
		((ViewGroup) launcher.findViewById(R.id.hotseat)).getChildAt(0).performClick();
		// Idling lets the click's posted work build and lay out the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AllAppsView all = (AllAppsView) launcher.findViewById(R.id.all_apps_view);
		assertEquals(View.VISIBLE, all.getVisibility());
		return all;
	}

	/** The slot of the list that shows this label. */
	static View slot(AllAppsView all, String label) {
		LinearLayout rows = (LinearLayout) all.findViewById(R.id.linearlayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int k = 0; k < 4; k++) {
				// Relies on slot k's ids following slot 1's in steps of 3: slot 3 of a row uses
				// linearlayout1 + 6 and label1 + 6.
				View slot = rows.getChildAt(i).findViewById(R.id.linearlayout1 + k * 3);
				TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.label1 + k * 3);
				// Invisible slots are skipped even if their label still holds text.
				if (slot.getVisibility() == View.VISIBLE && label.contentEquals(text.getText())) {
					return slot;
				}
			}
		}
		return null;
	}

	@Test
	public void searchShowsTheMatchingApps() {
		TestSupport.installApp("org.example.mail", "Mail");
		TestSupport.installApp("org.example.maps", "Maps");
		TestSupport.installApp("org.example.notes", "Notes");
		AllAppsView all = openAllApps(TestSupport.startHome().get());

		((EditText) all.findViewById(R.id.search_your_apps)).setText("MA");

		// "MA" matches Mail and Maps despite the differing case, but not Notes.
		assertEquals(View.VISIBLE, all.findViewById(R.id.all_apps_search).getVisibility());
		ListAdapter results = ((GridView) all.findViewById(R.id.searchapps)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			titles.add(((AppInfo) results.getItem(i)).title.toString());
		}
		// Sorted so the assertion does not depend on the adapter's order.
		Collections.sort(titles);
		assertEquals(Arrays.asList("Mail", "Maps"), titles);
	}

	@Test
	public void letterIndexScrollsToTheRowsOfThatLetter() {
		TestSupport.installApp("org.example.weixin", "微信");
		// Apps after W give the list rows below W's, so it can scroll W's row to the top.
		for (String label : new String[] { "Banana", "Xylophone", "Yak", "Zoo 1", "Zoo 2", "Zoo 3", "Zoo 4",
				"Zoo 5", "Zoo 6", "Zoo 7", "Zoo 8" }) {
			TestSupport.installApp("org.example." + label.replace(" ", "").toLowerCase(), label);
		}
		AllAppsView all = openAllApps(TestSupport.startHome().get());
		List<String> letters = letters(all);
		List<String> sorted = new ArrayList<String>(letters);
		Collections.sort(sorted);
		// The header letters come out in sorted order.
		assertEquals(sorted, letters);
		// the Chinese label is filed under the initial of its pinyin
		View rowW = (View) slot(all, "微信").getParent();
		assertEquals("W", ((TextView) rowW.findViewById(R.id.numner)).getText().toString());

		SideBar sideBar = (SideBar) all.findViewById(R.id.sidrbar);
		// The side bar splits its height evenly among the letters and y is the middle of W's band:
		// W at index 1 of 5 letters on a 500 px bar gives y = 1.5 * 500 / 5 = 150.
		float y = (letters.indexOf("W") + 0.5f) * sideBar.getHeight() / letters.size();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 10, y, 0));

		// A top above 0 makes the scroll check meaningful rather than both values being 0.
		assertTrue(rowW.getTop() > 0);
		assertEquals(rowW.getTop(), all.findViewById(R.id.scrollview).getScrollY());
	}

	/** The letters of the list's row headers, top to bottom: the side bar's index. */
	static List<String> letters(AllAppsView all) {
		LinearLayout rows = (LinearLayout) all.findViewById(R.id.linearlayout);
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Only a row that starts a letter shows its header, so each letter is listed once.
			if (rows.getChildAt(i).findViewById(R.id.numberlayout).getVisibility() == View.VISIBLE) {
				letters.add(((TextView) rows.getChildAt(i).findViewById(R.id.numner)).getText().toString());
			}
		}
		return letters;
	}

	/** Touches the side bar at index i of count letters (DOWN, or UP when up). */
	private static void touch(SideBar sideBar, int i, int count, boolean up) {
		long t = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, up ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, 10,
				(i + 0.5f) * sideBar.getHeight() / count, 0));
	}

	@Test
	public void digitTitlesFillRowsOfFourAndEachLetterKeepsItsRowAndHighlight() {
		List<String> digits = new ArrayList<String>();
		// Twenty titles, "10 app" to "29 app", fill five rows of four, and each must land in a
		// visible slot.
		for (int i = 10; i < 30; i++) {
			digits.add(i + " app");
			TestSupport.installApp("org.example.d" + i, i + " app");
		}
		TestSupport.installApp("org.example.zoo", "Zoo");
		AllAppsView all = openAllApps(TestSupport.startHome().get());
		for (String label : digits) {
			assertTrue(label, slot(all, label) != null);
		}

		SideBar sideBar = (SideBar) all.findViewById(R.id.sidrbar);
		List<String> letters = letters(all);
		int z = letters.indexOf("Z");
		// Digit titles sit under "#", the header right after Z.
		assertEquals(z, letters.indexOf("#") - 1);
		View rowZ = (View) slot(all, "Zoo").getParent();
		touch(sideBar, z, letters.size(), false);
		assertTrue(rowZ.getTop() > 0);
		assertEquals(rowZ.getTop(), all.findViewById(R.id.scrollview).getScrollY());

		// released and touched again, the letter is lit again
		touch(sideBar, z, letters.size(), true);
		touch(sideBar, z, letters.size(), false);
		final List<Integer> colours = new ArrayList<Integer>();
		// The canvas records the paint colour of each drawText call; with one call per letter in
		// index order, entry z is the colour of Z.
		sideBar.draw(new Canvas(Bitmap.createBitmap(sideBar.getWidth(), sideBar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		// After release and a new touch, Z is drawn white again.
		assertEquals(Color.WHITE, (int) colours.get(z));
	}

	@Test
	public void lockedAppShowsTheLoginDialogInsteadOfStarting() {
		ComponentName mail = TestSupport.installApp("org.example.mail", "Mail");
		TestSupport.installApp("org.example.maps", "Maps");
		Launcher launcher = TestSupport.startHome().get();
		// The lock is added after home starts, yet the tap below already sees it.
		new ApplockDao(launcher).addapplock("org.example.maps");
		AllAppsView all = openAllApps(launcher);

		slot(all, "Mail").performClick();
		assertEquals(mail, shadowOf(launcher).getNextStartedActivity().getComponent());

		slot(all, "Maps").performClick();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void longPressPutsAShortcutOnTheDesktopThatStays() {
		TestSupport.installApp("org.example.maps", "Maps");
		ActivityController<Launcher> home = TestSupport.startHome();
		Launcher launcher = home.get();
		// The installed app already has one desktop cell.
		assertEquals(1, TestSupport.desktopCells(launcher, "Maps").size());
		AllAppsView all = openAllApps(launcher);

		slot(all, "Maps").performLongClick();

		// The long press closes the list and adds a second Maps cell, which a restarted home still
		// shows.
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(2, TestSupport.desktopCells(launcher, "Maps").size());
		assertEquals(2, TestSupport.desktopCells(TestSupport.restart(home), "Maps").size());
	}
}
