/*
 * Runs malware scans for bound clients: each client registers over a Messenger and gets an integer
 * id tied to a new scanner of the subclass's first type argument, kept in static maps shared by
 * every instance. Scan and query requests reach IncomingHandler, which stores the scanner in
 * mRunners and the task code and argument in mParams under a new Thread, then starts that thread
 * on this service's run(). run() takes the scanner's one-permit semaphore, initializes the
 * scanner, applies exclusions and performs the task; it then closes the scanner and, if the client
 * still has a messenger, sends MSG_TASK_COMPLETED with statistics. Engine callbacks reach onEvent,
 * which relays notifications to the client's messenger and, when enabled, sends explicit
 * broadcasts to the receiver class given as the second type argument. ObserverImpl separately
 * keeps a persisted list of watched folders whose FileObservers scan files written or moved into
 * them, using short-lived scanners that belong to no client.
 */
package com.mivelor.av;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.mivelor.av.jvse.IVseEvents;
import com.mivelor.av.jvse.IVseEx;
import com.mivelor.av.jvse.VSEDWORD;
import com.mivelor.av.jvse.VSEException;
import com.mivelor.av.jvse.VseEvIdType;
import com.mivelor.av.jvse.VseHandle;
import com.mivelor.av.jvse.VsePropId;
import com.mivelor.av.jvse.VseResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Both type arguments are read by reflection from getGenericSuperclass(), so a concrete subclass
 * must extend MPServiceBase directly with concrete type arguments; a raw or indirect subclass
 * makes the ParameterizedType casts in getPersistentReceiverClass and getInstanceOfScanner fail.
 * SCANNER also needs a public no-argument constructor.
 */
