/*
 * Exercises the launcher's swipe-up control centre under Robolectric. Each test starts the home
 * screen through TestSupport, flings the workspace to show the panel, and then drives its
 * switches, app rows, brightness bar or drag handle. Results are read back from the shadowed
 * system services, from settings, and from the intents the launcher starts.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the same static launcher state, since the
		// runner keeps static fields alive between tests in one class.
		TestSupport.resetStatics();
	}

	/**
	 * Shared by all four tests to open the panel. The fling uses the coordinates 100, 400, 100,
	 * 50, a stroke that ends higher on the screen than it starts. The visibility assertion makes a
	 * gesture that no longer opens the panel fail here rather than at a later view lookup.
	 */
	private static View openControlCentre(Launcher launcher) {
		TestSupport.fling(launcher.getWorkspace(), 100, 400, 100, 50);
		View ios = launcher.findViewById(R.id.iosup_view);
		assertEquals(View.VISIBLE, ios.getVisibility());
		return ios;
	}

	@Test
	public void swipeUpOpensControlCentreWhoseSwitchesChangeTheDevice() throws Exception {
		// Each device state is first set to the opposite of what the matching switch should
		// produce, so every final assertion proves that a tap changed something.
		Launcher launcher = TestSupport.startHome().get();
		WifiManager wifi = (WifiManager) launcher.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetooth.disable();
		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		// Registers the camera-flash feature in the shadow package manager so that a check for a
		// flash reports one on this test device.
		shadowOf(launcher.getPackageManager()).addSystemAvailableFeature(flash);
		// The camera is released again before any switch is tapped, and the torch check further
		// down opens a fresh camera to read the mode.
		Camera camera = Camera.open();
		camera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.release();
		Settings.System.putInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);

		View ios = openControlCentre(launcher);
		// opening shows the brightness and leaves it as it is
		assertEquals(200, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		ios.findViewById(R.id.switch_wifi_layout).performClick();
		ios.findViewById(R.id.switch_sound_layout).performClick();
		ios.findViewById(R.id.switch_bluetooth_layout).performClick();
		ios.findViewById(R.id.system_flashlight_layout).performClick();
		// Runs the work the taps posted to the main looper, so that switches which act later have
		// finished before the assertions.
		ShadowLooper.idleMainLooper();
		SeekBar bar = (SeekBar) ios.findViewById(R.id.light_seekbar);
		// Finds the x at the centre of the track between the paddings. For example, a width of 300
		// with 20 padding on each side gives 20 + 260 / 2 = 150.
		float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same x, 10 ms apart, make a tap at the track's midpoint rather
		// than a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, middle, 5, 0));

		assertTrue(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertTrue(bluetooth.isEnabled());
		assertEquals("torch", Camera.open().getParameters().getFlashMode());
		// 127 is the value this test expects for the midpoint. It matches half of the 0 to 255
		// screen-brightness range, rounded down.
		assertEquals(127, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		// A single ACTION_DOWN on the blank area outside the panel is enough to close it. The
		// check is only "not visible", so both GONE and INVISIBLE pass.
		ios.findViewById(R.id.up_view_blank).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(ios.getVisibility() != View.VISIBLE);
	}

	@Test
	public void refusedSwitchLeavesTheHomeScreenUp() throws Exception {
		Launcher launcher = TestSupport.startHome().get();
		WifiManager wifi = (WifiManager) launcher.getSystemService(Context.WIFI_SERVICE);
		// The shadow Wi-Fi manager reports that the wifi-state permission is missing. The tap must
		// then show the asserted toast text and must not finish the home activity.
		shadowOf(wifi).setAccessWifiStatePermission(false);
		View ios = openControlCentre(launcher);
		ios.findViewById(R.id.switch_wifi_layout).performClick();
		assertFalse(launcher.isFinishing());
		assertEquals("请您允许此项权限哟~~~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsAndButtonsStartTheirApps() throws Exception {
		// Four apps are installed before the launcher starts. Mail becomes the base activity of
		// the one running task, and Maps becomes the component of the one recent task.
		ComponentName clock = TestSupport.installApp("com.android.deskclock", "Clock");
		ComponentName calc = TestSupport.installApp("org.example.calculator", "Calc");
		ComponentName running = TestSupport.installApp("org.example.mail", "Mail");
		ComponentName recent = TestSupport.installApp("org.example.maps", "Maps");
		Launcher launcher = TestSupport.startHome().get();
		ActivityManager am = (ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = running;
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RecentTaskInfo recentTask = new ActivityManager.RecentTaskInfo();
		recentTask.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(recent);
		shadowOf(am).setRecentTasks(Collections.singletonList(recentTask));

		View ios = openControlCentre(launcher);
		ios.findViewById(R.id.switch_flymode_layout).performClick();
		// getNextStartedActivity removes the intent it returns from the queue, so each assertion
		// checks the activity started by the tap just before it.
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
		ios.findViewById(R.id.switch_gprs_layout).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
		ios.findViewById(R.id.system_clock_layout).performClick();
		assertEquals(clock, shadowOf(launcher).getNextStartedActivity().getComponent());
		ios.findViewById(R.id.system_calculate_layout).performClick();
		assertEquals(calc, shadowOf(launcher).getNextStartedActivity().getComponent());

		// The row is reached as the first child of the first child of layout_recent. Its first
		// item is the single recent task, so tapping it must start Maps.
		ViewGroup recentRow = (ViewGroup) ((ViewGroup) ((ViewGroup) ios.findViewById(R.id.layout_recent)).getChildAt(0)).getChildAt(0);
		recentRow.getChildAt(0).findViewById(R.id.item_layout).performClick();
		assertEquals(recent, shadowOf(launcher).getNextStartedActivity().getComponent());
		ViewGroup runningRow = (ViewGroup) ((ViewGroup) ((ViewGroup) ios.findViewById(R.id.layout_running)).getChildAt(0)).getChildAt(0);
		runningRow.getChildAt(0).findViewById(R.id.item_layout).performClick();
		// Tapping a running task opens that app's details screen rather than the app. The package
		// name is the scheme-specific part of the intent's data.
		Intent info = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("org.example.mail", info.getData().getSchemeSpecificPart());

		// the next opening shows the tasks as they are then
		launcher.onBackPressed();
		// Back closes the panel, and then both task lists are replaced before the panel is opened
		// again.
		task.baseActivity = TestSupport.installApp("org.example.music", "Music");
		shadowOf(am).setTasks(Collections.singletonList(task));
		recentTask.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(TestSupport.installApp("org.example.news", "News"));
		shadowOf(am).setRecentTasks(Collections.singletonList(recentTask));
		openControlCentre(launcher);
		// The row views captured before the back press are read again here. The test therefore
		// passes only if reopening rebinds those same rows with the new tasks, instead of putting
		// in new ones.
		assertEquals("News", ((TextView) recentRow.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
		assertEquals("Music", ((TextView) runningRow.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
	}

	@Test
	public void handleFollowsTheFingerDownAndClosesOnRelease() throws Exception {
		Launcher launcher = TestSupport.startHome().get();
		View ios = openControlCentre(launcher);
		View panel = ios.findViewById(R.id.iosview_all);
		View handle = ios.findViewById(R.id.iosview_slide_btn);
		long t = SystemClock.uptimeMillis();
		// Moving the finger 5 and then 15 pixels below the down point must put the panel at y 6
		// and then y 17. The 0.01 tolerance pins these exact positions.
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 15, 0));
		assertEquals(6f, panel.getY(), 0.01f);
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 25, 0));
		assertEquals(17f, panel.getY(), 0.01f);
		// Releasing the handle after the downward drag closes the panel.
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 25, 0));
		assertTrue(ios.getVisibility() != View.VISIBLE);

		// a slow drag down, given to the panel as the screen does: the handle moves along with it
		ios = openControlCentre(launcher);
		// Idling lets the reopened panel lay out, so the handle has a real size and position
		// before its centre is computed.
		ShadowLooper.idleMainLooper();
		// Finds the handle's centre in the panel's coordinates by adding getX and getY for the
		// handle and each ancestor below ios. For example, a 40 by 20 handle at (10, 300) inside a
		// child at (0, 0) gives (30, 310).
		float x = handle.getWidth() / 2f;
		float y = handle.getHeight() / 2f;
		for (View v = handle; v != ios; v = (View) v.getParent()) {
			x += v.getX();
			y += v.getY();
		}
		// The events go to ios, not to the handle, so they pass through the parent views' own
		// touch dispatch, as a real screen touch would.
		ios.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 2 pixels each, 10 ms apart, make a 40-pixel drag over 200 ms. The panel
		// must have followed at least that far.
		for (int i = 1; i <= 20; i++) {
			ios.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 2 * i, 0));
		}
		assertTrue(panel.getY() >= 40);
		ios.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 40, 0));
		assertTrue(ios.getVisibility() != View.VISIBLE);
	}
}
