/*
 * Robolectric tests of the quick scan, which scans the packages of running processes. Robolectric
 * only records started services, so the first test drains those records and runs each scan-package
 * intent in an IntentService built from the intent's own class name. It then idles the main looper
 * so results posted back reach the screen. With no other process running, the scan has already
 * ended when the tap returns.
 */
package com.galtato.sercurity;

import static com.galtato.sercurity.SecurityTests.EICAR;
import static com.galtato.sercurity.SecurityTests.installApp;
import static com.galtato.sercurity.SecurityTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.galtato.guardianlauncher.R;
import com.mivelor.av.MPIntentServiceBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FastScanActivityTest {
	private static final String HEALTHY = "您的手机太健康，赶快分享告诉你的朋友们吧";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	private FastScanActivity tapScan() {
		FastScanActivity activity = Robolectric.buildActivity(FastScanActivity.class).setup().get();
		activity.findViewById(R.id.scanbtnlayout).performClick();
		return activity;
	}

	@Test
	public void quickScanReportsTheInfectedRunningAppAndFinishes() throws Exception {
		installApp(tmp.getRoot(), "com.example.infected", EICAR);
		installApp(tmp.getRoot(), "com.example.clean", "hello");
		// Two running processes, each listing one of the installed packages; the test later
		// expects exactly one scan request per process.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
				new RunningAppProcessInfo("com.example.infected", 2001, new String[] { "com.example.infected" }),
				new RunningAppProcessInfo("com.example.clean", 2002, new String[] { "com.example.clean" })));
		FastScanActivity activity = tapScan();
		assertEquals("正在扫描...", text(activity, R.id.scanbtn));

		// Robolectric records the started scan services; run each as the system would.
		Intent intent;
		int scans = 0;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (MPIntentServiceBase.ACTION_SCAN_PACKAGE.equals(intent.getAction())) {
				scans++;
				// Class.forName on the component's class name runs whichever service class the
				// activity targeted. asSubclass throws at once if that class is not an
				// IntentService.
				Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent)
						.create().handleIntent();
			}
		}
		// Delivers what the handled intents posted to the main thread before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, scans);
		assertEquals("发现 1 个危险应用", text(activity, R.id.dangerouscount));
		// With a threat found, the healthy-phone message is left empty.
		assertEquals("", text(activity, R.id.scanresult));
		assertEquals("开始扫描", text(activity, R.id.scanbtn));
	}

	@Test
	public void quickScanWithNoOtherAppRunningFinishesAtOnce() {
		FastScanActivity activity = tapScan();

		assertEquals(HEALTHY, text(activity, R.id.scanresult));
		assertEquals("开始扫描", text(activity, R.id.scanbtn));
	}
}
