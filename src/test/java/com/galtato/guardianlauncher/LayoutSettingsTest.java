/*
 * Drives the Size_setting screen opened from the launcher menu and checks that the chosen grid,
 * text size and label colour reach the desktop once it resumes. choose() builds the settings
 * activity from the intent the menu click produced and pauses the desktop. It then picks one radio
 * button in a row's dialog, submits and resumes the desktop. The tests then read cell positions,
 * widths and label styles off the workspace pages.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LayoutSettingsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	/** Menu → Layout, one row of Size_setting, one choice in its dialog, then back on the desktop. */
	private static void choose(ActivityController<Launcher> home, int row, int choice) {
		Size_setting settings = Robolectric.buildActivity(Size_setting.class,
				TestSupport.clickMenuItem(home.get(), R.id.changelayout_layout)).setup().get();
		// The desktop is paused while settings is in front, as Android would do, so that the later
		// resume is what brings the change in.
		home.pause();
		settings.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(choice)).setChecked(true);
		dialog.findViewById(R.id.submit).performClick();
		assertTrue(settings.isFinishing());
		home.resume();
		// Runs the work posted during resume, so the relayout has happened before the caller
		// measures cells.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changedGridIsAppliedWhenTheDesktopResumes() throws Exception {
		ActivityController<Launcher> home = TestSupport.startHome();
		choose(home, R.id.layout, R.id.layout_fivefive);

		ViewGroup page = (ViewGroup) home.get().getWorkspace().getChildAt(0);
		int lastColumn = 0;
		for (int i = 0; i < page.getChildCount(); i++) {
			View cell = page.getChildAt(i);
			ItemInfo info = (ItemInfo) cell.getTag();
			lastColumn = Math.max(lastColumn, info.cellX);
			// Only single-cell items are measured, since a wider item spans several columns; with
			// five columns a page 1000 px wide gives cells 200 px wide.
			if (info.spanX == 1) {
				assertEquals(page.getWidth() / 5, cell.getWidth());
			}
		}
		// Columns are numbered from 0, so on a five-column grid the rightmost occupied cell has
		// cellX 4.
		assertEquals(4, lastColumn);
	}

	@Test
	public void changedTextSizeAndColourAreAppliedToTheLabels() throws Exception {
		TestSupport.installApp("org.example.mail", "Mail");
		ActivityController<Launcher> home = TestSupport.startHome();
		choose(home, R.id.font, R.id.big);
		choose(home, R.id.font_color, R.id.font_color_three);

		TextView mail = null;
		Workspace workspace = home.get().getWorkspace();
		for (int p = 0; p < workspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				if (page.getChildAt(i) instanceof BubbleTextView
						&& "Mail".contentEquals(((TextView) page.getChildAt(i)).getText())) {
					mail = (TextView) page.getChildAt(i);
				}
			}
		}
		// The big size is expected as 14 dp converted by the display density; at density 1.5 that
		// is 21 px, compared with a 0.01 tolerance.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				mail.getResources().getDisplayMetrics()), mail.getTextSize(), 0.01f);
		assertEquals(mail.getResources().getColor(R.color.red), mail.getCurrentTextColor());
	}
}
