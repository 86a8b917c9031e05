/*
 * Drives a bound malware-protection service over Messenger IPC. The constructor seeds the
 * scanEngine preferences and definition files, loads the saved report, starts a definition update,
 * and then starts and binds the protection service. onServiceConnected registers this client, and
 * the registration reply supplies the scannerId that later commands carry in arg1. scanAllFiles
 * toggles a whole-device scan; replies arrive in IncomingHandler, which streams scanned items and
 * detections to the listener, builds reportLog and returns to idle when the scan task completes.
 * enablePua and the listener are static, so the most recently constructed instance sets them for
 * all.
 */
package com.misarel.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.mivelor.av.DefHandler;
import com.mivelor.av.MPServiceBase;
import com.mivelor.av.MPServiceClientHandler;
import com.mivelor.av.ScannerInformation;
import com.mivelor.av.ScannerNotificationMessage;
import com.mivelor.av.ScannerStatistics;
import com.mivelor.av.UpdaterBase;
import com.mivelor.av.UpdaterIntentServiceBase;
import com.mivelor.av.jvse.VseDetectionType;
import com.mivelor.scanenginetester.MivelorMalwareDetectedReceiver;
import com.mivelor.scanenginetester.MivelorMalwareProtectionService;
import com.mivelor.scanenginetester.MivelorUpdateService;
import com.mivelor.scanenginetester.MivelorUrlfService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScanService implements ServiceConnection {
	/**
	 * Static and overwritten by every constructor; ProcessMonitorService reads it through
	 * getEnablePua for its package scans.
	 */
	private static boolean enablePua = false;
	private static String TAG = ScanService.class.getSimpleName();
	private Messenger mService;
	private Boolean mMonitoring;
	private final Messenger mMessenger;
	/**
	 * Static: IncomingHandler reaches it through getScanServiceListener, so replies to any
	 * instance go to the listener of the most recently constructed instance.
	 */
	private static ScanServiceListener ssListener;
	private Intent mBindingIntent;
	private IncomingHandler mHandler;
	private String[] detectionTypes;
	private StringBuilder reportLog;
	private Bundle savedInstance;
	private String taskName;
	private boolean detectedInfection;
	/**
	 * Stays -1 until the service answers MSG_REGISTER_CLIENT; each ScanServiceController sends it
	 * as arg1.
	 */
	private int scannerId;
	/**
	 * Holds a STATUS_ value; after construction, apart from restoreInstance, only scanAllFiles
	 * sets it busy and only the scan-task-complete reply sets it back to idle.
	 */
	private int scannerStatus;
	final int STATUS_NO_SCAN_RUNNING = 0;
	final int STATUS_SCAN_CONTEXT_RUNNING = 1;
	final int STATUS_SCAN_DOWNLOADS_RUNNING = 2;
	final int STATUS_SCAN_DEVICE_RUNNING = 3;
	Activity ac = new Activity();
	private PowerManager.WakeLock mWakeLock;
	private static final String licenseKey = "YOUR_LICENSE_KEY";
	private static final String cloudAccessKey = "YOUR_CLOUD_ACCESS_KEY";
	Context ctx;
	/**
	 * Detections of the current scan; this same list object is handed to allScanComplete and is
	 * cleared when the next scan starts.
	 */
	List<VirusFileItem> virusFileItem;

	public ScanService(Context _ctx, ScanServiceListener _ssl, Boolean isResidentScan) {
		// The handler must exist before the Messenger that wraps it; that Messenger is the replyTo
		// of every message sent to the service except unregistration.
		mHandler = new IncomingHandler(ac);
		mMessenger = new Messenger(mHandler);
		mBindingIntent = null;
		mService = null;
		mMonitoring = false;
		// Position equals the detection-type value; the 28 entries match MAX_DETECTION_TYPES in
		// HumanReadableDetectionType.
		detectionTypes = new String[] { "None", "Virus", "Adware", "Application", "Backdoor", "Bomb", "Boot Sector Virus", "Denial of Services", "Dialer", "Downloader", "Exploit", "Garbage", "Joke", "Macro Virus",
				"Mass Mailer", "Mis-disinfected Macro Virus", "NetWorm", "P2PWorm", "Proxy", "Password Stealer", "based on Remote Template", "Security Risk", "Spyware", "Tool", "Trojan", "Hidden Process",
				"Injected Code", "Packer" };
		savedInstance = null;
		reportLog = null;

		taskName = "";
		detectedInfection = false;
		scannerId = -1;
		scannerStatus = STATUS_NO_SCAN_RUNNING;
		ctx = _ctx;
		ssListener = _ssl;
		enablePua = isResidentScan;
		MivelorMalwareDetectedReceiver.setMainListener(null, 0, _ssl);
		boolean saveReport = true;
		SharedPreferences settings = _ctx.getSharedPreferences("scanEngine", Context.MODE_PRIVATE);
		virusFileItem = new ArrayList<VirusFileItem>();
		// Only when this returns true are the scanEngine preferences rewritten with the values
		// below, which resets updatePolicy to unrestricted and saveReport to true.
		if (DefHandler.copyDefinitionFilesFromResource(_ctx)) {
			// write all scan engine related parameters into shared preference
			SharedPreferences.Editor editor = _ctx.getSharedPreferences("scanEngine", Context.MODE_PRIVATE).edit();
			editor.putString("cloudAccessKey", cloudAccessKey);
			editor.putString("licenseKey", licenseKey);
			editor.putString("datFileLocation", DefHandler.getDefsDir(_ctx));
			editor.putBoolean("startObserving", true);
			editor.putInt("updatePolicy", UpdaterBase.UPDATE_POLICY_UNRESTRICTED);
			editor.putBoolean("saveReport", saveReport);
			// commit writes synchronously, so updateDefs, called at the end of the constructor,
			// reads the updatePolicy just stored.
			editor.commit();

			LogS.d(TAG, "Wrote scanEngine shared preferences");
		} else {
			saveReport = settings.getBoolean("saveReport", true);
		}
		reportLog = new StringBuilder();
		// Loads lastReportLog.txt into reportLog; a missing file leaves it empty.
		if (saveReport) {
			readLastReport(_ctx, reportLog);
		}
		PowerManager pm = (PowerManager) _ctx.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		// The update starts before binding; its completion queries versions only if the protection
		// service is bound by then and idle.
		updateDefs();
		onFirstInstance();
		
	}
	/**
	 * Starts the Urlf service with the license key, an empty oemToken and startObserving set;
	 * stopUrlfService stops the same component.
	 */
	public void startUrlfService(){
		Intent i = new Intent(ctx,MivelorUrlfService.class);
		i.putExtra("licenseKey", licenseKey);
		i.putExtra("oemToken", "");
		i.putExtra("startObserving", true);
		ctx.startService(i);
	}
	public void stopUrlfService(){
		Intent i = new Intent(ctx,MivelorUrlfService.class);
		ctx.stopService(i);
	}

	public static void fastScan(Context _ctx, ProgressManagerListener _pmlistener, Boolean inContext, Boolean isResidenScan) {
		VirusScan.startScanAppPackage(_ctx, _pmlistener, inContext, isResidenScan);
	}

	public static ScanServiceListener getScanServiceListener() {
		return ssListener;
	}

	public boolean checkRoot() {
		return AvUtil.isRooted();
	}

	public void startProcessListener(Context _ctx) {
		VirusScan.startProcessListener(_ctx);
	}

	public void stopProcessListener(Context _ctx) {
		VirusScan.stopProcessListener(_ctx);
	}

	/**
	 * Builds the definition-update intent with connect and read timeouts of 5000 and the stored
	 * updatePolicy, listens for one status broadcast, then starts the update service.
	 */
	public void updateDefs() {
		Intent updateService = UpdaterIntentServiceBase.getDefinitionUpdateIntent(ctx, MivelorUpdateService.class);
		updateService.putExtra("licenseKey", licenseKey);
		updateService.putExtra("datFileLocation", DefHandler.getDefsDir(ctx));
		updateService.putExtra("connectTimeout", 5000);
		updateService.putExtra("readTimeout", 5000);
		updateService.putExtra("baseUrl", "http://avdl.ctmail.com/android/def5-anc/");
		int updatePolicy = ctx.getSharedPreferences("scanEngine", Context.MODE_PRIVATE).getInt("updatePolicy", UpdaterBase.UPDATE_POLICY_UNRESTRICTED);
		updateService.putExtra("updatePolicy", updatePolicy);
		// The update service broadcasts its status when it is done; the definitions version then
		// in use is asked for (getVersions) and handed to the listener's updateComplete.
		BroadcastReceiver updateStatus = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first means a receiver handles a single status broadcast, and each
				// updateDefs call adds its own.
				ctx.getApplicationContext().unregisterReceiver(this);
				// Skips the version query while unbound or mid-scan, since getVersions clears
				// taskName and reportLog.
				if (mService != null && scannerStatus == STATUS_NO_SCAN_RUNNING) {
					getVersions();
				}
			}
		};
		IntentFilter filter = new IntentFilter(UpdaterIntentServiceBase.ACTION_UPDATE_STATUS);
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out; older
		// releases take the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.getApplicationContext().registerReceiver(updateStatus, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.getApplicationContext().registerReceiver(updateStatus, filter);
		}
		ctx.startService(updateService);
		LogS.d(TAG, "Update service started");
	}

	/**
	 * Asks the service for scanner information; the reply reaches onReceiveScannerInformation,
	 * which passes the definition file version to updateComplete.
	 */
	private void getVersions() {
		detectedInfection = false;
		ServiceController ctrl = new ScanServiceController(
				mService, mMessenger, scannerId);
		taskName = "";
		reportLog.setLength(0);
		ctrl.say(MPServiceBase.MSG_ATTACH_CLIENT, null);
		ctrl.say(MPServiceBase.MSG_SET_DAT_FILE_LOCATION, ctx.getFilesDir()
				+ File.separator + "defs");
		ctrl.say(MPServiceBase.MSG_SET_CLOUD_ACCESS_KEY,
				ScanService.cloudAccessKey);
		ctrl.say(MPServiceBase.MSG_GET_SCANNER_INFORMATION, null);

		detectedInfection = false;
	}

	public void disConnectService() {
		ctx.unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LogS.d(TAG, "onServiceConnected(): " + name);
		mService = new Messenger(service);
		// savedInstance is null here and scannerId is -1 on a fresh connection, so restoreInstance
		// registers the client and starts watching.
		restoreInstance(savedInstance);
		savedInstance = null;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LogS.d(TAG, "onServiceDisconnected(): " + name);
		// Unregistration needs mService, so it runs before the field is cleared.
		if (scannerStatus != STATUS_NO_SCAN_RUNNING) {
			unregisterScanner();
		}
		scannerId = -1;
		mService = null;
	}

	/**
	 * Overwrites lastReportLog.txt in private app storage with the report in the platform default
	 * charset; write errors are dropped silently.
	 */
	private void saveLastReport(Context context, StringBuilder log) {
		try {
			FileOutputStream lastReportLog;
			lastReportLog = context.openFileOutput("lastReportLog.txt", Context.MODE_PRIVATE);
			lastReportLog.write(log.toString().getBytes());
			lastReportLog.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Reads the whole file in one read sized by available(), decodes it with the default charset
	 * and appends it to log; a missing file leaves log unchanged.
	 */
	private void readLastReport(Context context, StringBuilder log) {
		try {
			FileInputStream lastReportLog;
			lastReportLog = context.openFileInput("lastReportLog.txt");
			int sz = lastReportLog.available();
			byte[] dataArray = new byte[sz];
			lastReportLog.read(dataArray);
			lastReportLog.close();
			log.append(new String(dataArray));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Starting the service before binding keeps it running after unbindService; the binding itself
	 * completes later in onServiceConnected.
	 */
	void onFirstInstance() {

		mBindingIntent = new Intent(ctx, MivelorMalwareProtectionService.class);
		mBindingIntent.putExtra("datFileLocation", DefHandler.getDefsDir(ctx));
		mBindingIntent.putExtra("cloudAccessKey", cloudAccessKey);
		mBindingIntent.putExtra("enablePua", enablePua);
		ctx.startService(mBindingIntent);
		Boolean success = ctx.bindService(mBindingIntent, this, Context.BIND_AUTO_CREATE);
		taskName = "";
		LogS.d(TAG, "bindService(): " + success.toString() + ", scannerStatus: " + scannerStatus + ", scannerId: " + scannerId);
		reportLog.setLength(0);
	}

	// Restore the state of the service.
	void restoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			scannerId = savedInstanceState.getInt("scannerId");
			scannerStatus = savedInstanceState.getInt("scanStatus");
			String log = savedInstanceState.getString("reportLog");
			reportLog = new StringBuilder(log);
			taskName = savedInstanceState.getString("taskName");
			LogS.d(TAG, "restoreInstance(): " + "scannerId: " + scannerId + ", scannerStatus: " + scannerStatus + ", taskName: " + taskName);
		}
		ServiceController ctrl = new ScanServiceController(
				mService, mMessenger, scannerId);
		// ctrl captured the id before the registration reply arrives, so this START_WATCHING goes
		// out tagged -1.
		if (scannerId == -1) {
			registerScanner();
			ctrl.say(MPServiceBase.MSG_START_WATCHING, null);

		} else if (mService != null) {

			// A known id only needs the client re-attached, and only while bound.
			ctrl.say(MPServiceBase.MSG_ATTACH_CLIENT, null);
		}
	}

	/**
	 * Adds the storage root from DetermineSdStorage to the watch list, then starts watching; it
	 * needs a bound service, as say throws on a null mService.
	 */
	public void startFolderMonitoring() {
		ServiceController ctrl = new ScanServiceController(mService, mMessenger, scannerId);
		DetermineSdStorage getDir = new DetermineSdStorage();
		ctrl.say(MPServiceBase.MSG_ADD_FOLDER_TO_MONITOR, getDir.getSdStorageFolder());

		Thread myThread = new Thread(getDir.getSdStorageFolder());
		myThread.start();
		ctrl.say(MPServiceBase.MSG_START_WATCHING, null);
	}

	/**
	 * Mirror of startFolderMonitoring: removes the same folder, then stops watching.
	 */
	public void stopFolderMonitoring() {
		ServiceController ctrl = new ScanServiceController(mService, mMessenger, scannerId);
		DetermineSdStorage getDir = new DetermineSdStorage();
		ctrl.say(MPServiceBase.MSG_REMOVE_FOLDER_FROM_MONITOR, getDir.getSdStorageFolder());
		ctrl.say(MPServiceBase.MSG_STOP_WATCHING, null);
	}

	/**
	 * Acts as a toggle on scannerStatus: idle starts a device scan, a running device scan is asked
	 * to stop, and context or downloads scans are left alone.
	 */
	public void scanAllFiles() {
		ServiceController ctrl = new ScanServiceController(mService, mMessenger, scannerId);

		switch (scannerStatus) {
		case STATUS_NO_SCAN_RUNNING:
			detectedInfection = false;
			virusFileItem.clear();
			// A new scan discards the previous report and detections before writing the header.
			reportLog.setLength(0);
			String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
			reportLog.append(String.format("Scan started on: %s%n", currentDateTimeString));
			taskName = String.format("Type selected: Scan All Files %n");
			reportLog.append(taskName);
			reportLog.append(String.format("=========================================%n"));

			ctrl.say(MPServiceBase.MSG_ATTACH_CLIENT, null);

			ctrl.say(MPServiceBase.MSG_SET_PUA_HANDLING, enablePua);
			ctrl.say(MPServiceBase.MSG_START_SCAN_DEVICE, "/");// scan from the root folder
			// Set right after sending, without waiting for a reply; it returns to idle only in
			// onReceiveScanTaskComplete.
			scannerStatus = STATUS_SCAN_DEVICE_RUNNING;
			break;
		case STATUS_SCAN_DEVICE_RUNNING:
			// Status stays device-running until the task-complete reply arrives, so a second call
			// repeats the stop request.
			ctrl.say(MPServiceBase.MSG_STOP_SCAN, null);
			break;
		case STATUS_SCAN_CONTEXT_RUNNING:
		case STATUS_SCAN_DOWNLOADS_RUNNING:
		default:
			break;
		}
	}

	/**
	 * Sends this object's toString as the client name with replyTo set, so the assigned id comes
	 * back through onReceiveRegisterClient; send failures, including a null mService, are only
	 * logged.
	 */
	void registerScanner() {
		try {
			Message msg = Message.obtain(mHandler, MPServiceBase.MSG_REGISTER_CLIENT, 0, 0, toString());
			msg.replyTo = mMessenger;
			mService.send(msg);
		} catch (RemoteException e) {
			LogS.d(TAG, "registerScanner(): " + e.getMessage());
		} catch (RuntimeException e) {
			LogS.d(TAG, "registerScanner(): " + e.getMessage());
		}
	}

	/**
	 * Passes the current scannerId in arg1 with no replyTo, so no answer is expected; failures are
	 * only logged.
	 */
	void unregisterScanner() {
		try {
			Message msg = Message.obtain(null, MPServiceBase.MSG_UNREGISTER_CLIENT, scannerId, 0, toString());
			msg.replyTo = null;
			mService.send(msg);
		} catch (RemoteException e) {
			LogS.d(TAG, "unregisterScanner(): " + e.getMessage());
		} catch (RuntimeException e) {
			LogS.d(TAG, "unregisterScanner():" + e.getMessage());
		}
	}

	/**
	 * Tags every message with the scannerId captured at construction, so callers build a new
	 * controller per command batch to pick up the latest id.
	 */
	class ScanServiceController extends ServiceController {
		private int mScannerId;

		public ScanServiceController(Messenger service, Messenger messenger, int scannerId) {
			super(service, messenger);
			this.mScannerId = scannerId;
		}

		void say(int cmd, Object obj) {
			say(cmd, 0, obj);
		}

		/**
		 * Only RemoteException is caught, so a null service Messenger throws NullPointerException
		 * to the caller.
		 */
		void say(int cmd, int flags, Object obj) {
			try {
				Message msg = Message.obtain(null, cmd, mScannerId, flags, obj);
				msg.replyTo = super.mMessenger;
				super.mService.send(msg);
			} catch (RemoteException e) {
				LogS.d(TAG, "sendMessageToService(): " + e.getMessage());
			}
		}
	}

	/**
	 * Base sender that puts 0 in arg1; every caller in this class builds the ScanServiceController
	 * subclass instead.
	 */
	class ServiceController {
		private Messenger mService;
		private Messenger mMessenger;

		public ServiceController(Messenger service, Messenger messenger) {
			this.mService = service;
			this.mMessenger = messenger;
		}

		void say(int cmd, Object obj) {
			say(cmd, 0, obj);
		}

		void say(int cmd, int flags, Object obj) {
			try {
				Message msg = Message.obtain(null, cmd, 0, flags, obj);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				LogS.d(TAG, "sendMessageToService(): " + e.getMessage());
			}
		}
	}

	/**
	 * Maps a detection-type value to its name in detectionTypes: value 24 gives Trojan, and any
	 * value of 28 or more gives Undetermined.
	 */
	class HumanReadableDetectionType {

		private final int MAX_DETECTION_TYPES = 28;
		VseDetectionType detectionType;

		public HumanReadableDetectionType(VseDetectionType tp) {
			this.detectionType = tp;
		}

		@Override
		public String toString() {
			if (detectionType.valueOf() >= MAX_DETECTION_TYPES) {
				return "Undetermined";
			}
			String stringToReturn = detectionTypes[detectionType.valueOf()];
			return stringToReturn;
		}
	}

	/**
	 * Turns the service's replies into ScanServiceListener calls and report text; the Activity
	 * passed in is only forwarded to the base class.
	 */
	class IncomingHandler extends MPServiceClientHandler<Activity> {

		IncomingHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void onReceiveScannerInformation(ScannerInformation scannerInformation, int result) {
			getScanServiceListener().updateComplete(scannerInformation.getDatFileVersion());
		}

		@Override
		protected void onReceiveRegisterClient(int newScannerId, int result) {
			try {
				// Later controllers tag their messages with this id; result is not checked.
				scannerId = newScannerId;
			} catch (RuntimeException e) {
				LogS.d(TAG, "onReceiveRegisterClient(): " + e.getMessage());
			}
		}

		@Override
		protected void onReceiveScanTaskComplete(ScannerStatistics scannerStatistics, int result) {
			// the service also completes the information request of getVersions: no scan ended
			if (scannerStatus == STATUS_NO_SCAN_RUNNING) {
				return;
			}

			// Builds the report footer from the statistics, saves it if saveReport is on, hands
			// over the list and text, and only then returns to idle.
			detectedInfection = scannerStatistics.getDetectedCount() > 0;
			reportLog.append(String.format("=========================================%n"));
			String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
			reportLog.append(String.format("Scan ended on: %s%n", currentDateTimeString));

			reportLog.append(String.format("Definition files version: %s%n", scannerStatistics.getDatFileVersion()));
			reportLog.append(String.format("Engine version: %s%n", scannerStatistics.getSdkVersion()));

			reportLog.append(String.format("Total number of infections found: %d%n", scannerStatistics.getDetectedCount()));

			reportLog.append(String.format("Total number of files scanned: %d%n", scannerStatistics.getFilesCount()));

			reportLog.append(String.format("Total number of packages scanned: %d%n", scannerStatistics.getPackagesCount()));
			reportLog.append(String.format("Total number of objects processed: %d%n", scannerStatistics.getProcessedCount()));

			reportLog.append(String.format("Total number of failures: %d%n", scannerStatistics.getFailedCount()));
			LogS.d(TAG, "reportLog(): " + reportLog.toString());
			if (ctx.getSharedPreferences("scanEngine", Context.MODE_PRIVATE).getBoolean("saveReport", true)) {
				saveLastReport(ctx, reportLog);
			}
			// virusFileItem is passed itself, not a copy, and scanAllFiles clears it when the next
			// scan starts.
			getScanServiceListener().allScanComplete(virusFileItem, reportLog.toString());
			// Reset last, so scanAllFiles can start another scan only after the listener has the
			// results.
			scannerStatus = STATUS_NO_SCAN_RUNNING;
		}

		@Override
		protected void onReceiveScannerNotification(ScannerNotificationMessage notificationMessage) {
			try {
				String scanedItem = "";
				// Packaged items are named by package then archive name with no separator, so p
				// and a give pa; otherwise the object name is used, with null parts rendered as
				// null.
				if (notificationMessage.getContainingPackage() != null) {
					scanedItem = String.format("%s%s",
							notificationMessage.getContainingPackage(),
							notificationMessage.getArchiveName());
				} else {
					scanedItem = new StringBuilder(String.valueOf(notificationMessage.getObjectName())).append(notificationMessage.getArchiveName()).toString();
				}

				getScanServiceListener().fileIsScanning(scanedItem);
				if (notificationMessage.isDetection()) {
					HumanReadableDetectionType tp = new HumanReadableDetectionType(notificationMessage.getDetectionType());
					// The report line reads item: detection name [type name], for example x: y
					// [Trojan] for type 24.
					String reportLine = String.format("%s: %s [%s]%n", scanedItem, notificationMessage.getDetectionName(), tp.toString());
					VirusFileItem vfi = new VirusFileItem();
					vfi.fileName = scanedItem;
					vfi.detail = notificationMessage.getDetectionName();
					getScanServiceListener().findVirusFile(vfi);
					virusFileItem.add(vfi);
					reportLog.append(reportLine);
				}
			} catch (RuntimeException e) {
				// A failure in one notification is logged and does not stop later ones.
				LogS.d(TAG, "onReceiveScannerNotification(): " + e.getMessage());
			}
		}
	}

	class DetermineSdStorage {
		final String myFolderName = "/";

		DetermineSdStorage() {

		}

		/**
		 * Returns the external storage directory's absolute path with a trailing separator,
		 * creating the folder if missing; the data directory is used only when the storage state
		 * is null.
		 */
		String getSdStorageFolder() {
			File myFolder = null;
			if (Environment.getExternalStorageState() == null) {
				// create new file directory object
				myFolder = new File(Environment.getDataDirectory() + "/");

				// if phone WITH emmc card
			} else if (Environment.getExternalStorageState() != null) {
				// search for directory on SD card
				myFolder = new File(Environment.getExternalStorageDirectory()
						+ "/");

			} // end of SD card checking

			// if no directory exists, create new directory
			if (!myFolder.exists()) {
				myFolder.mkdir();
			}

			String sATSDFile = myFolder.getAbsolutePath() + File.separator;
			Log.d(TAG, "location is: " + sATSDFile);
			return sATSDFile;
		}
	}

	public static boolean getEnablePua() {
		return enablePua;
	}
}
