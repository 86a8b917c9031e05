/*
 * Robolectric tests of the launcher's app lock, app hiding, scenes and theme picker, driven
 * through the real views. Every test starts from reset statics, one installed app labelled Mail
 * and a running home Launcher. Patterns are drawn as touch events on the pattern view, and results
 * are read back from the "password" entry of the com.galtato.app preferences, from the ApplockDao
 * and AppsceneDaoTwohe tables, and from the next activity the shadows recorded. Background loads
 * are waited for by idling the main looper, and picker rows are built on demand from their
 * adapters.
 */
package com.galtato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.app.utils.ApplockDao;
import com.galtato.app.utils.AppsceneDaoTwohe;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;
import com.galtato.guardianlauncher.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	/**
	 * Kept so tests can pause and resume the home, or restart it.
	 */
	private ActivityController<Launcher> home;
	private Launcher launcher;
	private ComponentName mail;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		// Mail is the app the tests look for in pickers, the all-apps list and the desktop; its
		// component is what a successful launch must start.
		mail = TestSupport.installApp("org.example.mail", "Mail");
		home = TestSupport.startHome();
		launcher = home.get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so posted layout and loading work is done
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the dots (0..8, row by row) on the pattern view and lifts the finger. */
	private static void draw(Dialog dialog, int... dots) {
		// The touch positions below are computed from the laid-out size of the view, so pending
		// layout runs first.
		idle();
		View v = dialog.findViewById(R.id.mLocusPassWordView);
		// c is the side of one cell of a 3x3 grid fitting the shorter side, and ox, oy centre that
		// grid; a 600x900 view gives c = 200, ox = 0, oy = 150.
		float c = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float ox = (v.getWidth() - 3 * c) / 2, oy = (v.getHeight() - 3 * c) / 2;
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < dots.length; k++) {
			// Dot d lies at column d % 3 and row d / 3, at the centre of its cell: dot 5 gives x =
			// ox + 2.5c, y = oy + 1.5c. The first dot is a DOWN, the rest are MOVEs with no points
			// between them.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					ox + c * (dots[k] % 3 + 0.5f), oy + c * (dots[k] / 3 + 0.5f), 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String hint(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.login_toast)).getText().toString();
	}

	private static String storedPassword(Context context) {
		// Reads "" when no pattern has been stored.
		return context.getSharedPreferences("com.galtato.app", Context.MODE_PRIVATE).getString("password", "");
	}

	/** The menu's App lock entry: the set-pattern dialog first, the login dialog once one is stored. */
	private Dialog openMenuAppLock() {
		launcher.findViewById(R.id.applock_layout).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private <T extends Activity> T startNext(Activity from, Class<T> cls) {
		// The intent the source activity last started is checked and then reused, so its extras
		// such as "mode" reach the new activity.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	private static GridView loadedGrid(Activity activity, int gridId) throws Exception {
		GridView grid = (GridView) activity.findViewById(gridId);
		// Polls up to 500 rounds of a 10 ms sleep plus a looper idle, about five seconds, for the
		// adapter a load sets; the grid is returned whether or not it arrived.
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return grid;
	}

	/** The row of the picker grid that shows the label, as the adapter makes it. */
	private static View pickerRow(Activity picker, int gridId, String label) throws Exception {
		GridView grid = loadedGrid(picker, gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convert view, so its listener and tick image follow
			// the adapter's current state, not what is on screen.
			View row = grid.getAdapter().getView(i, null, grid);
			if (label.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(label + " not in the picker");
	}

	private static void tapPickerRow(Activity picker, int gridId, String label) throws Exception {
		pickerRow(picker, gridId, label).performClick();
	}

	/** The clickable cell that shows the label in the view tree, or null. */
	private static View cellShowing(View root, String label) {
		// A view that is not visible ends the search of its whole subtree.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			View v = root;
			// From the matching text, climb to the nearest view, the text included, that has a
			// click listener; that is the cell a user taps. If none has one, null is returned and
			// the search goes on in later siblings.
			while (v != null && !v.hasOnClickListeners()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			return v;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = cellShowing(((ViewGroup) root).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private View allAppsCell(String label) {
		launcher.onClickAllAppsButton(null);
		idle();
		return cellShowing(launcher.findViewById(R.id.all_apps_view), label);
	}

	private void storePattern(String pattern) {
		// commit() writes synchronously, so the dialogs read the pattern at once.
		launcher.getSharedPreferences("com.galtato.app", Context.MODE_PRIVATE).edit().putString("password", pattern).commit();
	}

	@Test
	public void setPatternFromMenuThenOpensScenes() {
		Dialog set = openMenuAppLock();
		assertTrue(set instanceof SetPasswordDialog);
		draw(set, 0, 1, 2, 5);
		set.findViewById(R.id.tvSave).performClick();
		// The first valid drawing is not stored; the dialog asks for it again.
		assertEquals(launcher.getString(R.string.setloginpasswordag), hint(set));
		draw(set, 0, 1, 2, 5);
		set.findViewById(R.id.tvSave).performClick();

		// The matching second drawing is stored as comma-joined dot indices, closes the dialog and
		// starts the scene settings.
		assertEquals("0,1,2,5", storedPassword(launcher));
		assertFalse(set.isShowing());
		assertEquals(ScenemodeSetActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setPatternRefusesShortAndDifferingDrawingsAndWrongOldPattern() {
		Dialog set = openMenuAppLock();
		// A two-dot drawing is refused on finger lift, and Save keeps the same hint.
		draw(set, 0, 1);
		assertEquals(launcher.getString(R.string.loginpasswordduan), hint(set));
		set.findViewById(R.id.tvSave).performClick();
		assertEquals(launcher.getString(R.string.loginpasswordduan), hint(set));

		draw(set, 0, 1, 2, 5);
		set.findViewById(R.id.tvSave).performClick();
		// the confirm step needs a drawing of its own
		set.findViewById(R.id.tvSave).performClick();
		assertEquals(launcher.getString(R.string.loginpasswordduan), hint(set));
		assertEquals("", storedPassword(launcher));
		draw(set, 0, 3, 6, 7);
		set.findViewById(R.id.tvSave).performClick();
		// A confirm drawing that differs from the first is refused with this hint and the dialog
		// stays open.
		assertEquals(launcher.getString(R.string.setloginpasswordseccag), hint(set));
		assertEquals("", storedPassword(launcher));
		assertTrue(set.isShowing());

		// changing a stored pattern asks for the old one first
		storePattern("0,4,8,7");
		Dialog change = new SetPasswordDialog(launcher, R.style.Theme);
		change.show();
		draw(change, 2, 4, 6, 7);
		// The old pattern is checked on finger lift, without Save; a wrong one keeps the dialog at
		// this step.
		assertEquals(launcher.getString(R.string.loginpassworderrorforset), hint(change));
		draw(change, 0, 4, 8, 7);
		// After the right old pattern, the new one takes the same draw, save, draw, save steps.
		assertEquals(launcher.getString(R.string.loginpasswordseccfornew), hint(change));
		draw(change, 6, 7, 8, 5);
		change.findViewById(R.id.tvSave).performClick();
		draw(change, 6, 7, 8, 5);
		change.findViewById(R.id.tvSave).performClick();
		assertEquals("6,7,8,5", storedPassword(launcher));
	}

	@Test
	public void passwordGateOpensTargetOnlyForTheRightPattern() {
		storePattern("0,1,2,4,6");
		Dialog login = openMenuAppLock();
		assertTrue(login instanceof LoginDialog);
		draw(login, 0, 3, 6, 7);
		// A wrong pattern shows the error and starts nothing; back_textView2 closes the dialog.
		assertEquals(launcher.getString(R.string.loginpassworderror), hint(login));
		assertTrue(login.isShowing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		login.findViewById(R.id.back_textView2).performClick();
		assertFalse(login.isShowing());

		login = openMenuAppLock();
		draw(login, 0, 2, 4, 6); // passes over 1
		// Only the centres of 0, 2, 4 and 6 were dispatched, yet the stored 0,1,2,4,6 matches, so
		// the view adds dot 1 that the move from 0 to 2 crosses; the match closes the dialog and
		// starts the scene settings.
		assertFalse(login.isShowing());
		assertEquals(ScenemodeSetActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockedAppTapShowsLoginDialogAndTheRightPatternStartsIt() throws Exception {
		storePattern("0,1,2,5");
		ApplockActivity picker = start(ApplockActivity.class, new Intent());
		tapPickerRow(picker, R.id.gv_gridView_lock, "Mail");
		picker.findViewById(R.id.textView_ok).performClick();
		assertTrue(picker.isFinishing());

		// The locked app opens the login dialog, labelled with its name, instead of starting.
		allAppsCell("Mail").performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog);
		assertEquals("Mail", ((TextView) login.findViewById(R.id.icon_textView3)).getText().toString());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		draw(login, 0, 1, 2, 5);
		assertEquals(mail, shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void lockPickersStoreEachTickInTheirOwnTable() throws Exception {
		ApplockActivity picker = start(ApplockActivity.class, new Intent());
		tapPickerRow(picker, R.id.gv_gridView_lock, "Mail");
		// Each tap toggles the lock at once, without OK: locked first, then unlocked again.
		assertTrue(new ApplockDao(launcher).findapplock("org.example.mail"));
		tapPickerRow(picker, R.id.gv_gridView_lock, "Mail");
		assertFalse(new ApplockDao(launcher).findapplock("org.example.mail"));

		AllApplockActivity scene = start(AllApplockActivity.class, new Intent().putExtra("mode", "modetwohe"));
		tapPickerRow(scene, R.id.gv_gridView_lock, "Mail");
		// With mode "modetwohe" the tick goes to AppsceneDaoTwohe only; ApplockDao stays
		// unchanged.
		assertTrue(new AppsceneDaoTwohe(launcher).findapplock("org.example.mail"));
		assertFalse(new ApplockDao(launcher).findapplock("org.example.mail"));
		// Cancel unlocks the apps it shows ticked
		scene = start(AllApplockActivity.class, new Intent().putExtra("mode", "modetwohe"));
		// Mail opens ticked from that table; the two taps turn it off and on again, leaving Cancel
		// to remove the entry.
		tapPickerRow(scene, R.id.gv_gridView_lock, "Mail");
		tapPickerRow(scene, R.id.gv_gridView_lock, "Mail");
		scene.findViewById(R.id.textView_cancle).performClick();
		assertFalse(new AppsceneDaoTwohe(launcher).findapplock("org.example.mail"));
	}

	@Test
	public void scenePickersCancelledBeforeTheirListLoadsJustClose() {
		Intent intent = new Intent().putExtra("mode", "modetwohe");
		// create() alone leaves the pickers before start and resume, so they are cancelled before
		// their list has loaded.
		Activity lock = Robolectric.buildActivity(AllApplockActivity.class, intent).create().get();
		lock.findViewById(R.id.textView_cancle).performClick();
		assertTrue(lock.isFinishing());
		Activity hide = Robolectric.buildActivity(AllApphideActivity.class, intent).create().get();
		hide.findViewById(R.id.textView_cancle).performClick();
		assertTrue(hide.isFinishing());
	}

	@Test
	public void hiddenAppLeavesTheAllAppsListAndComesBack() throws Exception {
		// as a folder starts it: no "mode" extra
		ApphideActivity picker = start(ApphideActivity.class, new Intent());
		tapPickerRow(picker, R.id.gv_gridView_hide, "Mail");
		picker.findViewById(R.id.textView_ok).performClick();
		assertNull(allAppsCell("Mail"));

		// The same pass again shows Mail, so each tap toggles its hidden state.
		picker = start(ApphideActivity.class, new Intent());
		tapPickerRow(picker, R.id.gv_gridView_hide, "Mail");
		picker.findViewById(R.id.textView_ok).performClick();
		assertTrue(allAppsCell("Mail") != null);

		// the scene's hide picker ticks the apps hidden in that scene
		AllApphideActivity scene = start(AllApphideActivity.class, new Intent().putExtra("mode", "modetwohe"));
		tapPickerRow(scene, R.id.gv_gridView_hide, "Mail");
		assertTrue(new AppsceneDaoTwohe(launcher).findapphide("org.example.mail"));
		// The rebuilt row shows the tick, checked through the resource the drawable was created
		// from.
		ImageView tick = (ImageView) pickerRow(scene, R.id.gv_gridView_hide, "Mail").findViewById(R.id.imageView2);
		assertEquals(R.drawable.mathemegou_1, shadowOf(tick.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void turningASceneOnMakesItsLockTableTheOneRead() throws Exception {
		storePattern("0,1,2,5");
		AllApplockActivity lock = start(AllApplockActivity.class, new Intent().putExtra("mode", "modetwohe"));
		tapPickerRow(lock, R.id.gv_gridView_lock, "Mail");
		lock.findViewById(R.id.textView_ok).performClick();
		allAppsCell("Mail").performClick();
		// The scene table does not gate Mail while the default desktop is active.
		assertEquals(mail, shadowOf(launcher).getNextStartedActivity().getComponent());

		ScenemodeSetActivity scenes = start(ScenemodeSetActivity.class, new Intent());
		// modetwohe starts the scene screen, and textView_sceneset turns that scene on.
		scenes.findViewById(R.id.modetwohe).performClick();
		SceneAllappActivity scene = startNext(scenes, SceneAllappActivity.class);
		scene.findViewById(R.id.textView_sceneset).performClick();
		allAppsCell("Mail").performClick();
		// With the scene on, its table is read and Mail is gated by the login dialog.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

		// back to the default desktop: the normal table applies again
		scenes.findViewById(R.id.ll_LinearLayout_def).performClick();
		allAppsCell("Mail").performClick();
		assertEquals(mail, shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void sceneSwitchShowsTheLoadingDialogAndTheSceneHideListReachesTheDesktop() throws Exception {
		SceneAllappActivity scene = start(SceneAllappActivity.class, new Intent().putExtra("mode", "modetwohe"));
		scene.findViewById(R.id.textView_sceneset).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog stays up until the queued switch work runs on idle.
		assertTrue(loading.isShowing());
		assertEquals(launcher.getString(R.string.scene_loading), ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
		idle();
		assertFalse(loading.isShowing());
		assertEquals(1, TestSupport.desktopCells(launcher, "Mail").size());

		AllApphideActivity hide = start(AllApphideActivity.class, new Intent().putExtra("mode", "modetwohe"));
		tapPickerRow(hide, R.id.gv_gridView_hide, "Mail");
		hide.findViewById(R.id.textView_ok).performClick();
		start(AllApplockActivity.class, new Intent().putExtra("mode", "modetwohe")).findViewById(R.id.imageView1_back).performClick();
		// The home pauses and resumes, after which the scene's hide list removes Mail's desktop
		// cell.
		home.pause().resume();
		idle();
		assertTrue(TestSupport.desktopCells(launcher, "Mail").isEmpty());
	}

	@Test
	public void wallpaperSwitchOpensThePickerOnTheUsersPhotos() {
		SceneAllappActivity scene = start(SceneAllappActivity.class, new Intent().putExtra("mode", "modetwohe"));
		scene.findViewById(R.id.textView_sceneset).performClick();
		scene.findViewById(R.id.textView_allwallpaper).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(scene).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void sceneThemePickedAppliesWhileTheSceneIsActive() throws Exception {
		PackageInfo theme = new PackageInfo();
		theme.packageName = "com.galtato.theme.theme1";
		// The package exists only in the shadow package manager; the picker then lists 2 entries,
		// where the last test, with none installed, sees 1.
		shadowOf(launcher.getPackageManager()).installPackage(theme);
		SceneAllappActivity scene = start(SceneAllappActivity.class, new Intent().putExtra("mode", "modetwohe"));
		scene.findViewById(R.id.textView_sceneset).performClick();

		scene.findViewById(R.id.textView_alltheme).performClick();
		AppthemeActivity picker = startNext(scene, AppthemeActivity.class);
		GridView grid = loadedGrid(picker, R.id.gv_gridView_themeloaded);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking entry 1, the installed theme, stores its name in the preferences file and key
		// both called launcher_package_name_theme3.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		assertEquals("com.galtato.theme.theme1", launcher.getSharedPreferences("launcher_package_name_theme3",
				Context.MODE_PRIVATE).getString("launcher_package_name_theme3", null));
		picker.findViewById(R.id.imageView1_back).performClick();

		home.pause().resume();
		idle();
		// The static theme name is checked after the home has resumed with the scene active.
		assertEquals("com.galtato.theme.theme1", Launcher.themepackname);
	}

	@Test
	public void themePickerKeepsItsListWhileItReloadsOnResume() throws Exception {
		ActivityController<AppthemeActivity> picker = Robolectric.buildActivity(AppthemeActivity.class,
				new Intent().putExtra("mode", "modetwohe")).setup();
		// The grid was fetched before the pause and resume; reading its count right after resume,
		// without waiting, checks that the reload keeps the list.
		GridView grid = loadedGrid(picker.get(), R.id.gv_gridView_themeloaded);
		picker.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());
	}
}
