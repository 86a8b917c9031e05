/*
 * Robolectric tests of the jobs ScanService starts: a definitions update, folder monitoring,
 * process monitoring, the root check and the URL filter. Robolectric records the services the app
 * starts but does not run them. Each test therefore finds the start intent with started() and
 * builds that service by hand, and the Listener passed to ScanService collects what ScanService
 * reports. setUp first starts the protection service and registers its binder for bindService,
 * then builds ScanService and idles the main looper so the bind is connected before any test runs.
 */
package com.misarel.util;

import static com.galtato.sercurity.SecurityTests.EICAR;
import static com.galtato.sercurity.SecurityTests.installApp;
import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static com.galtato.sercurity.SecurityTests.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.galtato.sercurity.SecurityTests.Listener;
import com.galtato.stubserver.StubServer;
import com.mivelor.av.DefHandler;
import com.mivelor.av.MPIntentServiceBase;
import com.mivelor.av.MPServiceBase;
import com.mivelor.av.UpdaterIntentServiceBase;
import com.mivelor.scanenginetester.MivelorActiveMalwareProtectionService;
import com.mivelor.scanenginetester.MivelorMalwareProtectionService;
import com.mivelor.scanenginetester.MivelorUpdateService;
import com.mivelor.scanenginetester.MivelorUrlfService;
import com.mivelor.urlf.UrlfServiceBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The security jobs ScanService offers its callers. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final Listener listener = new Listener();
	private ServiceController<MivelorMalwareProtectionService> protection;
	private ScanService scanService;

	@Before
	public void setUp() throws Exception {
		protection = bindProtectionService();
		scanService = new ScanService(app, listener, true);
		// Delivers the service connection on the main looper, so ScanService holds the protection
		// service's binder before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the protection service and answers ScanService's bind with it. */
	private ServiceController<MivelorMalwareProtectionService> bindProtectionService() {
		Intent intent = new Intent(app, MivelorMalwareProtectionService.class).putExtra("datFileLocation", DefHandler.getDefsDir(app));
		// startCommand(0, 1) passes flags 0 and start id 1. onBind then gives the binder that
		// callers of bindService receive.
		ServiceController<MivelorMalwareProtectionService> controller = Robolectric.buildService(MivelorMalwareProtectionService.class, intent).create().startCommand(0, 1);
		IBinder binder = controller.get().onBind(intent);
		// Any later bindService for this component gets this binder, so ScanService talks to the
		// controller's live service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MivelorMalwareProtectionService.class), binder);
		return controller;
	}

	/** The next service start the app asked for with this action or of this class. */
	private Intent started(String actionOrClass) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds. Intents that match neither
		// the action nor the component's class name are consumed and skipped.
		for (int i = 0; i < 1000; i++) {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				Thread.sleep(10);
			} else if (actionOrClass.equals(intent.getAction()) || actionOrClass.equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		// Reached only when no matching start arrived within the polling budget.
		throw new AssertionError("not started: " + actionOrClass);
	}

	@Test
	public void updateRefusedByTheLicenceServerKeepsTheDefinitions() throws Exception {
		// With StubServer running, the update that ScanService asks for is run here. The test
		// expects the reported definitions version to stay "[1001:2001]".
		StubServer.start();
		Intent update = started(UpdaterIntentServiceBase.ACTION_UPDATE_DAT_FILES);
		// handleIntent runs the intent service's work on the test thread instead of a worker
		// thread.
		Robolectric.buildIntentService(MivelorUpdateService.class, update).create().handleIntent();
		// The version reaches the listener later, so the test waits for it instead of reading it
		// at once.
		waitUntil(() -> listener.version != null);

		assertEquals("[1001:2001]", listener.version);
	}

	/** The file system event a write ends with, which the host does not raise, for each watched folder. */
	private static void closeWrite(MivelorMalwareProtectionService service, String name) throws Exception {
		// mObservers is a private field of MPServiceBase. Each entry is treated as a FileObserver
		// and given CLOSE_WRITE for the name, and the main looper is then idled so the resulting
		// reports are delivered.
		Field observers = MPServiceBase.class.getDeclaredField("mObservers");
		observers.setAccessible(true);
		for (Object observer : (Iterable<?>) observers.get(service)) {
			((FileObserver) observer).onEvent(FileObserver.CLOSE_WRITE, name);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fileWrittenIntoAWatchedFolderIsReportedAlsoAfterARestart() throws Exception {
		scanService.startFolderMonitoring();
		// Lets the monitoring request reach the protection service, so its observers exist before
		// the file is written.
		shadowOf(Looper.getMainLooper()).idle();
		File eicar = write(Environment.getExternalStorageDirectory(), "eicar.com", EICAR);
		closeWrite(protection.get(), "eicar.com");

		assertEquals(1, listener.files.size());
		assertEquals(eicar, new File(listener.files.get(0).fileName));
		assertEquals("EICAR-Test-File", listener.files.get(0).detail);

		// A new service is bound after the old one is destroyed. The second event counts only if
		// the new instance watches the folder again, which raises the report count from 1 to 2.
		protection.destroy();
		closeWrite(bindProtectionService().get(), "eicar.com");
		assertEquals(2, listener.files.size());
	}

	/** A device hands out a new list of processes on each call; Robolectric its own one. */
	@Implements(ActivityManager.class)
	public static class ShadowFreshProcessList extends ShadowActivityManager {
		@Implementation
		@Override
		protected List<RunningAppProcessInfo> getRunningAppProcesses() {
			// A new list on each call means a list handed out earlier does not change when
			// setProcesses later replaces the processes.
			return new ArrayList<RunningAppProcessInfo>(super.getRunningAppProcesses());
		}
	}

	@Test
	@Config(shadows = ShadowFreshProcessList.class)
	public void newlyStartedAppProcessIsScannedAndReported() throws Exception {
		// Installs a package whose content contains the EICAR string under the temporary folder.
		installApp(tmp.getRoot(), "com.example.infected", EICAR);
		scanService.startProcessListener(app);
		// The monitor is built from the very intent ScanService sent, so it carries whatever
		// ScanService put in it.
		ServiceController<ProcessMonitorService> monitor = Robolectric.buildService(ProcessMonitorService.class,
				started(ProcessMonitorService.class.getName())).create().startCommand(0, 1);
		// The process is listed only after the monitor is running, so the monitor sees it as newly
		// started and asks for a package scan.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
				new RunningAppProcessInfo("com.example.infected", 2001, new String[] { "com.example.infected" })));
		Intent scan = started(MPIntentServiceBase.ACTION_SCAN_PACKAGE);
		monitor.destroy();
		Robolectric.buildIntentService(MivelorActiveMalwareProtectionService.class, scan).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, listener.apps.size());
		assertEquals("com.example.infected", listener.apps.get(0).pkgName);
		assertEquals("EICAR-Test-File", listener.apps.get(0).details);
	}

	@Test
	public void processMonitorStartedTwiceWatchesWithOneThread() {
		// Threads alive before the starts are left out of the count. Only new threads whose class
		// is nested in ProcessMonitorService are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Two start commands with ids 1 and 2. The expected count of 1 means the second start must
		// not add a second watcher thread.
		ServiceController<ProcessMonitorService> monitor = Robolectric.buildService(ProcessMonitorService.class).create().startCommand(0, 1).startCommand(0, 2);
		long watchers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getEnclosingClass() == ProcessMonitorService.class).count();
		monitor.destroy();

		assertEquals(1, watchers);
	}

	@Test
	public void rootCheckFollowsTheBuildTags() {
		// checkRoot is expected to return true for "test-keys" build tags and false for
		// "release-keys".
		ShadowBuild.setTags("test-keys");
		assertTrue(scanService.checkRoot());
		ShadowBuild.setTags("release-keys");
		assertFalse(scanService.checkRoot());
	}

	@Test
	public void urlFilterStartedThroughScanServiceIsRefusedItsLicenceAndOpensNoPage() throws Exception {
		scanService.startUrlfService();
		Intent start = started(MivelorUrlfService.class.getName());
		ServiceController<MivelorUrlfService> urlf = Robolectric.buildService(MivelorUrlfService.class, start).create().startCommand(0, 1);
		// the service initializes on its own thread
		waitUntil(() -> ShadowLog.getLogsForTag("UrlfServiceBase").stream().anyMatch(log -> log.msg.equals("Exception: licence refused")));
		// Binding after the licence was refused: a classify request is expected to be answered
		// with ERROR_NOT_INITIALIZED.
		Messenger service = new Messenger(urlf.get().onBind(start));
		final Message[] reply = new Message[1];
		Message msg = Message.obtain(null, UrlfServiceBase.MSG_CLASSIFY_URL, "http://www.spy.example/track");
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The delivered Message is recycled once handleMessage returns, so a copy is kept.
				reply[0] = Message.obtain(msg);
			}
		});
		service.send(msg);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(UrlfServiceBase.ERROR_NOT_INITIALIZED, reply[0].arg1);
		assertNull(shadowOf(app).getNextStartedActivity());
		scanService.stopUrlfService();
		// stopUrlfService is expected to stop the URL filter service by its class.
		assertEquals(MivelorUrlfService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
