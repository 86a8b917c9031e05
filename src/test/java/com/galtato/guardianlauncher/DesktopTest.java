/*
 * Checks the home desktop: removing an item through a long press and a confirming dialog, back and
 * HOME closing overlays in order, the first-run layout, and apps hidden through ApplockDao. Folder
 * and all-apps helpers are borrowed from FolderDetailViewTest and AllAppsViewTest. After every
 * change, TestSupport.restart rebuilds the activity, which shows whether the change was stored or
 * only drawn.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galtato.app.utils.ApplockDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Removing desktop items, back and HOME, the first-run desktop and hidden apps. */
@RunWith(RobolectricTestRunner.class)
public class DesktopTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	@Test
	public void removalFromTheDesktopLastsAfterARestart() {
		TestSupport.installApp("org.example.maps", "Maps");
		ActivityController<Launcher> home = TestSupport.startHome();
		Launcher launcher = home.get();

		// A long press on the Maps cell raises a dialog, and its positive button confirms the
		// removal.
		TestSupport.desktopCells(launcher, "Maps").get(0).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the removal work that the confirmation posted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, TestSupport.desktopCells(launcher, "Maps").size());
		// After the restart Maps is still gone, which shows the removal was stored and not only
		// dropped from the views.
		assertEquals(0, TestSupport.desktopCells(TestSupport.restart(home), "Maps").size());
	}

	@Test
	public void backClosesTheTopOverlayAndNeverTheHomeScreen() {
		TestSupport.installApp("com.example.calculator", "Calculator");
		ActivityController<Launcher> home = TestSupport.startHome();
		Launcher launcher = home.get();
		View allApps = AllAppsViewTest.openAllApps(launcher);
		// Back closes only the topmost layer each time: all apps first, then the rename editor,
		// then the folder. A third back leaves the home activity running.
		launcher.onBackPressed();
		assertEquals(View.GONE, allApps.getVisibility());

		FolderDetailView folder = FolderDetailViewTest.openFolder(launcher, "Tools");
		FolderDetailViewTest.startRename(folder, 1);
		assertTrue(folder.isEditting);
		launcher.onBackPressed();
		assertFalse(folder.isEditting);
		assertEquals(View.VISIBLE, folder.getVisibility());
		launcher.onBackPressed();
		assertEquals(View.GONE, folder.getVisibility());
		launcher.onBackPressed();
		assertFalse(launcher.isFinishing());

		AllAppsViewTest.openAllApps(launcher);
		// A new MAIN intent with the HOME category, as a HOME press delivers to a running
		// launcher, must also close all apps.
		home.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		assertEquals(View.GONE, allApps.getVisibility());
	}

	@Test
	public void firstRunLaysOutFoldersBuiltInItemsAndAppsInFreeCells() {
		TestSupport.installApp("com.example.calculator", "Calculator");
		TestSupport.installApp("org.example.maps", "Maps");
		ActivityController<Launcher> home = TestSupport.startHome();
		Launcher launcher = home.get();

		// Each of the three folders and the Maps app must appear exactly once on a fresh desktop.
		for (String title : new String[] { "Games", "Tools", "Social", "Maps" }) {
			assertEquals(title, 1, TestSupport.desktopCells(launcher, title).size());
		}
		// the calculator is in the Tools folder, not on the desktop
		assertEquals(0, TestSupport.desktopCells(launcher, "Calculator").size());
		List<Integer> widgets = new ArrayList<Integer>();
		List<String> cells = new ArrayList<String>();
		Workspace workspace = launcher.getWorkspace();
		// Walks every child of every page and claims each cell its span covers, as a page:x,y key.
		// A key seen twice fails with that key. For example, a 2 by 2 item at cellX 1 and cellY 0
		// on page 0 claims 0:1,0, 0:1,1, 0:2,0 and 0:2,1.
		for (int p = 0; p < workspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				ItemInfo item = (ItemInfo) page.getChildAt(i).getTag();
				if (item instanceof LauncherAppWidgetInfo) {
					widgets.add(((LauncherAppWidgetInfo) item).appWidgetId);
				}
				for (int x = item.cellX; x < item.cellX + item.spanX; x++) {
					for (int y = item.cellY; y < item.cellY + item.spanY; y++) {
						String cell = p + ":" + x + "," + y;
						assertFalse(cell, cells.contains(cell));
						cells.add(cell);
					}
				}
			}
		}
		// All four listed widget ids must be among the widgets placed. Any others may be present
		// as well.
		assertTrue(widgets.containsAll(Arrays.asList(1000, 1001, 2000, 2005)));

		// Size_setting asks for the default desktop again
		TestSupport.desktopCells(launcher, "Maps").get(0).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Setting EMPTY_DATABASE_CREATED to true and restarting brings Maps back after it was
		// removed, so the flag makes the launcher lay out the default desktop again. commit()
		// writes the value before the restart reads it.
		launcher.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
				.putBoolean("EMPTY_DATABASE_CREATED", true).commit();
		assertEquals(1, TestSupport.desktopCells(TestSupport.restart(home), "Maps").size());
	}

	@Test
	public void appsHiddenInTheSceneAreLeftOutOfDesktopListAndFolders() {
		TestSupport.installApp("com.example.calculator", "Calculator");
		TestSupport.installApp("com.example.flashlight", "Flashlight");
		TestSupport.installApp("org.example.maps", "Maps");
		TestSupport.installApp("org.example.mail", "Mail");
		ActivityController<Launcher> home = TestSupport.startHome();
		// The two packages are hidden through the DAO on the running activity, and the restart
		// makes the launcher load the desktop again with them hidden.
		ApplockDao dao = new ApplockDao(home.get());
		dao.addapphide("org.example.maps");
		dao.addapphide("com.example.calculator");
		Launcher launcher = TestSupport.restart(home);

		assertEquals(0, TestSupport.desktopCells(launcher, "Maps").size());
		assertEquals(1, TestSupport.desktopCells(launcher, "Mail").size());
		AllAppsView all = AllAppsViewTest.openAllApps(launcher);
		assertNull(AllAppsViewTest.slot(all, "Maps"));
		// Back closes all apps first, so the folder opens from the desktop.
		launcher.onBackPressed();
		FolderDetailView folder = FolderDetailViewTest.openFolder(launcher, "Tools");
		List<String> labels = new ArrayList<String>();
		// a long press moves the app that was pressed, not the hidden one before it
		FolderDetailViewTest.appCell(folder, "Flashlight", labels).performLongClick();
		assertEquals(Arrays.asList("Flashlight"), labels);
		assertEquals(1, TestSupport.desktopCells(launcher, "Flashlight").size());
		// Tools is folder id 2. After Flashlight moves out, the hidden calculator is still its
		// single entry in the model, even though the folder page does not show it.
		assertEquals(1, LauncherModel.sBgFolders.get(2L).contents.size());
		assertEquals("Calculator", LauncherModel.sBgFolders.get(2L).contents.get(0).title.toString());
	}
}
