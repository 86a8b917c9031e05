/*
 * Robolectric tests of the ways a scan can be requested from the engine: ordered SMS broadcasts,
 * media broadcasts to the storage receiver, intents to the active protection intent service, and
 * Messenger requests to the bound protection service. Results are read in two ways. The Listener
 * registered with MivelorMalwareDetectedReceiver collects detections, and jobResult reads the
 * detection name of the last ACTION_JOB_COMPLETED broadcast. run() executes an intent service on
 * the test thread, then idles the main looper so the broadcasts it sent are delivered.
 */
package com.mivelor.scanenginetester;

import static com.galtato.sercurity.SecurityTests.EICAR;
import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static com.galtato.sercurity.SecurityTests.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.SmsMessage;

import com.galtato.sercurity.SecurityTests.Listener;
import com.mivelor.av.DefHandler;
import com.mivelor.av.MPIntentServiceBase;
import com.mivelor.av.MPServiceBase;
import com.mivelor.av.ScannerInformation;
import com.mivelor.av.ScannerStatistics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Scans asked for by Android's broadcasts, by intents to the scan services and by Messenger calls. */
@RunWith(RobolectricTestRunner.class)
public class ScanRequestsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final Listener listener = new Listener();
	private MivelorMalwareProtectionService bound;

	@Before
	public void setUp() {
		// what ScanService stores and tells the receiver when it is first built
		DefHandler.copyDefinitionFilesFromResource(app);
		// commit writes synchronously, so the folder is stored before any receiver or service
		// reads it.
		app.getSharedPreferences("scanEngine", 0).edit().putString("datFileLocation", DefHandler.getDefsDir(app)).commit();
		MivelorMalwareDetectedReceiver.setMainListener(null, 0, listener);
	}

	private void run(Intent scan) {
		Robolectric.buildIntentService(MivelorActiveMalwareProtectionService.class, scan).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String jobResult() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks from the newest broadcast backwards, so the latest completed job wins. Returns
		// null if no job has completed, and the test expects an empty string for a clean scan.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (MPIntentServiceBase.ACTION_JOB_COMPLETED.equals(sent.get(i).getAction())) {
				return sent.get(i).getStringExtra("detectionName");
			}
		}
		return null;
	}

	private static Intent sms(String body) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The body becomes the ASCII data of a submit PDU for a data SMS. It is then sent as the
		// single entry of the "pdus" extra.
		byte[] pdu = SmsMessage.getSubmitPdu(null, "5550100", (short) 0, body.getBytes(StandardCharsets.US_ASCII), false).encodedMessage;
		return intent.putExtra("pdus", new Object[] { pdu });
	}

	@Test
	public void smsWithTheTestStringIsReportedAndAbortedAndACleanOnePasses() {
		final List<Intent> delivered = new ArrayList<Intent>();
		// The receiver registered here plays the part of an SMS app at priority 0. Only one of the
		// two sends reaches it, so a receiver ahead of it aborted the broadcast carrying EICAR and
		// let the clean one through.
		IntentFilter smsApp = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsApp.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				delivered.add(intent);
			}
		}, smsApp, Context.RECEIVER_EXPORTED);
		app.sendOrderedBroadcast(sms(EICAR), null);
		shadowOf(Looper.getMainLooper()).idle();
		app.sendOrderedBroadcast(sms("see you at noon"), null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, listener.files.size());
		assertEquals("EICAR-Test-File", listener.files.get(0).detail);
		assertEquals(1, delivered.size());
	}

	/** Robolectric registers manifest receivers without their <data> filter: the media broadcast is addressed. */
	private Intent media(String action, File file) {
		return new Intent(action, Uri.fromFile(file)).setClass(app, MivelorStorageEventsReceiver.class);
	}

	@Test
	public void mountedVolumeAndScannedFileStartTheirScans() throws Exception {
		// The space in the folder name is percent-encoded in the file Uri. The path check below
		// holds only after Uri.decode undoes that encoding.
		File volume = tmp.newFolder("usb disk");
		File file = write(volume, "eicar.com", EICAR);
		app.sendBroadcast(media(Intent.ACTION_MEDIA_MOUNTED, volume));
		shadowOf(Looper.getMainLooper()).idle();
		// The mount broadcast is expected to start a folder scan on the active protection service.
		Intent scan = shadowOf(app).getNextStartedService();
		assertEquals(MPIntentServiceBase.ACTION_SCAN_FOLDER, scan.getAction());
		assertEquals(MivelorActiveMalwareProtectionService.class.getName(), scan.getComponent().getClassName());
		run(scan);
		assertEquals("EICAR-Test-File", jobResult());
		// The folder scan reports the volume's path, not the infected file's path.
		assertEquals(volume.getPath(), listener.files.get(0).fileName);

		app.sendBroadcast(media(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file));
		shadowOf(Looper.getMainLooper()).idle();
		scan = shadowOf(app).getNextStartedService();
		assertEquals(MPIntentServiceBase.ACTION_SCAN_FILE, scan.getAction());
		assertEquals(file.getPath(), Uri.decode(scan.getData().getEncodedSchemeSpecificPart()));
	}

	@Test
	public void fileAndByteArrayScansBroadcastTheirResults() throws Exception {
		File clean = write(tmp.getRoot(), "notes.txt", "nothing to see");
		run(MPIntentServiceBase.getScanFileIntent(app, MivelorActiveMalwareProtectionService.class, clean.getPath())
				.putExtra("datFileLocation", DefHandler.getDefsDir(app)));
		// A clean file completes with an empty detection name.
		assertEquals("", jobResult());

		Bundle bytes = new Bundle();
		// Two byte arrays are wrapped in one Serializable array, and only the second holds EICAR,
		// so exactly one detection is reported.
		bytes.putSerializable("data", new Object[] { "hello".getBytes(), EICAR.getBytes() });
		run(MPIntentServiceBase.getScanByteArrayIntent(app, MivelorActiveMalwareProtectionService.class, bytes)
				.putExtra("datFileLocation", DefHandler.getDefsDir(app)));
		assertEquals("EICAR-Test-File", jobResult());
		assertEquals(1, listener.files.size());

		// one plain byte array, as the intent's factory documents
		bytes.putByteArray("data", EICAR.getBytes());
		run(MPIntentServiceBase.getScanByteArrayIntent(app, MivelorActiveMalwareProtectionService.class, bytes)
				.putExtra("datFileLocation", DefHandler.getDefsDir(app)));
		assertEquals("EICAR-Test-File", jobResult());
	}

	@Test
	public void statisticsAndInformationAnswerWithTheLastScanAndADetachedClientHearsNothing() throws Exception {
		write(tmp.getRoot(), "eicar.com", EICAR);
		write(tmp.getRoot(), "notes.txt", "nothing to see");
		Intent bind = new Intent(app, MivelorMalwareProtectionService.class).putExtra("datFileLocation", DefHandler.getDefsDir(app));
		// held as the system holds a bound service: its handler keeps only a weak reference to it
		bound = Robolectric.buildService(MivelorMalwareProtectionService.class, bind).create().get();
		Messenger service = new Messenger(bound.onBind(bind));
		final List<Message> replies = new ArrayList<Message>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		// The registration reply carries in arg2 the scanner id used by every later request.
		int scanner = ask(service, client, replies, MPServiceBase.MSG_REGISTER_CLIENT, 0, "client").arg2;

		// The folder holds two files and one of them is EICAR, so the statistics show 2 files and
		// 1 detection.
		ScannerStatistics scan = (ScannerStatistics) ask(service, client, replies, MPServiceBase.MSG_START_SCAN_FOLDER, scanner, tmp.getRoot().getPath()).obj;
		assertEquals(1, scan.getDetectedCount());
		assertEquals(2, scan.getFilesCount());
		// The statistics request returns the figures of the last scan, which are the same 2 and 1.
		ScannerStatistics last = (ScannerStatistics) ask(service, client, replies, MPServiceBase.MSG_GET_SCANNER_STATISTICS, scanner, null).obj;
		assertEquals(1, last.getDetectedCount());
		assertEquals(2, last.getFilesCount());
		ScannerInformation info = (ScannerInformation) ask(service, client, replies, MPServiceBase.MSG_GET_SCANNER_INFORMATION, scanner, null).obj;
		assertEquals("[1001:2001]", info.getDatFileVersion());

		// the scan of a detached client ends without a word to it, and without taking the service down
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The previous default handler is saved and restored in finally. Meanwhile, any uncaught
		// exception on a service thread is collected instead of ending the run.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Waits for the earlier scan's completion before clearing, so a late reply from it is
			// not counted against the detached client.
			waitUntil(() -> replies.stream().anyMatch(reply -> reply.what == MPServiceBase.MSG_TASK_COMPLETED));
			replies.clear();
			// The detach is sent first, so the folder scan that follows belongs to a client that
			// is already detached.
			for (int what : new int[] { MPServiceBase.MSG_DETACH_CLIENT, MPServiceBase.MSG_START_SCAN_FOLDER }) {
				Message msg = Message.obtain(null, what, scanner, 0, tmp.getRoot().getPath());
				msg.replyTo = client;
				service.send(msg);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Joins every task thread listed in the service, so the detached scan has ended before
			// replies and crashes are counted.
			for (Thread task : runners().keySet()) {
				task.join();
			}
			// Delivers anything the finished tasks posted, so a stray reply would show in the
			// count.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(0, replies.size());
		assertEquals(0, crashes.size());
	}

	/** The service's running tasks. */
	@SuppressWarnings("unchecked")
	private static Map<Thread, ?> runners() throws Exception {
		// mRunners is a static field of MPServiceBase, read with a null target, and its keys are
		// the task threads.
		Field runners = MPServiceBase.class.getDeclaredField("mRunners");
		runners.setAccessible(true);
		return (Map<Thread, ?>) runners.get(null);
	}

	/** Sends a request and waits for its answer: the reply of the same code, or the task's end. */
	private static Message ask(Messenger service, Messenger client, final List<Message> replies, final int what, int scanner, Object obj) throws Exception {
		// Clears the list first, so only replies to this request are searched.
		replies.clear();
		Message msg = Message.obtain(null, what, scanner, 0, obj);
		msg.replyTo = client;
		service.send(msg);
		waitUntil(() -> answer(replies, what) != null);
		return answer(replies, what);
	}

	private static Message answer(List<Message> replies, int what) {
		for (Message reply : replies) {
			// Either a reply with the same code or the task's completion counts as the answer. The
			// first match in arrival order wins.
			if (reply.what == what || reply.what == MPServiceBase.MSG_TASK_COMPLETED) {
				return reply;
			}
		}
		return null;
	}
}
