package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder pages, opened by a tap on a desktop folder. The folders of the first run come from the
 * folder classification: Games (1), Tools (2) and Social (3); Tools holds com.example.calculator and
 * com.example.flashlight.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderDetailViewTest {
	private ActivityController<Launcher> home;
	private ComponentName calculator;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		calculator = TestSupport.installApp("com.example.calculator", "Calculator");
		TestSupport.installApp("com.example.flashlight", "Flashlight");
		home = TestSupport.startHome();
	}

	/** Taps the folder on the desktop; the folder pages are laid out. */
	static FolderDetailView openFolder(Launcher launcher, String title) {
		TestSupport.desktopCells(launcher, title).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FolderDetailView folder = (FolderDetailView) launcher.findViewById(R.id.folderdetail_view);
		assertEquals(View.VISIBLE, folder.getVisibility());
		return folder;
	}

	/** The labels of the app grid, and the app cell showing the label (null if none). */
	static View appCell(FolderDetailView folder, String label, List<String> labels) {
		GridView apps = (GridView) folder.findViewById(R.id.gridview_apps);
		View found = null;
		for (int i = 0; i < apps.getChildCount(); i++) {
			TextView icon = (TextView) apps.getChildAt(i).findViewById(R.id.tv_icon);
			labels.add(icon.getText().toString());
			if (label.contentEquals(icon.getText())) {
				found = icon;
			}
		}
		return found;
	}

	/** Taps the tab at this index (the open page's), then the rename in the popup it shows. */
	static void startRename(FolderDetailView folder, int tab) {
		((NavigationHorizontalScrollView) folder.findViewById(R.id.horizontal_scrollview)).getItemView(tab)
				.performClick();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.findViewById(R.id.tv_rename) != null) {
				window.findViewById(R.id.tv_rename).performClick();
			}
		}
	}

	@Test
	public void tapOnAFolderOpensItsPageAndTapOnAnAppStartsIt() {
		FolderDetailView folder = openFolder(home.get(), "Tools");
		List<String> labels = new ArrayList<String>();
		appCell(folder, "", labels);
		assertEquals(Arrays.asList("Calculator", "Flashlight"), labels);
		// the tab strip turns to the other folders' pages
		NavigationHorizontalScrollView tabs = (NavigationHorizontalScrollView) folder
				.findViewById(R.id.horizontal_scrollview);
		GridView apps = (GridView) folder.findViewById(R.id.gridview_apps);
		tabs.getItemView(0).performClick();
		assertEquals(0, apps.getAdapter().getCount());
		tabs.getItemView(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		appCell(folder, "Calculator", labels).performClick();

		assertEquals(View.GONE, folder.getVisibility());
		assertEquals(calculator, shadowOf(home.get()).getNextStartedActivity().getComponent());
	}

	@Test
	public void renameFromTheTabIsShownOnTheDesktopAndKept() {
		Launcher launcher = home.get();
		FolderDetailView folder = openFolder(launcher, "Tools");
		startRename(folder, 1);
		EditText edit = (EditText) folder.findViewById(R.id.editext_rename);
		assertEquals("Tools", edit.getText().toString());
		// a title left empty keeps the folder's tab, to be renamed from another folder's page
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		launcher.onBackPressed();
		folder = openFolder(launcher, "Social");
		((NavigationHorizontalScrollView) folder.findViewById(R.id.horizontal_scrollview)).getItemView(1).performClick();
		startRename(folder, 1);
		edit.setText("Werkzeug");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		launcher.onBackPressed();

		assertEquals(1, TestSupport.desktopCells(launcher, "Werkzeug").size());
		assertEquals(1, TestSupport.desktopCells(TestSupport.restart(home), "Werkzeug").size());
	}

	@Test
	public void longPressMovesTheAppOutOfTheFolderOntoTheDesktop() {
		Launcher launcher = home.get();
		FolderDetailView folder = openFolder(launcher, "Tools");
		assertEquals(0, TestSupport.desktopCells(launcher, "Flashlight").size());

		appCell(folder, "Flashlight", new ArrayList<String>()).performLongClick();

		assertEquals(View.GONE, folder.getVisibility());
		assertEquals(1, TestSupport.desktopCells(launcher, "Flashlight").size());
		launcher = TestSupport.restart(home);
		assertEquals(1, TestSupport.desktopCells(launcher, "Flashlight").size());
		List<String> labels = new ArrayList<String>();
		appCell(openFolder(launcher, "Tools"), "", labels);
		assertEquals(Arrays.asList("Calculator"), labels);
	}

	/** A folder holding a web link ahead of its apps: a shortcut that names no app. */
	@Test
	public void aLinkInTheFolderIsLeftOutOfItsPages() {
		Launcher launcher = home.get();
		FolderInfo tools = LauncherModel.sBgFolders.get(2L);
		ShortcutInfo link = new ShortcutInfo();
		link.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/"));
		tools.contents.add(0, link);
		List<String> labels = new ArrayList<String>();
		appCell(openFolder(launcher, "Tools"), "", labels);
		assertEquals(Arrays.asList("Calculator", "Flashlight"), labels);

		// the per-folder page: a long-press moves out the app it shows
		AppsFolderView page = new AppsFolderView(launcher, tools);
		page.load();
		GridView apps = (GridView) page.getView().findViewById(R.id.gridview_apps);
		apps.getAdapter().getView(1, null, apps).findViewById(R.id.tv_icon).performLongClick();
		assertEquals(1, TestSupport.desktopCells(launcher, "Flashlight").size());
		assertEquals(2, tools.contents.size());
		assertEquals(calculator, tools.contents.get(1).intent.getComponent());
	}
}
