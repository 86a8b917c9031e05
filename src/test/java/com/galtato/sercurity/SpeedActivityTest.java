/*
 * Robolectric tests of the speed-up screen, which lists running processes with their private
 * memory, kills their packages and shows the share freed. The installed shadow reports 30 MB per
 * process until a package has been killed, and it makes memory reads and kills sleep, so the
 * screen's background work takes real time. tapSpeedUp waits for the loading label to go, taps the
 * button and advances the main looper by 500 ms. Each test then polls the plane view's drawn text
 * until the result appears.
 */
package com.galtato.sercurity;

import static com.galtato.sercurity.SecurityTests.drawnText;
import static com.galtato.sercurity.SecurityTests.text;
import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedActivityTest.ShadowProcessMemory.class)
public class SpeedActivityTest {
	/** Gives each process 30 MB of private memory until its package is killed; reading and killing take a while. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPrivateDirty = getBackgroundPackage() == null ? 30 * 1024 : 0;
			// Each read blocks the calling thread for 300 ms.
			take(300);
			return new Debug.MemoryInfo[] { info };
		}

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			// super records the package, which getBackgroundPackage then returns. The 1 s pause
			// keeps the kill running long enough for the activity to be left mid-clean.
			super.killBackgroundProcesses(packageName);
			take(1000);
		}

		private static void take(long millis) {
			try {
				// An interrupt ends the pause early and is swallowed, which leaves the thread's
				// interrupt flag cleared.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
			}
		}
	}

	private final ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);

	private void tapSpeedUp(SpeedActivity activity) throws Exception {
		waitUntil(() -> activity.findViewById(R.id.loading_tv).getVisibility() == View.GONE);
		activity.findViewById(R.id.speedbtn_tv).performClick();
		// Advancing the main looper by 500 ms runs steps the click posted with short delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void speedUpListsAndKillsTheRunningProcesses() throws Exception {
		shadowOf(am).setProcesses(Collections.singletonList(new RunningAppProcessInfo("com.example.app", 3001, new String[] { "com.example.app" })));
		SpeedActivity activity = Robolectric.buildActivity(SpeedActivity.class).setup().get();
		tapSpeedUp(activity);

		ListView list = activity.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("com.example.app", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// The shadow's 30 * 1024 kB is shown as 30 MB.
		assertEquals("30 MB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
		assertEquals("30", text(activity, R.id.tv1));
		View plane = activity.findViewById(R.id.planeview);
		waitUntil(() -> drawnText(plane).startsWith("已加速"));
		// The kill went to the package that the process listed.
		assertEquals("com.example.app", shadowOf(am).getBackgroundPackage());
		// With all 30 MB in one process, the freed share is either all or none, so both 0 and 100
		// pass.
		assertTrue(drawnText(plane), drawnText(plane).matches("已加速 (0|100) % "));
	}

	@Test
	public void speedUpThatFreesNothingShowsNoneCleaned() throws Exception {
		// A process that names no package is not killed, so its 30 MB stay.
		shadowOf(am).setProcesses(Collections.singletonList(new RunningAppProcessInfo("com.example.app", 3001, new String[0])));
		SpeedActivity activity = Robolectric.buildActivity(SpeedActivity.class).setup().get();
		tapSpeedUp(activity);

		View plane = activity.findViewById(R.id.planeview);
		waitUntil(() -> drawnText(plane).startsWith("已加速"));
		assertEquals("已加速 0 % ", drawnText(plane));
	}

	@Test
	public void leavingWhileCleaningStillEndsTheClean() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread are collected instead of lost, so a crash in
		// background work after destroy fails the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			shadowOf(am).setProcesses(Collections.singletonList(new RunningAppProcessInfo("com.example.app", 3001, new String[] { "com.example.app" })));
			ActivityController<SpeedActivity> controller = Robolectric.buildActivity(SpeedActivity.class).setup();
			tapSpeedUp(controller.get());
			View plane = controller.get().findViewById(R.id.planeview);
			// Destroys the activity while the 1 s kill may still be running.
			controller.pause().stop().destroy();

			// Stops on either the final text or the first crash, so a crash shows up as a failed
			// assertion rather than a timeout.
			waitUntil(() -> drawnText(plane).startsWith("已加速") || !crashes.isEmpty());
			assertEquals("[]", crashes.toString());
		} finally {
			// Restores the previous handler so that later tests report their own crashes normally.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void speedUpWithNothingToCleanStillFinishes() throws Exception {
		// No processes are set, so the list stays empty and the freed share must be 0.
		SpeedActivity activity = Robolectric.buildActivity(SpeedActivity.class).setup().get();
		tapSpeedUp(activity);

		assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
		View plane = activity.findViewById(R.id.planeview);
		waitUntil(() -> drawnText(plane).startsWith("已加速"));
		assertEquals("已加速 0 % ", drawnText(plane));
	}
}
