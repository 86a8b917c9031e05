/*
 * Robolectric tests for the full-scan screen. setUp builds the protection service with the
 * definitions folder in its intent and binds it. It then registers the binder so that a
 * bindService call for the declared service class gets this instance, and points DeviceScanner's
 * root at a fresh temporary folder. Each test writes files into that folder, taps the scan button
 * through scan or tapAndWait, and checks the screen texts and the report log read back from the
 * app's files folder. Exclusions go straight to the binder through a Messenger before the scan
 * starts.
 */
package com.galtato.sercurity;

import static com.galtato.sercurity.SecurityTests.EICAR;
import static com.galtato.sercurity.SecurityTests.installApp;
import static com.galtato.sercurity.SecurityTests.text;
import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static com.galtato.sercurity.SecurityTests.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import com.galtato.guardianlauncher.R;
import com.mivelor.av.DefHandler;
import com.mivelor.av.MPServiceBase;
import com.mivelor.av.jvse.VSEException;
import com.mivelor.scanenginetester.MivelorMalwareDetectedReceiver;
import com.mivelor.scanenginetester.MivelorMalwareProtectionService;
import com.mivelor.scanenginetester.MivelorScanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AllScanActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private IBinder binder;
	/** Held as the system holds a bound service: its handler keeps only a weak reference to it. */
	private DeviceProtectionService service;
	private File root;

	/** The device's scanner: the device's root folder "/" is the test's folder. */
	public static class DeviceScanner extends MivelorScanner {
		/**
		 * Static, so scanner instances the test never builds itself still see it. setUp sets it
		 * before every test; a scan of "/" before that would call getPath on null.
		 */
		static File root;

		@Override
		public void scan(String fileName) throws VSEException {
			// Only the exact path "/" is redirected to the temporary folder. Any other path, such
			// as a file inside that folder, is passed on unchanged.
			super.scan("/".equals(fileName) ? root.getPath() : fileName);
		}
	}

	/** The protection service as the app declares it, scanning with the device's scanner. */
	public static class DeviceProtectionService extends MPServiceBase<DeviceScanner, MivelorMalwareDetectedReceiver> {
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The intent names the declared service class but carries the definitions folder under
		// datFileLocation. The same intent is used both to create the service and to bind it.
		Intent intent = new Intent(app, MivelorMalwareProtectionService.class).putExtra("datFileLocation", DefHandler.getDefsDir(app));
		service = Robolectric.buildService(DeviceProtectionService.class, intent).create().get();
		binder = service.onBind(intent);
		// Binding by this component name now returns the binder built above, so the activity
		// reaches this service instance and not a new one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MivelorMalwareProtectionService.class), binder);
		root = tmp.newFolder("sdcard");
		// Each test gets a new folder from the rule, so this static is overwritten before every
		// test.
		DeviceScanner.root = root;
	}

	private AllScanActivity scan() throws Exception {
		AllScanActivity activity = Robolectric.buildActivity(AllScanActivity.class).setup().get();
		tapAndWait(activity);
		return activity;
	}

	private void tapAndWait(final AllScanActivity activity) throws Exception {
		activity.findViewById(R.id.scanbtnlayout).performClick();
		// The scan counts as finished once the scan animation is GONE. A tap that never ends a
		// scan leaves the test waiting on this condition.
		waitUntil(() -> activity.findViewById(R.id.scananimation).getVisibility() == View.GONE);
	}

	private String report() throws Exception {
		// Reads the whole log as UTF-8. Throws if no scan has written lastReportLog.txt yet.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "lastReportLog.txt").toPath()), "UTF-8");
	}

	@Test
	public void fullScanReportsTheInfectedFileOnlyAndRemembersTheTime() throws Exception {
		File eicar = write(root, "eicar.com", EICAR);
		write(root, "notes.txt", "nothing to see");
		AllScanActivity activity = scan();

		assertEquals("发现 1 个危险文件", text(activity, R.id.dangerouscount));
		assertEquals("开始扫描", text(activity, R.id.scanbtn));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scanfile).getVisibility());
		assertTrue(new File(DefHandler.getDefsDir(app), DefHandler.ANTIVIR_NAME).isFile());
		String report = report();
		// The report names the infected file by its full path inside the temporary folder;
		// notes.txt must not count toward the single infection.
		assertTrue(report, report.contains(new File(root, "eicar.com").getPath() + ": EICAR-Test-File [Virus]"));
		assertTrue(report, report.contains("Total number of infections found: 1"));
		assertTrue(report, report.contains("Definition files version: [1001:2001]"));

		// Once the file is gone, a second scan on the same screen finds the phone healthy.
		eicar.delete();
		// Reuses the same activity, so the second scan's count and message must replace the first
		// scan's one infection rather than add to it.
		tapAndWait(activity);
		assertEquals("", text(activity, R.id.dangerouscount));
		assertEquals("您的手机太健康，赶快分享告诉你的朋友们吧", text(activity, R.id.scanfile));

		// A fresh activity reads the last scan time saved by the scans above, so it no longer
		// shows the not-yet-scanned text.
		AllScanActivity next = Robolectric.buildActivity(AllScanActivity.class).setup().get();
		assertNotEquals("还未扫描", text(next, R.id.lastscantv));
	}

	@Test
	public void secondTapStopsTheRunningScan() throws Exception {
		// 300 small files make the scan long enough for the second click to land before it ends.
		for (int i = 0; i < 300; i++) {
			write(root, "file" + i + ".txt", "clean " + i);
		}
		AllScanActivity activity = Robolectric.buildActivity(AllScanActivity.class).setup().get();
		activity.findViewById(R.id.scanbtnlayout).performClick();
		// The immediate second click on the same button stops the running scan.
		activity.findViewById(R.id.scanbtnlayout).performClick();
		waitUntil(() -> activity.findViewById(R.id.scananimation).getVisibility() == View.GONE);

		assertEquals("开始扫描", text(activity, R.id.scanbtn));
		// A stopped scan does not call the phone healthy.
		assertNotEquals("您的手机太健康，赶快分享告诉你的朋友们吧", text(activity, R.id.scanfile));
		// Pulls the number after "Total number of files scanned:" out of the report; (?s) lets .*
		// cross line breaks. If that line is missing, the whole report is left in place and
		// parseInt throws.
		int scanned = Integer.parseInt(report().replaceAll("(?s).*Total number of files scanned: (\\d+).*", "$1"));
		assertTrue("scanned " + scanned, scanned < 300);
	}

	@Test
	public void excludedFileFolderAndPackageAreNotReported() throws Exception {
		File eicar = write(root, "eicar.com", EICAR);
		File folder = new File(root, "kept");
		folder.mkdir();
		write(folder, "eicar.com", EICAR);
		installApp(tmp.getRoot(), "com.example.infected", EICAR);
		// One message excludes three targets, told apart by URI scheme: the infected file itself,
		// the folder holding the second copy, and the installed infected package.
		new Messenger(binder).send(Message.obtain(null, MPServiceBase.MSG_ADD_EXCLUSION, new Uri[] {
				Uri.fromParts("file", eicar.getPath(), null), Uri.fromParts("folder", folder.getPath(), null),
				Uri.fromParts("package", "com.example.infected", null) }));
		AllScanActivity activity = scan();

		assertEquals("", text(activity, R.id.dangerouscount));
		assertEquals("您的手机太健康，赶快分享告诉你的朋友们吧", text(activity, R.id.scanfile));
		assertTrue(report().contains("Total number of infections found: 0"));
	}
}