public abstract class MPServiceBase<SCANNER extends ScannerImpl, RECEIVER extends BroadcastReceiver> extends Service implements IVseEvents, Runnable, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Action strings of the intents built by the broadcast helpers; each intent names the RECEIVER
	 * class explicitly, so only that component receives it.
	 */
	public static final String ACTION_INFO_MESSAGE = "com.mivelor.av.INFO_MESSAGE";
	public static final String ACTION_INFO_MALWARE_DETECTED = "com.mivelor.av.INFO_MALWARE_DETECTED";
	public static final String ACTION_INFO_COMPLETED = "com.mivelor.av.INFO_COMPLETED";
	public static final String ACTION_INFO_SCANNER_INFORMATION = "com.mivelor.av.INFO_SCANNER_INFORMATION";

	/**
	 * Status codes produced by IncomingHandler.isTaskRunning and sent back as arg2 of the
	 * MSG_GET_TASK_STATUS reply.
	 */
	public static final int TASK_PENDING = 1;
	public static final int TASK_RUNNING = 2;
	public static final int TASK_FINISHED = 3;
	
	/**
	 * Request codes matched on msg.what by handleMessage. Several are reused: REGISTER_CLIENT,
	 * GET_TASK_STATUS, GET_SCANNER_INFORMATION and GET_SCANNER_STATISTICS are also the what of the
	 * replies, and the start and query codes double as the task kind that run() switches on.
	 * SCANNER_NOTIFICATION and TASK_COMPLETED are only ever sent to clients.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_GET_SCANNER_INFORMATION = 3;
	public static final int MSG_GET_SCANNER_STATISTICS = 4;
	public static final int MSG_GET_TASK_STATUS = 5;
	public static final int MSG_SET_DAT_FILE_LOCATION = 6;
	public static final int MSG_SET_CLOUD_ACCESS_KEY = 7;
	public static final int MSG_START_SCAN_FOLDER = 8;
	public static final int MSG_START_SCAN_CONTEXT = 9;
	public static final int MSG_START_SCAN_DOWNLOADS = 10;
	public static final int MSG_START_SCAN_MOUNT_POINTS = 11;
	public static final int MSG_START_SCAN_DEVICE = 12;
	public static final int MSG_STOP_SCAN = 13;
	public static final int MSG_SCANNER_NOTIFICATION = 14;
	public static final int MSG_VIRUS_LIST_NOTIFICATION = 15;
	public static final int MSG_TASK_COMPLETED = 16;
	public static final int MSG_ENABLE_BROADCASTS = 17;
	public static final int MSG_DISABLE_BROADCASTS = 18;
	public static final int MSG_SET_PUA_HANDLING = 19;
	public static final int MSG_ATTACH_CLIENT = 20;
	public static final int MSG_DETACH_CLIENT = 21;
	public static final int MSG_START_WATCHING = 22;
	public static final int MSG_STOP_WATCHING = 23;
	public static final int MSG_ADD_FOLDER_TO_MONITOR = 24;
	public static final int MSG_REMOVE_FOLDER_FROM_MONITOR = 25;
	public static final int MSG_ADD_EXCLUSION = 26;
	public static final int MSG_REMOVE_EXCLUSION = 27;
	public static final int MSG_OPERAION_NOT_IMPLEMENTED = 28;
	public static final int MSG_START_SCAN_MESSAGES = 29;

	private static String TAG = MPServiceBase.class.getSimpleName();
	/**
	 * Next scanner id handed out by the static getScannerId(); ids start at 1, which leaves -1
	 * free to mean "no scanner" in the register reply and in the instance getScannerId(scanner).
	 */
	private static Integer integerSeed = 1; 
	/**
	 * Reply messenger per scanner id. It is kept apart from mClients so attach and detach can swap
	 * or drop a client's messenger while its scanner and running task stay in place.
	 */
	private static final ConcurrentHashMap<Integer, Messenger> mMessengerLookup = new ConcurrentHashMap<Integer, Messenger>();
	private static final ConcurrentHashMap<Integer, ScannerImpl> mClients = new ConcurrentHashMap<Integer, ScannerImpl>();
	/**
	 * Worker thread to the scanner it serves. An entry exists from the moment a handler schedules
	 * a task until run()'s finally block removes it, and isTaskRunning derives a scanner's status
	 * from this map.
	 */
	private static final ConcurrentHashMap<Thread, ScannerImpl> mRunners = new ConcurrentHashMap<Thread, ScannerImpl>();
	/**
	 * Task code and argument for each worker thread; run() removes its entry as soon as it starts.
	 */
	private static final ConcurrentHashMap<Thread, Pair<Integer, Object>> mParams = new ConcurrentHashMap<Thread, Pair<Integer, Object>>();
	/**
	 * One-permit semaphore per registered scanner, so two tasks queued for the same scanner run
	 * one after the other rather than sharing it.
	 */
	private static final ConcurrentHashMap<ScannerImpl, Semaphore> mLocks = new ConcurrentHashMap<ScannerImpl, Semaphore>();
	/**
	 * Statistics of each scanner's last scanning task, returned by MSG_GET_SCANNER_STATISTICS;
	 * query tasks never overwrite them.
	 */
	private static final ConcurrentHashMap<ScannerImpl, ScannerStatistics> mStatistics = new ConcurrentHashMap<ScannerImpl, ScannerStatistics>();

	/**
	 * Every watched folder's observer. The Vector object itself is also the monitor that
	 * ObserverImpl holds whenever it iterates or changes the list.
	 */
	private final Vector<FileObserverBase> mObservers = new Vector<FileObserverBase>();
	/**
	 * Resolved by the field initializer, before the constructor body runs; it is the target
	 * component of every broadcast intent.
	 */
	private Class<RECEIVER> classR = this.getPersistentReceiverClass();
	private final IncomingHandler mIncomingHandler;
	private final Messenger mMessenger;
	private final ObserverImpl mObserverManipulator;
	private final ExclusionsBase mExclusions;
	
	/**
	 * The three settings below come from the bind intent, may be replaced by the persisted values
	 * in loadInternals, and are copied into each scanner when it is created; mPuaHandling also
	 * follows MSG_SET_PUA_HANDLING.
	 */
	private boolean mPuaHandling;
	private String mDatFileLocation;
	private String mCloudAccessKey;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MPServiceBase()
	{
		mPuaHandling = false;
		// The cast through the raw type is needed because the handler is typed to
		// MPServiceBase<ScannerImpl, BroadcastReceiver> while this instance carries the subclass's
		// type arguments. The handler keeps only a weak reference to the service.
		mIncomingHandler = new IncomingHandler((MPServiceBase<ScannerImpl, BroadcastReceiver>) (MPServiceBase) this);
		mMessenger = new Messenger(mIncomingHandler);
		mObserverManipulator = new ObserverImpl();
		mExclusions = new ExclusionsBase();
	}

	/**
	 * When binding to the service, we return an interface to our messenger
	 * for sending messages to the service.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		
		// Each bind overwrites the service-wide settings, which affect only scanners created
		// afterwards. A missing dat location extra yields "", not null, so the null fallback in
		// initializeScanner does not apply to it; a missing key stays null and a missing PUA flag
		// is false.
		mDatFileLocation = getDatLocation(intent);
		mCloudAccessKey = getLicense(intent);
		mPuaHandling = getPuaHandling(intent);
		
		return mMessenger.getBinder();
	}

	/**
	 * When the service is starting we set it to start-sticky and check for
	 * watch folder persistence using the ObserverImpl class.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		// loadObservers also reloads the persisted dat location and cloud key, replacing the
		// values onBind stored, and rebuilds the watched-folder list from the persisted file.
		mObserverManipulator.loadObservers();
		Context context = this.getBaseContext();
		if (context != null) {
			SharedPreferences settings = getBaseContext().getSharedPreferences("exclusions", Context.MODE_PRIVATE);
			if (settings != null) {
				Log.d(TAG, "MPServiceBase() : " + this.toString());
				Log.d(TAG, "MPServiceBase().listener: " + this.toString());
				// Any later change to the "exclusions" preferences calls
				// onSharedPreferenceChanged, which reloads the exclusion lists for tasks started
				// afterwards.
				settings.registerOnSharedPreferenceChangeListener(this);
			} else {
				Log.e(TAG, "Unable to get shared preferences");
			}
		}
		
		return START_STICKY;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		Log.d(TAG, "Preference changed for key: " + key);
		
		// Holds the same service monitor as setExclusions, so a worker thread never copies the
		// lists into its scanner while they are being reloaded.
		synchronized(this) {
			Log.d(TAG, "Reloading the exclusions..");
			mExclusions.loadGlobalExclusions(getBaseContext());
			Log.d(TAG, "Total number of exclusions: " + (mExclusions.getFileExclusions().length + mExclusions.getFolderExclusions().length + mExclusions.getPackageExclusions().length));
		}
	}
	
	/**
	 * onEvent callback is the main connection between this code and the DLL.
	 * whenever the DLL wishes to notify code about events, it calls this function.
	 * basically here we setup the status to return to the caller, and send
	 * notification messages to clients. we also send broadcast notifications
	 * for the events which we intend to handle.
	 */
	@Override
	public VseResult onEvent(final VseHandle hScan, final VseEvIdType evId, final Object context) {

		// The context object is the scanner itself, because both registration and
		// initializeScanner call setContext(scanner) before any scan.
		ScannerImpl scanner = (ScannerImpl) context;

		// A pending stop() is honoured here, at the next callback, by setting the interrupt
		// property on the scan handle; no notification or broadcast is sent for that event, but it
		// still reaches scanner.onEvent below.
		if (scanner.isStopped()) {
			try {
				scanner.getInterfaceEx().vseSet(hScan, VsePropId.vsePropIdInterruptScan, VSEDWORD.INTERRUPT_SCAN);
				Log.d(TAG, "stop() honored");
			} catch (VSEException e) {
				Log.e(TAG, e.getMessage());
			}
		} else {
			// Event id 128 skips the notification and the scanner's own handler and is answered by
			// onVirusList; every other event becomes a ScannerNotificationMessage for the
			// scanner's client.
			if (evId.equals(128)) {
				return onVirusList(hScan, scanner);
			} else {
				ScannerNotificationMessage msg = ScannerNotificationMessage.obtain(scanner.getInterfaceEx(), hScan, scanner.getContainingPackage(), scanner.getNumPackages());
				sendNotificationMessage(scanner, msg);
				
				// Watcher scanners turn broadcasts on in initializeScanner. Event id 16 gets a
				// malware-detected broadcast carrying the detection name; ids 256 and 32 get an
				// info broadcast built from the object and archive names.
				if (scanner.broadcastsEnabled) {
					if (evId.equals(16)) {
						broadcastMalwareMessage(msg);
					} else if (evId.equals(256)) {
						try {
							IVseEx vseEx = scanner.getInterfaceEx();
							String objectName = (String) vseEx.vseGet(hScan, VsePropId.vsePropIdObjectName);
							String archiveName = (String) vseEx.vseGet(hScan, VsePropId.vsePropIdObjectArchiveName);
							// The two names are joined with no separator, and a null archive name
							// is appended as the text "null" by string concatenation.
							broadcastMessage(ACTION_INFO_MESSAGE, objectName + archiveName);
						} catch (VSEException e) {
							Log.e(TAG, "onEvent(): " + e.getMessage());
						}
					} else if (evId.equals(32)) {
						try {
							IVseEx vseEx = scanner.getInterfaceEx();
							String objectName = (String) vseEx.vseGet(hScan, VsePropId.vsePropIdObjectName);
							String archiveName = (String) vseEx.vseGet(hScan, VsePropId.vsePropIdObjectArchiveName);
							broadcastMessage(ACTION_INFO_MESSAGE, objectName + archiveName);
						} catch (VSEException e) {
							Log.e(TAG, "onEvent(): " + e.getMessage());
						}
					}
				}
			}
		}
		// The scanner decides the result returned to the engine for every event except id 128,
		// including events that arrive while a stop is pending.
		return scanner.onEvent(hScan, evId, scanner);
	}

	/**
	 * The main code which calls on the DLL is here. the task code performs all scans
	 * depending on the parameters queued for the worker thread. We can cancel the scan
	 * task from the onEvent() callback calling ScannerImpl.stop() method.
	 * When a worker thread finishes running, we send a task completed message
	 * with the scanner statistics to the client.
	 */
	@Override
	public void run() {
		// Each task is found through the current thread, so only threads that a handler placed in
		// mRunners do any work; any other caller finds no scanner and returns at once.
		Thread me = Thread.currentThread();

		ScannerImpl scanner = mRunners.get(me);
		Semaphore lock = null;

		if (scanner != null) {
			int rc = VseResult.vseResultOk.valueOf();
			ScannerStatistics scannerStatistics;
			Messenger remote;
			try {
				// Removing the parameters here stops them from outliving the task; the pair's
				// first value picks the case in the switch below.
				Pair<Integer, Object> pair = mParams.remove(me);
				Object param = pair.second;
				
				// Definition files are copied from resources before the scanner is initialized, so
				// a first scan on a fresh install has files to load.
				if (!DefHandler.hasDefinitionFilesFolder(this.getBaseContext())) {
					/* Copy files from internal memory to external if required. */
					DefHandler.copyDefinitionFilesFromResource(this.getBaseContext());
				}
				
				// Blocks while another task of the same scanner holds the permit. If the scanner
				// was unregistered meanwhile, its lock is gone and lock stays null, which the
				// release in finally tolerates.
				try {
					lock = mLocks.get(scanner);
					lock.acquire();
				} catch (InterruptedException e) {
				} catch (NullPointerException e) {
				}
				
				/* Initialize the scanner */
				scanner.initialize();
				
				/* Set exclusions */
				setExclusions(scanner);

				Log.d(TAG, "setExclusions(): total: " + (mExclusions.getFileExclusions().length + mExclusions.getFolderExclusions().length + mExclusions.getPackageExclusions().length));

				switch (pair.first) {
					case MSG_START_SCAN_FOLDER:
					case MSG_START_SCAN_CONTEXT:
						// The argument is the folder path for a folder task and the service's base
						// Context for a context task; the handler has already set the scan flags
						// from arg2.
						scanner.scan(param);
						break;
					case MSG_START_SCAN_DOWNLOADS:
						/* just scan the default downloads folder */
						scanner.scan(this.getExternalStoragePublicDownload());
						break;
					case MSG_START_SCAN_MOUNT_POINTS:
						/* parse all the mount points for external storage, and traverse each of them */
						ArrayList<String> mountPoints = locateSdcardMounts();
						for (int index = 0; index < mountPoints.size(); ++index) {
							scanner.scan(mountPoints.get(index));
						}
						break;
					case MSG_START_SCAN_DEVICE:
						/* the folder the client gives (ScanService sends "/"), then the installed packages */
						scanner.scan(param);
						scanner.scan(this.getBaseContext());
						break;
					case MSG_GET_SCANNER_INFORMATION:
						// The reply carries rc as arg1 and the information as obj. A
						// RemoteException means the client's messenger is dead, so the client is
						// unregistered and rc records the failure for the completion message.
						ScannerInformation scannerInformation = ScannerInformation.obtain(scanner);
						try {
							remote = this.getMessenger(scanner); 
							remote.send(Message.obtain(mIncomingHandler, MSG_GET_SCANNER_INFORMATION, rc, 0, scannerInformation));
						} catch (RemoteException e) {
							rc = VseResult.vseResultFail.valueOf();
							mIncomingHandler.unregisterClient(this.getScannerId(scanner), null);
						}

						if (scanner.broadcastsEnabled) {
							broadcastScannerInformationmessage(scannerInformation);
						}
						break;
					case MSG_GET_SCANNER_STATISTICS:
						/* the figures of the scanner's last scan: this task's handle is a new one */
						scannerStatistics = mStatistics.containsKey(scanner) ? mStatistics.get(scanner) : ScannerStatistics.obtain(scanner, (String) scanner.getTag());
						try {
							remote = this.getMessenger(scanner);
							remote.send(Message.obtain(mIncomingHandler, MSG_GET_SCANNER_STATISTICS, rc, 0, scannerStatistics));
						} catch (RemoteException e) {
							rc = VseResult.vseResultFail.valueOf();
							mIncomingHandler.unregisterClient(this.getScannerId(scanner), null);
						}
						break;
					case MSG_START_SCAN_MESSAGES:
						scanner.scan(param);
						break;
					default:
						break;
				}
				// Only scanning tasks store statistics, so a statistics or information query never
				// replaces the figures of the last real scan.
				if (pair.first != MSG_GET_SCANNER_INFORMATION && pair.first != MSG_GET_SCANNER_STATISTICS) {
					mStatistics.put(scanner, ScannerStatistics.obtain(scanner, (String) scanner.getTag()));
				}
			} catch (VSEException e) {
				// The engine's result code becomes arg1 of MSG_TASK_COMPLETED; after a
				// RuntimeException rc keeps its earlier value, usually vseResultOk.
				rc = e.getResult().valueOf();
				Log.d(TAG, "VSEException: " + e.getMessage() + " :: " + e.getResult());
			} catch (RuntimeException e) {
				Log.d(TAG, "RuntimeException: " + e.getMessage());
			} finally {
				// Removing the thread first makes isTaskRunning report TASK_PENDING for this
				// scanner from here on, so a new start request is accepted even before this task's
				// cleanup ends.
				mRunners.remove(me);
				// These completion statistics are taken before the scanner is closed and are sent
				// with every task, including information and statistics queries, which therefore
				// give the client two replies.
				scannerStatistics = ScannerStatistics.obtain(scanner, (String) scanner.getTag());
				/* Close the scanner */
				scanner.close();

				try {
					lock.release();
				} catch (NullPointerException e) {
				}

				try {
					remote = this.getMessenger(scanner);
					// No messenger exists when the client is detached or has been unregistered,
					// for instance by a stop during unregisterClient; the completion message is
					// then dropped.
					if (remote != null) {
						remote.send(Message.obtain(mIncomingHandler, MSG_TASK_COMPLETED, rc, 0, scannerStatistics));
					}
				} catch (RemoteException e) {
					Log.e(TAG, "sendNotificationMessage(): " + e.getMessage());
					mIncomingHandler.unregisterClient(this.getScannerId(scanner), null);
				}
			}
		}
	}

	/**
	 * Copies the current file, folder and package exclusions into the scanner under the service
	 * monitor, the same monitor onSharedPreferenceChanged holds while reloading them.
	 */
	private void setExclusions(final ScannerImpl scanner) throws VSEException {
		synchronized (this) {
			scanner.setExcludedFiles(mExclusions.getFileExclusions());
			scanner.setExcludedFolders(mExclusions.getFolderExclusions());
			scanner.setExcludedPackages(mExclusions.getPackageExclusions());
		}
	}

	/**
	 * Answers every event with id 128 with vseResultOk, and the scanner's own onEvent is not
	 * consulted for those events.
	 */
	private VseResult onVirusList(final VseHandle hScan, final ScannerImpl scanner) {
		return VseResult.vseResultOk;
	}

	/**
	 * Get the concrete implementation of the BroadcastReceiver from the overriding class. this is
	 * used to broadcast events.
	 */
	private Class<RECEIVER> getPersistentReceiverClass() {

		// Index 1 is RECEIVER; this runs from a field initializer, so it executes once per service
		// instance before the constructor body.
		@SuppressWarnings("unchecked")
		Class<RECEIVER> clazz = (Class<RECEIVER>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
		return clazz;
	}

	/**
	 * Create a new instance of the scanner implementation given as the first
	 * type argument of the overriding class.
	 */
	@SuppressWarnings("unchecked")
	private SCANNER getInstanceOfScanner() {
		// Index 0 is SCANNER. Any failure, including a missing public no-argument constructor, is
		// rethrown as a RuntimeException, which registration turns into vseResultInitFailed.
		ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
		try {
			Class<SCANNER> type = (Class<SCANNER>) pt.getActualTypeArguments()[0];
			Constructor<SCANNER> ct = type.getConstructor();
			SCANNER t = ct.newInstance();
			Log.d(TAG, "getInstanceOfT() : " + t.toString());
			return t;
		} catch (IndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Use this method to broadcast messages to any listening parties.
	 * @param intentString
	 * @param message
	 */
    private void broadcastMessage(final String intentString, final String message) {
        // The text is put in the scheme-specific part of a "content" Uri; Uri.fromParts encodes
        // it, so a receiver reads it back with getSchemeSpecificPart.
        Intent intent = new Intent(this.getBaseContext(), classR);
        intent.setAction(intentString);
        Uri uri = Uri.fromParts("content", message, null);
        intent.setData(uri);
        this.sendBroadcast(intent);
    }

    /**
     * Use this method to broadcast notice to any listeners of a malware that
     * was found.
     * @param msg
     */
    private void broadcastMalwareMessage(final ScannerNotificationMessage msg) {
        Intent intent = new Intent(this.getBaseContext(), classR);
        intent.setAction(ACTION_INFO_MALWARE_DETECTED);
        // The scheme tells receivers where the detection lives: "package" when the notification
        // names a containing package, otherwise "file". For example, a detection inside an
        // installed package yields a package Uri whose scheme-specific part is the object name.
        String content = (msg.getContainingPackage() != null)? "package" : "file";
        Uri uri = Uri.fromParts(content, msg.getObjectName(), null);
        intent.setData(uri);
        intent.putExtra("detectionName", msg.getDetectionName());
        this.sendBroadcast(intent);
    }

    /**
     * Use this method to broadcast scanner information to any listeners. this can
     * be used instead of the Messages.
     * @param msg
     */
    private void broadcastScannerInformationmessage(final ScannerInformation msg) {
        Intent intent = new Intent(this.getBaseContext(), classR);
        intent.setAction(ACTION_INFO_SCANNER_INFORMATION);
        // The whole information object is sent twice: as its toString text in the Uri and as
        // separate typed extras for each field.
        Uri uri = Uri.fromParts("content", msg.toString(), null);
        intent.setData(uri);
        intent.putExtra("datId", msg.getDatId());
        intent.putExtra("datFileLocation", msg.getDatFileLocation());
        intent.putExtra("datFileVersion", msg.getDatFileVersion());
        intent.putExtra("version", msg.getVersion());
        intent.putExtra("sdkVersion", msg.getSdkVersion());
        intent.putExtra("engineVersion", msg.getEngineVersion());
        intent.putExtra("cloudAccessKey", msg.getCloudAccessKey());

        this.sendBroadcast(intent);
    }

    /**
     * used by the onEvent() callback, this method sends a scanner notification
     * to the client registered for the scanner.
     * @param scanner
     * @param message
     */
	private void sendNotificationMessage(final ScannerImpl scanner, final ScannerNotificationMessage message) {

		// The messenger is null for watcher scanners, which are never in mClients, and for
		// detached clients; their notifications are silently dropped. A RemoteException means the
		// client's process is gone, so the scanner is unregistered by its id.
		Messenger messenger = this.getMessenger(scanner);
		if (messenger != null) {
			try {
				messenger.send(Message.obtain(mIncomingHandler, MSG_SCANNER_NOTIFICATION, 0, 0, message));
			} catch (NullPointerException e) {
				Log.e(TAG, "sendNotificationMessage(NullException): " + e.getMessage());
			} catch (RemoteException e) {
				Log.e(TAG, "sendNotificationMessage(RemoteException): " + e.getMessage());
				mIncomingHandler.unregisterClient(this.getScannerId(scanner), null);
			}
		}
	}

	private void addUriToExclusionList(Uri uri) {
		// The Uri scheme gives the exclusion type and the decoded scheme-specific part gives the
		// name; for example package:com.example.app yields type "package" and name
		// "com.example.app". The change is only stored when the handler calls
		// storeGlobalExclusions.
		String exclusionName = Uri.decode(uri.getEncodedSchemeSpecificPart());
		String exclusionType = uri.getScheme();

		mExclusions.add(exclusionType, exclusionName);
	}
	
	private void removeUriFromExclusionList(Uri uri) {
		String exclusionName = Uri.decode(uri.getEncodedSchemeSpecificPart());
		String exclusionType = uri.getScheme();
		
		mExclusions.remove(exclusionType, exclusionName);
	}
	
	/**
	 * These return this so the static IncomingHandler can reach the service's event and Runnable
	 * roles through its svc reference.
	 */
	private IVseEvents getEventsInterface() {
		return this;
	}

	private Runnable getRunnable() {
		return this;
	}

	/**
	 * Resolves scanner to id to messenger with a linear search of mClients by equals; the result
	 * is null when the scanner is not registered or its client is detached.
	 */
	private Messenger getMessenger(final ScannerImpl scanner) {
		Messenger messenger = null;
		for (Map.Entry<Integer, ScannerImpl> entry : mClients.entrySet()) {
			if (scanner.equals(entry.getValue())) {
				messenger = mMessengerLookup.get(entry.getKey());
				break;
			}
		}
		return messenger;
	}

	/**
	 * Linear search by equals; returns -1 when the scanner is not registered, which
	 * unregisterClient then finds under no id.
	 */
	private Integer getScannerId(final ScannerImpl scanner) {
		Integer key = -1;
		for (Map.Entry<Integer, ScannerImpl> entry : mClients.entrySet()) {
			if (scanner.equals(entry.getValue())) {
				key = entry.getKey();
				break;
			}
		}
		return key;
	}

	/**
	 * Matches the scanner whose tag equals the given tag, where a null tag matches a scanner
	 * registered with a null tag. ConcurrentHashMap has no iteration order, so with duplicate tags
	 * any one of them may be returned.
	 */
	private Map.Entry<Integer, ScannerImpl> getScannerByTag(String tag) {
		Map.Entry<Integer, ScannerImpl> entry = null;
		for (Map.Entry<Integer, ScannerImpl> e : mClients.entrySet()) {
			String eTag = (String) e.getValue().getTag();
			if (eTag != null ? eTag.equals(tag) : tag == null) {
				entry = e;
				break;
			}
		}
		return entry;
	}

	/**
	 * Returns the worker thread now assigned to the scanner, or null once run()'s finally block
	 * has removed it; if several threads serve the scanner, whichever is met first is returned.
	 */
	private Thread getThread(final ScannerImpl scanner) {
		Thread key = null;
		for (Map.Entry<Thread, ScannerImpl> entry : mRunners.entrySet()) {
			if (scanner.equals(entry.getValue())) {
				key = entry.getKey();
				break;
			}
		}
		return key;
	}

	/**
	 * Takes the third space-separated token of each "dev_mount" line: "dev_mount sdcard
	 * /mnt/sdcard auto /devices/x" yields "/mnt/sdcard". Lines split on single spaces only, so
	 * tabs or doubled spaces shift the tokens. A missing file yields an empty list.
	 */
	private ArrayList<String> locateSdcardMounts() {
		ArrayList<String> mountPoints = new ArrayList<String>();
		try {
			FileInputStream fis = new FileInputStream("/etc/vold.fstab");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF8")));

			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("dev_mount")) {
					String[] tokens = line.split(" ");
					if (tokens.length > 2) {
						mountPoints.add(tokens[2]);
						Log.d(TAG, "Adding mount point: " + tokens[2]);
					}
				}
			}
			br.close();
			fis.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			if (e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			} else {
				Log.e(TAG, "IOException");
			}
		}

		return mountPoints;
	}
	
	/**
	 * Absent extra gives "", while getLicense gives null and getPuaHandling gives false in the
	 * same case.
	 */
	private String getDatLocation(final Intent intent) {
		String location = "";
		if (intent.hasExtra("datFileLocation")) {
			location = intent.getStringExtra("datFileLocation");
		}
		return location;
	}

	private String getLicense(final Intent intent) {
		String cloudAccessKey = null;
		if (intent.hasExtra("cloudAccessKey")) {
			cloudAccessKey = intent.getStringExtra("cloudAccessKey");
		}
		return cloudAccessKey;
	}

	private boolean getPuaHandling(final Intent intent) {
		boolean puaHandling = false;
		if (intent.hasExtra("enablePua")) {
			puaHandling = intent.getBooleanExtra("enablePua", false);
		}
		return puaHandling;
	}

	/**
	 * Returns an absolute path of the public download folder. This routine is similar to the one provided by the Android API.
	 * 
	 * @return Download folder absolute path or an empty string on error.
	 */
	private String getExternalStoragePublicDownload()
	{
		// The canonical form resolves symbolic links and relative parts; "" is returned if the
		// folder is missing or cannot be resolved.
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String ret = "";

		if (path.exists()) {
			try {
				ret = path.getCanonicalPath();
			} catch (IOException e) {
				/* Do nothing. Just return an empty string */
			}
		}
		return ret;
	}

	/**
	 * Returns the next free scanner id.
	 */
	private static Integer getScannerId() {
		// Ids rise as 1, 2, 3 and are never reused after unregistration; the only caller,
		// onHandleRegisterClient, calls it inside its synchronized block.
		Integer scannerId = integerSeed;
		integerSeed = integerSeed + 1;
		return scannerId;
	}

	/**
	 * Handles the messages sent by the clients of the service: registering
	 * scanners, starting and stopping tasks, folder monitoring and exclusions.
	 */
	private static class IncomingHandler extends MalwareProtectionServiceServerHandler<MPServiceBase<ScannerImpl, BroadcastReceiver>> {

		IncomingHandler(final MPServiceBase<ScannerImpl, BroadcastReceiver> service) {
			super(service);
		}

		@Override
		protected void onHandleRegisterClient(final Message msg) {
			// The service is held weakly, so svc can be null once the service is collected; the
			// resulting NullPointerException is caught by the RuntimeException handler below.
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			synchronized (this) {
				Integer scannerId = -1;
				int error = VseResult.vseResultOk.valueOf();
				try {
					// Exclusions are reloaded first so the new scanner sees the current lists. The
					// scanner becomes its own event context, which onEvent relies on, and msg.obj
					// becomes its tag, which unregisterClient falls back on. The maps are filled
					// only after every setup step succeeds.
					svc.mExclusions.loadGlobalExclusions(svc.getBaseContext());
					ScannerImpl scanner = svc.getInstanceOfScanner();
					scanner.setEvents(svc.getEventsInterface());
					scanner.setContext(scanner);
					scanner.setTag(msg.obj);
					scanner.setDatFileLocation(svc.mDatFileLocation);
					scanner.setCloudAccessKey(svc.mCloudAccessKey);
					scannerId = getScannerId();
					mClients.put(scannerId, scanner);
					mMessengerLookup.put(scannerId, msg.replyTo);
					mLocks.put(scanner, new Semaphore(1));
				} catch (RuntimeException e) {
					error = VseResult.vseResultInitFailed.valueOf();
				}

				try {
					// The reply carries the error code in arg1 and the new id in arg2; the id is
					// -1 when setup failed, and the client must send that id as arg1 of later
					// requests.
					msg.replyTo.send(Message.obtain(this, MSG_REGISTER_CLIENT, error, scannerId, null));
				} catch (RemoteException e) {
					Log.e(TAG, "onHandleGetDatId(): " + e.getMessage());
					onHandleUnRegisterClient(msg);
				}
			}
		}

		@Override
		protected void onHandleUnRegisterClient(final Message msg) {
			synchronized (this) {
				// arg1 is the scanner id; obj, when a String, is the tag that is tried when the id
				// is unknown.
				unregisterClient(msg.arg1, (String) msg.obj);
			}
		}

		@Override
		protected void onHandleAttachClient(final Message msg) {
			synchronized (this) {
				try {
					Integer scannerId = msg.arg1;
					Log.d(TAG, "onHandleAttachClient(): " + scannerId + " (total: " + mClients.size() + ")");
					if (mClients.containsKey(scannerId)) {
						// Replaces the messenger of an existing id, so notifications and
						// completion messages of a running task go to the new messenger; an
						// unknown id is only logged.
						mMessengerLookup.put(scannerId, msg.replyTo);
					} else {
						Log.d(TAG, "onHandleAttachClient(): cache miss: " + scannerId);
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "onHandleAttachClient()" + e.getMessage());
				}
			}
		}

		@Override
		protected void onHandleDetachClient(final Message msg) {
			synchronized (this) {
				try {
					Integer scannerId = msg.arg1;
					Log.d(TAG, "onHandleDetachClient(): " + scannerId + " (total: " + mClients.size() + ")");
					if (mClients.containsKey(scannerId)) {
						// Only the messenger is dropped; the scanner and any running task stay,
						// and their notifications and completion are discarded until the client
						// attaches again.
						mMessengerLookup.remove(scannerId);
					} else {
						Log.d(TAG, "onHandleDetachClient(): cache miss: " + scannerId);
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "onHandleAttachClient()" + e.getMessage());
				}
			}
		}

		@Override
		protected void onHandleSetPuaHandling(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				// A non-Boolean obj turns PUA handling off. The service-wide flag changes too, and
				// watcher scanners read it each time they are created.
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null) {
					boolean enablePua = false;
					
					if (msg.obj instanceof Boolean) {
						enablePua = (Boolean) msg.obj;
					}
					
					scanner.setPuaHandling(enablePua);
					svc.mPuaHandling = enablePua;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleAttachClient()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleGetScannerInformation(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null) {
					// Queries start a task without the running check that scan requests use; the
					// semaphore in run() makes one wait for a scan already running on the same
					// scanner.
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_GET_SCANNER_INFORMATION, null);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleAttachClient()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleGetScannerStatistics(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null) {
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_GET_SCANNER_STATISTICS, null);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleAttachClient()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleGetTaskStatus(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			// An unknown id is answered with TASK_PENDING and vseResultOk; arg1 of the reply is
			// the error and arg2 the status.
			int status = TASK_PENDING;
			int error;
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				error = VseResult.vseResultOk.valueOf();
				if (scanner != null) {
					status = isTaskRunning(scanner, svc);
				}
			} catch (RuntimeException e) {
				error = VseResult.vseResultInitFailed.valueOf();
			}
			try {
				msg.replyTo.send(Message.obtain(this, MSG_GET_TASK_STATUS, error, status, null));
			} catch (RemoteException e) {
				Log.e(TAG, "onHandleGetTaskStatus(): " + e.getMessage());
				onHandleUnRegisterClient(msg);
			}
		}

		@Override
		protected void onHandleSetDatFileLocation(final Message msg) {
			try {
				// A non-String obj throws ClassCastException here, which is caught and logged with
				// no reply to the client.
				ScannerImpl scanner = mClients.get(msg.arg1);
				String datFileLocation = (String) msg.obj;
				if (scanner != null) {
					scanner.setDatFileLocation(datFileLocation);
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleSetDatFileLocation()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleSetCloudAccessKey(final Message msg) {
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				String cloudAccessKey = (String) msg.obj;
				if (scanner != null) {
					scanner.setCloudAccessKey(cloudAccessKey);
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleSetOlympusLicense()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStartScanFolder(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				// A start is refused only while the existing task's thread is RUNNABLE; a thread
				// waiting on the semaphore reports TASK_PENDING, so a further start is accepted
				// and queued behind it.
				if (scanner != null && (isTaskRunning(scanner, svc) != TASK_RUNNING)) {
					String folderName = (String) msg.obj;
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_START_SCAN_FOLDER, folderName);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartScanFolder()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStartScanContext(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null && (isTaskRunning(scanner, svc) != TASK_RUNNING)) {
					Log.d(TAG, "Flags are: " + msg.arg2);
					// The flags from arg2 are set on the scanner before the thread starts; the
					// task's argument is the service's base Context, not anything sent by the
					// client.
					scanner.setFlags(msg.arg2);
					Context context = svc.getBaseContext();
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_START_SCAN_CONTEXT, context);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartScanContext()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStartScanDownloads(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null && (isTaskRunning(scanner, svc) != TASK_RUNNING)) {
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_START_SCAN_DOWNLOADS, null);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartScanDownloads()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStartScanMountPoints(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null && (isTaskRunning(scanner, svc) != TASK_RUNNING)) {
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_START_SCAN_MOUNT_POINTS, null);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartScanMountPoints()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStartScanDevice(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null && (isTaskRunning(scanner, svc) != TASK_RUNNING)) {
					Context context = svc.getBaseContext();
					Log.d(TAG, "Context: " + context);
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					// msg.obj is the folder scanned first; run() then scans the installed packages
					// through the base Context.
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_START_SCAN_DEVICE, msg.obj);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartScanMountPoints()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStopScan(final Message msg) {
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null) {
					// stop() only marks the scanner; the engine is interrupted at its next onEvent
					// callback, and the running task then completes and reports as usual.
					scanner.stop();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStopScan()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleNotImplemented(final Message msg) {
			try {
				msg.replyTo.send(Message.obtain(this, MSG_OPERAION_NOT_IMPLEMENTED, VseResult.vseResultNotImplemented.valueOf(), 0, null));
			} catch (RemoteException e) {
				Log.e(TAG, "onHandleGetEngineVersion(): " + e.getMessage());
				onHandleUnRegisterClient(msg);
			}
		}

		/**
		 * Works by id first and falls back to the tag when the id is unknown. A running task is
		 * only asked to stop; its thread later finds no messenger, so it sends no completion
		 * message.
		 */
		private void unregisterClient(final Integer scannerId, final String tag) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();

			try {
				ScannerImpl scanner = mClients.remove(scannerId);
				
				// For an unknown id the scanner is null, and isTaskRunning then reports
				// TASK_PENDING because it catches any NullPointerException from the lookup.
				if (isTaskRunning(scanner, svc) == TASK_RUNNING) {
					Log.d(TAG, "unregisterClient() " + Thread.currentThread());
					scanner.stop();
				}
				
				if (scanner != null) {
					scanner.close();
					mLocks.remove(scanner);
					mStatistics.remove(scanner);
					mMessengerLookup.remove(scannerId);
				} else {
					Map.Entry<Integer, ScannerImpl> entry = svc.getScannerByTag(tag);
					if (entry != null) {
						scanner = mClients.remove(entry.getKey());
						scanner.close();
						mLocks.remove(scanner);
						mStatistics.remove(scanner);
						Log.d(TAG, "unregisterClient(): scannerId: " + entry.getKey());
						mMessengerLookup.remove(entry.getKey());
					}
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "unregisterClient()" + e.getMessage());
			}
		}

		/**
		 * Maps the worker thread's state: RUNNABLE gives TASK_RUNNING, TERMINATED gives
		 * TASK_FINISHED, and NEW, BLOCKED, WAITING or TIMED_WAITING give TASK_PENDING. A scanner
		 * with no thread in mRunners, including one whose task has ended, also reports
		 * TASK_PENDING.
		 */
		private int isTaskRunning(final ScannerImpl scanner, final MPServiceBase<ScannerImpl, BroadcastReceiver> svc) {

			int status = TASK_PENDING;
			try {
				Thread t = svc.getThread(scanner);
				if (t != null) {
					Thread.State state = t.getState();
					switch (state) {
					case RUNNABLE:
						status = TASK_RUNNING;
						break;
					case TERMINATED:
						status = TASK_FINISHED;
						break;
					default:
						status = TASK_PENDING;
						break;
					}
				}
			} catch (RuntimeException e) {
				Log.d(TAG, "isTaskRunning(): " + e.getMessage());
			}

			return status;
		}
		
		@Override
		protected void onHandleStartWatching(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			
			try {
				// Starts every stored observer and the external-storage watcher; from then on
				// folders added are watched at once.
				svc.mObserverManipulator.startObserving();
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartWatching(): " + e.getMessage());
			}
		}

		@Override
		protected void onHandleStopWatching(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();

			try {
				svc.mObserverManipulator.stopObserving();
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStopWatching()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleAddFolderToMonitor(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			
			try {
				String folderName = (String) msg.obj;
				svc.mObserverManipulator.addFolder(folderName);
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStopWatching()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleRemoveFolderFromMonitor(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			
			try {
				String folderName = (String) msg.obj;
				svc.mObserverManipulator.removeFolder(folderName);
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleRemoveFolderFromMonitor()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleAddExclusion(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			
			try {
				// obj may be a single Uri or a Uri array; any other type adds nothing, yet the
				// current lists are still stored.
				if (msg.obj instanceof Uri) {
					Uri uri = (Uri) msg.obj;
					svc.addUriToExclusionList(uri);
				} else if (msg.obj instanceof Uri[]) {
					for (Uri uri : (Uri[]) msg.obj) {
						svc.addUriToExclusionList(uri);
					}
				}
				svc.mExclusions.storeGlobalExclusions(svc.getBaseContext());
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleAddExclusion()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleRemoveExclusion(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			
			try {
				if (msg.obj instanceof Uri) {
					Uri uri = (Uri) msg.obj;
					svc.removeUriFromExclusionList(uri);
				} else if (msg.obj instanceof Uri[]) {
					for (Uri uri : (Uri[]) msg.obj) {
						svc.removeUriFromExclusionList(uri);
					}
				}
				svc.mExclusions.storeGlobalExclusions(svc.getBaseContext());
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleAddExclusion()" + e.getMessage());
			}
		}

		@Override
		protected void onHandleStartScanMessages(final Message msg) {
			final MPServiceBase<ScannerImpl, BroadcastReceiver> svc = mHandler.get();
			try {
				ScannerImpl scanner = mClients.get(msg.arg1);
				if (scanner != null && (isTaskRunning(scanner, svc) != TASK_RUNNING)) {
					Log.d(TAG, "Flags are: " + msg.arg2);
					scanner.setFlags(msg.arg2);
					// This task's argument is the service's ContentResolver rather than a path or
					// a Context.
					ContentResolver resolver = svc.getContentResolver();
					Thread runner = new Thread(svc.getRunnable());
					mRunners.put(runner, scanner);
					Pair<Integer, Object> pair = new Pair<Integer, Object>(MSG_START_SCAN_MESSAGES, resolver);
					mParams.put(runner, pair);
					runner.start();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "onHandleStartScanMessages()" + e.getMessage());
			}
		}
	}

	/**
	 * Watches a single folder and scans the files which are written into it
	 * or moved into it. new sub folders get watched as well.
	 */
	private class FileObserverBase extends FileObserver {

		/**
		 * Created anew for each scan action and closed right after it, so no scanner outlives a
		 * single file event.
		 */
		private ScannerImpl mScanner;

		/**
		 * Joined with the event's relative path as mPath + "/" + path; for events on the watched
		 * path itself the relative path may be null, and absPath then ends in "null".
		 */
		String mPath;

		public FileObserverBase(final String path) {
			super(path);
			mPath = path;
		}

		/**
		 * Handles the file system events of the watched folder and starts a
		 * scan for files which were written or moved in.
		 */
		@Override
		public void onEvent(final int event, final String path) {

			// The hex text is used only in log lines.
			String ev = String.format("%08x", event);
			String absPath = mPath + "/" + path;
			/* 0x40000000 is the inotify IN_ISDIR flag */
			boolean isDir = ((event & 0x40000000) == 0x40000000);

			Log.d(TAG, "FileObserverBase.onEvent(): " + ev + " [" + path + "]");

			/* monitor creation of new files */
			if ((event & FileObserver.CREATE) == FileObserver.CREATE) {
				if (isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [CREATE] add: " + absPath);
					// A new subfolder gets its own observer, one level at a time: its own new
					// subfolders are added in turn when their CREATE events reach it.
					mObserverManipulator.addFolder(absPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [CREATE] file: " + absPath);
				}
			}

			/* monitor for a close (with no write) */
			if ((event & FileObserver.CLOSE_NOWRITE) == FileObserver.CLOSE_NOWRITE) {
				if (!isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [CLOSE_NOWRITE] pass:" + absPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [CLOSE_NOWRITE] folder: " + mPath);
				}
			}
	
			/* monitor for a close (from write) */
			if ((event & FileObserver.CLOSE_WRITE) == FileObserver.CLOSE_WRITE) {
				if (!isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [CLOSE_WRITE] scan:" + absPath);
					// Only CLOSE_WRITE and MOVED_TO start scans; the other branches only log. The
					// scan runs on the FileObserver event thread, so later events wait until it
					// ends.
					performScanAction(absPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [CLOSE_WRITE] folder: " + absPath);
				}
			}
	
			/* monitor file delete */
			if ((event & FileObserver.DELETE) == FileObserver.DELETE) {
				if (!isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [DELETE] file: " + absPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [DELETE] directory: " + absPath);
				}
			}

			/* monitor deletion of the watched folder itself */
			if ((event & FileObserver.DELETE_SELF) == FileObserver.DELETE_SELF) {
				Log.d(TAG, "FileObserverBase.onEvent(): [DELETE_SELF]: " + mPath);
				// Drops the observer for this folder and rewrites the persisted list, so a deleted
				// folder is not restored on the next start.
				mObserverManipulator.removeFolder(mPath);
			}
	
			/* monitor open */
			if ((event & FileObserver.OPEN) == FileObserver.OPEN) {
				if (!isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [OPEN]: scan: " + absPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [OPEN]: directory: " + mPath);
				}
			}
	
			/* monitor moved_from */
			if ((event & FileObserver.MOVED_FROM) == FileObserver.MOVED_FROM) {
				if (isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [MOVED_FROM]: directory: " + mPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [MOVED_FROM]: file: " + mPath);
				}
			}
	
			/* monitor moved_self */
			if ((event & FileObserver.MOVE_SELF) == FileObserver.MOVE_SELF) {
				Log.d(TAG, "FileObserverBase.onEvent(): [MOVE_SELF]: directory: [" + mPath + "] -> " + path);
			}
	
			/* monitor moved_to */
			if ((event & FileObserver.MOVED_TO) == FileObserver.MOVED_TO) {
				if (isDir) {
					Log.d(TAG, "FileObserverBase.onEvent(): [MOVED_TO]: directory: [" + mPath + "] -> " + path);
					Log.d(TAG, "FileObserverBase.onEvent(): [MOVED_TO]: scan folder: -> " + absPath);
				} else {
					Log.d(TAG, "FileObserverBase.onEvent(): [MOVED_TO]: scan: [" + mPath + "] -> " + path);
					Log.d(TAG, "FileObserverBase.onEvent(): [MOVED_TO]: scan: -> " + absPath);
				}
				
				// Runs for moved-in folders as well as files, passing the folder path to the
				// scanner.
				performScanAction(absPath);
			}
		}

		public String getPath() {
			return mPath;
		}

		/**
		 * Builds a watcher scanner tagged "runner" with broadcasts on; it is never put in
		 * mClients, so onEvent broadcasts its detections but sends no client notifications. A null
		 * dat location falls back to DefHandler's folder, and a VSEException from initialize is
		 * only logged, after which the scan is still attempted.
		 */
		void initializeScanner() {

			mScanner = getInstanceOfScanner();

			Log.d(TAG, "initializeScanner(): " + mScanner);
			mScanner.setEvents(getEventsInterface());
			mScanner.setContext(mScanner);
			mScanner.setTag("runner");
			mScanner.setPuaHandling(mPuaHandling);
			if(mDatFileLocation == null)
			{
				mScanner.setDatFileLocation(DefHandler.getDefsDir(getBaseContext()));
			}
			else
			{
				mScanner.setDatFileLocation(mDatFileLocation);
			}
			mScanner.setCloudAccessKey(mCloudAccessKey);
			mScanner.broadcastsEnabled = true;

			try {
				if (!DefHandler.hasDefinitionFilesFolder(getBaseContext())) {
					/* Copy files from internal memory to external if required. */
					DefHandler.copyDefinitionFilesFromResource(getBaseContext());
				}

				mScanner.initialize();
				Log.d(TAG, "mScanner:" + mScanner);
			} catch (VSEException e) {
				Log.e(TAG, "initializeScanner(): " + e.getMessage());
			}
		}

		void releaseScanner() {
			mScanner.close();
		}

		void scan(String fileName) {
			try {
				mScanner.scan(fileName);
			} catch (VSEException e) {
				Log.e(TAG, "scan(): " + e.getMessage());
			}
		}

		/**
		 * Each file event pays for a full initialize, scan and close; a detection is logged here
		 * in addition to the broadcast sent from onEvent.
		 */
		void performScanAction(String fileName) {
			initializeScanner();
			scan(fileName);
			if (mScanner.isMalware()) {
				Log.e(TAG, "FileObserverBase.onEvent(): malware: " + mScanner.getLastDetection().getDetectionName());
			}
			releaseScanner();
		}
	};

	/**
	 * Utility class to separate the various routines required to watch and
	 * persist monitored folders.
	 */
	private class ObserverImpl {

		/**
		 * App-private file holding one watched path per line.
		 */
		private final String PERSISTED_OBSERVERS_FILENAME = "persistedObservers";
		/**
		 * App-private file holding two lines: the dat location, then the cloud access key.
		 */
		private final String PERSISTED_KEYS = "persistedInternals";
		/**
		 * Prefixes tested by Recursor's filter against the folder being listed.
		 */
		private final String[] systemFolders = { "/sys", "/dev", "/proc" };

		private final ExternalStorageWatcher mExternalSdWatcher = new ExternalStorageWatcher();

		/**
		 * True between startObserving and stopObserving; observers added in that window start
		 * watching immediately.
		 */
		private boolean mObserving = false;

		ObserverImpl() {
		}

		/**
		 * Starting the external-storage watcher registers a receiver and at once adds or removes
		 * the Downloads folder according to the current storage state.
		 */
		void startObserving() {
			synchronized (mObservers) {
				for (FileObserver observer : mObservers) {
					observer.startWatching();
				}
				mObserving = true;
				mExternalSdWatcher.startWatchingExternalStorage();
			}
		}

		/**
		 * The list is persisted after stopping, so the same folders come back on the next start.
		 */
		void stopObserving() {
			synchronized (mObservers) {
				for (FileObserver observer : mObservers) {
					observer.stopWatching();
				}
				mExternalSdWatcher.stopWatchingExternalStorage();
				mObserving = false;
				persistObservers();
			}
		}

		void addFolder(final String folderPattern) {

			/* a trailing "/*" watches the sub folders recursively */
			if (folderPattern.endsWith("/*")) {
				String path = folderPattern.substring(0, folderPattern.indexOf("/*"));
				Recursor r = new Recursor(new File(path));
				r.recurse();
			} else {
				addObserver(folderPattern);
			}
		}

		/**
		 * Matches paths exactly and removes every matching observer, since addObserver keeps
		 * duplicates; the list is persisted after each removal.
		 */
		void removeFolder(final String folderPattern) {
			synchronized (mObservers) {
				Iterator<FileObserverBase> iter = mObservers.iterator();
				while (iter.hasNext()) {
					FileObserverBase observer = iter.next();
					if (observer.getPath().equals(folderPattern)) {
						if (mObserving) {
							observer.stopWatching();
						}
						iter.remove();
						Log.d(TAG, "removeFolder(): - " + observer.getPath());
						persistObservers();
					}
				}
			}
		}

		/**
		 * Canonicalizes the path first; if that fails, the error is logged and no observer is
		 * added.
		 */
		void addObserver(final File folderName) {

			try {
				addObserver(folderName.getCanonicalPath());
			} catch (IOException e) {
				if (e != null && e.getMessage() != null) {
					Log.e(TAG, "Exception: " + e.getMessage());
				} else {
					Log.e(TAG, "Exception: IOException: message is null");
				}
			}
		}

		/**
		 * The observer is created outside the lock, and only joining the list happens inside it.
		 * The list is rewritten on every addition.
		 */
		void addObserver(final String folderName) {

			FileObserverBase observer = new FileObserverBase(folderName);
			synchronized (mObservers) {
				mObservers.add(observer);
				if (mObserving) {
					observer.startWatching();
				}
			}
			persistObservers();
		}

		/**
		 * Overwrites the file with both values; write errors are ignored, and the previous file
		 * content may then be lost.
		 */
		private void persistInternals() {
			try {
				FileOutputStream fos = openFileOutput(PERSISTED_KEYS, MODE_PRIVATE);
				OutputStreamWriter os = new OutputStreamWriter(fos);
				os.write(mDatFileLocation + "\n");
				os.write(mCloudAccessKey + "\n");
				os.flush();
				os.close();
				fos.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		
		/**
		 * The paths are copied under the lock so the file is written without holding it, and the
		 * set removes duplicate paths. The do/while(false) runs once, and the break skips nothing
		 * that follows the try.
		 */
		private void persistObservers() {

			Log.d(TAG, "persistObservers():" + mObservers.size() + " total observers");
			HashSet<String> set = new HashSet<String>();
			
			/* 1) make a snapshot of the observed folders */
			synchronized (mObservers) {
				for (FileObserverBase ob : mObservers) {
					set.add(ob.getPath());
				}
			}
			
			do {
				try {
					FileOutputStream fos = openFileOutput(PERSISTED_OBSERVERS_FILENAME, MODE_PRIVATE);
					OutputStreamWriter os = new OutputStreamWriter(fos);
					Iterator<String> iter = set.iterator(); 
					while (iter.hasNext()) {
						String entry = iter.next();
						Log.d(TAG, "persistObservers(): persisting observer for:" + entry);
						os.write(entry + "\n");
					}
					os.flush();
					os.close();
					fos.close();
					Log.d(TAG, "persistObservers(): closed()");
					break;
				} catch (FileNotFoundException e) {
					Log.e(TAG, "persistObservers():" + e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, "persistObservers():" + e.getMessage());
				} catch (RuntimeException e) {
					Log.e(TAG, "persistObservers():" + e.getMessage());
				}
			} while(false);
			set.clear();
			
			persistInternals();
		}

		/**
		 * A missing file keeps the values onBind stored; a file with only one line leaves the
		 * cloud access key null.
		 */
		private void loadInternals() {
			try {
				FileInputStream fin = openFileInput(PERSISTED_KEYS);
				InputStreamReader in = new InputStreamReader(fin);
				BufferedReader rdr = new BufferedReader(in);
				String line;
				line = rdr.readLine();
				mDatFileLocation = line;
				line = rdr.readLine();
				mCloudAccessKey = line;
			
				rdr.close();
				in.close();
				fin.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			Log.d(TAG, "loadInternals(): " + mDatFileLocation);
			Log.d(TAG, "loadInternals(): " + (mCloudAccessKey != null ? "<cloud access key>" : "null"));
		}
		
		/**
		 * Runs the steps in order: reload the persisted settings, empty the list, read the paths,
		 * then re-add them. Each addObserver rewrites the persisted file, and watching starts only
		 * if at least one folder was loaded.
		 */
		private void loadObservers() {

			String line;

			Log.d(TAG, "loadObservers(): " + mObservers.size() + " tatal observers");

			/* populate persisted values */
			loadInternals();
			
			/* clear observers */
			mObservers.clear();

			/* 1) load the persisted folder names into a temporary set */
			HashSet<String> set = new HashSet<String>();
			// A missing or unreadable file leaves the set empty, so no folders are restored.
			do {
				try {
					FileInputStream fin = openFileInput(PERSISTED_OBSERVERS_FILENAME);
					InputStreamReader in = new InputStreamReader(fin);
					BufferedReader rdr = new BufferedReader(in);

					while ((line = rdr.readLine()) != null) {
						Log.d(TAG, "loadObservers(): [ " + mObservers.size() + " ] adding observer for: " + line);
						set.add(line);
					}

					rdr.close();
					in.close();
					fin.close();
				} catch (FileNotFoundException e) {
					Log.e(TAG, "loadObservers(1):" + e.getMessage());
					break;
				} catch (IOException e) {
					Log.e(TAG, "loadObservers(2):" + e.getMessage());
					break;
				}
			} while(false);

			/* 2) add to observers list */
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				addObserver(iter.next());
			}

			set.clear();

			if(mObservers.size() > 0)
				startObserving();

			Log.d(TAG, "loadObservers(): " + mObservers.size() + " observers loaded");
		}

		/**
		 * Keeps the public Downloads folder of the primary external storage watched while that
		 * storage is mounted.
		 */
		private class ExternalStorageWatcher {
			public ExternalStorageWatcher() {
			}

			BroadcastReceiver mExternalStorageReceiver;

			void startWatchingExternalStorage() {

				mExternalStorageReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(final Context context, final Intent intent) 
					{
						Log.d(TAG, "ExternalStorageWatcher(): " + intent.getData());
						updateExternalStorageState();
					}
				};
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
				filter.addAction(Intent.ACTION_MEDIA_REMOVED);
				// Media mount and removal broadcasts carry a file: data Uri, and an IntentFilter
				// without a matching data scheme would not receive them.
				filter.addDataScheme("file");
				registerReceiver(mExternalStorageReceiver, filter);
				updateExternalStorageState();
			}

			void stopWatchingExternalStorage() {
				if (mExternalStorageReceiver != null) {
					unregisterReceiver(mExternalStorageReceiver);
				}
				mExternalStorageReceiver = null;
			}

			void updateExternalStorageState() {
				Log.d(TAG, "updateExternalStorageState()");
				String externalSd;
				String state = Environment.getExternalStorageState();
				// The state of the primary external storage decides the action, whatever volume
				// the broadcast named; read-only media are watched as well.
				if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					externalSd = getExternalStorageDirectory(Environment.DIRECTORY_DOWNLOADS);
					Log.d(TAG, "updateExternalStorageState(): + " + externalSd);
					addFolder(externalSd);
				} else if (Environment.MEDIA_UNMOUNTED.equals(state) || Environment.MEDIA_REMOVED.equals(state)) {
					externalSd = getExternalStorageDirectory(Environment.DIRECTORY_DOWNLOADS);
					Log.d(TAG, "updateExternalStorageState(): - " + externalSd);
					removeFolder(externalSd);
				}
			}

			/**
			 * Returns the canonical path of the public folder of the given type, or "" if it
			 * cannot be resolved.
			 */
			String getExternalStorageDirectory(String type) {
				File file = Environment.getExternalStoragePublicDirectory(type);
				String s = "";

				try {
					s = file.getCanonicalPath();
				} catch (IOException e) {
					/* Do nothing. Just return an empty string. */
				}
				return s;
			}
		}

		private class Recursor {

			/**
			 * Stays null when the canonical path cannot be resolved.
			 */
			String mRootFolder;

			Recursor(final File rootFolder) {
				try {
					mRootFolder = rootFolder.getCanonicalPath();
				} catch (IOException e) {
					if (e != null && e.getMessage() != null) {
						Log.e(TAG, "Exception: " + e.getMessage());
					}
				}
			}

			void recurse() {
				File fle = new File(mRootFolder);
				// The filter tests the parent folder, not the entry: listing "/" still returns
				// "/proc", but recursing into "/proc" lists nothing. It is a prefix test, so
				// "/system" is also matched by "/sys".
				File[] files = fle.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(final File dir, final String name) {
						/* do not traverse the system folders */
						for (String excl : systemFolders) {
							if (dir.getAbsolutePath().startsWith(excl)) {
								return false;
							}
						}
						return true;
					}
				});

				// listFiles returns null for plain files and unreadable folders, and that is where
				// the recursion stops.
				if (files != null) {
					for (File file : files) {
						if (file.canRead()) {
							addObserver(file);
							Recursor r = new Recursor(file);
							r.recurse();
						}
					}
				}
			}
		}
	};

	/**
	 * Dispatches the messages sent to the service to the matching
	 * onHandle... methods of the implementation.
	 */
	private static abstract class MalwareProtectionServiceServerHandler<T> extends Handler {
		/**
		 * The service is held weakly so that this handler, reachable from clients through the
		 * Messenger binder, does not keep the service alive.
		 */
		protected final WeakReference<T> mHandler;

		MalwareProtectionServiceServerHandler(final T t) {
			mHandler = new WeakReference<T>(t);
		}

		@Override
		public void handleMessage(final Message msg) {

			// Each request code has its own onHandle method; codes that are not listed go to
			// Handler's default handleMessage.
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					this.onHandleRegisterClient(msg);
					break;
				case MSG_UNREGISTER_CLIENT:
					this.onHandleUnRegisterClient(msg);
					break;
				case MSG_ATTACH_CLIENT:
					this.onHandleAttachClient(msg);
					break;
				case MSG_DETACH_CLIENT:
					this.onHandleDetachClient(msg);
					break;
				case MSG_SET_DAT_FILE_LOCATION:
					this.onHandleSetDatFileLocation(msg);
					break;
				case MSG_SET_CLOUD_ACCESS_KEY:
					this.onHandleSetCloudAccessKey(msg);
					break;
				case MSG_SET_PUA_HANDLING:
					this.onHandleSetPuaHandling(msg);
					break;
				case MSG_GET_SCANNER_INFORMATION:
					this.onHandleGetScannerInformation(msg);
					break;
				case MSG_GET_SCANNER_STATISTICS:
					this.onHandleGetScannerStatistics(msg);
					break;
				case MSG_GET_TASK_STATUS:
					this.onHandleGetTaskStatus(msg);
					break;
				case MSG_START_SCAN_CONTEXT:
					this.onHandleStartScanContext(msg);
					break;
				case MSG_START_SCAN_FOLDER:
					this.onHandleStartScanFolder(msg);
					break;
				case MSG_START_SCAN_DOWNLOADS:
					this.onHandleStartScanDownloads(msg);
					break;
				case MSG_START_SCAN_MOUNT_POINTS:
					this.onHandleStartScanMountPoints(msg);
					break;
				case MSG_START_SCAN_DEVICE:
					this.onHandleStartScanDevice(msg);
					break;
				case MSG_STOP_SCAN:
					this.onHandleStopScan(msg);
					break;
				case MSG_START_WATCHING:
					this.onHandleStartWatching(msg);
					break;
				case MSG_STOP_WATCHING:
					this.onHandleStopWatching(msg);
					break;
				case MSG_ADD_FOLDER_TO_MONITOR:
					this.onHandleAddFolderToMonitor(msg);
					break;
				case MSG_REMOVE_FOLDER_FROM_MONITOR:
					this.onHandleRemoveFolderFromMonitor(msg);
					break;
				case MSG_ADD_EXCLUSION:
					this.onHandleAddExclusion(msg);
					break;
				case MSG_REMOVE_EXCLUSION:
					this.onHandleRemoveExclusion(msg);
					break;
				case MSG_START_SCAN_MESSAGES:
					this.onHandleStartScanMessages(msg);
				default:
					super.handleMessage(msg);
					break;
			}
		}

		/**
		 * Each abstract method below receives the raw Message, so each implementation reads its
		 * own arg1, arg2, obj and replyTo.
		 */
		protected abstract void onHandleRegisterClient(final Message msg);

		protected abstract void onHandleUnRegisterClient(final Message msg);

		protected abstract void onHandleAttachClient(final Message msg);

		protected abstract void onHandleDetachClient(final Message msg);

		protected abstract void onHandleSetDatFileLocation(final Message msg);

		protected abstract void onHandleSetCloudAccessKey(final Message msg);

		protected abstract void onHandleSetPuaHandling(final Message msg);

		protected abstract void onHandleGetScannerInformation(final Message msg);

		protected abstract void onHandleGetScannerStatistics(final Message msg);

		protected abstract void onHandleGetTaskStatus(final Message msg);

		protected abstract void onHandleStartScanFolder(final Message msg);

		protected abstract void onHandleStartScanContext(final Message msg);

		protected abstract void onHandleStartScanDownloads(final Message msg);

		protected abstract void onHandleStartScanMountPoints(final Message msg);

		protected abstract void onHandleStartScanDevice(final Message msg);

		protected abstract void onHandleStopScan(final Message msg);

		protected abstract void onHandleStartWatching(final Message msg);

		protected abstract void onHandleStopWatching(final Message msg);

		protected abstract void onHandleAddFolderToMonitor(final Message msg);

		protected abstract void onHandleRemoveFolderFromMonitor(final Message msg);

		protected abstract void onHandleAddExclusion(final Message msg);

		protected abstract void onHandleRemoveExclusion(final Message msg);

		protected abstract void onHandleNotImplemented(final Message msg);
		
		protected abstract void onHandleStartScanMessages(final Message msg);

	}
};
