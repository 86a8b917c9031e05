/*
 * Robolectric tests of the security home screen. Its two circular gauges draw the used share of
 * external storage and of memory and count up over time, so the tests poll the drawn text until it
 * reaches the final value. An unmounted card gives a toast and a zero gauge, and each tappable
 * area must start its own screen.
 */
package com.galtato.sercurity;

import static com.galtato.sercurity.SecurityTests.drawnText;
import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.galtato.guardianlauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SercurityActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gaugesCountUpToTheUsedStorageAndMemory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks, 800 of them free and 800 available, leave 200 of 1000 used, which is 20 %.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4 GiB total and 3 GiB available leave 1 GiB used, which is 25 %.
		memory.totalMem = 4L << 30;
		memory.availMem = 3L << 30;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		SercurityActivity activity = Robolectric.buildActivity(SercurityActivity.class).setup().get();
		View storage = activity.findViewById(R.id.sdcircleview);
		View ram = activity.findViewById(R.id.cpucircleview);

		// Both gauges animate, so the test waits for both final values before asserting the full
		// drawn text.
		waitUntil(() -> drawnText(storage).startsWith("20 %") && drawnText(ram).startsWith("25 %"));
		assertEquals("20 % 存储 ", drawnText(storage));
		assertEquals("25 % 内存 ", drawnText(ram));
	}

	@Test
	public void unmountedStorageShowsANoticeAndAnEmptyGauge() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SercurityActivity activity = Robolectric.buildActivity(SercurityActivity.class).setup().get();

		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Only the start of the toast is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SD Card"));
		assertEquals("0 % 存储 ", drawnText(activity.findViewById(R.id.sdcircleview)));
	}

	@Test
	public void areasOpenTheirScreens() {
		SercurityActivity activity = Robolectric.buildActivity(SercurityActivity.class).setup().get();
		// Parallel arrays: the area at each index must open the screen at the same index. Three
		// areas lead to the speed-up screen.
		int[] areas = { R.id.speedlayout, R.id.speedlayout2, R.id.cleanlayout2, R.id.fastscanlayout, R.id.allscanlayout, R.id.applicationlayout };
		Class<?>[] screens = { SpeedActivity.class, SpeedActivity.class, SpeedActivity.class, FastScanActivity.class, AllScanActivity.class, ApplicationActivity.class };
		for (int i = 0; i < areas.length; i++) {
			activity.findViewById(areas[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
