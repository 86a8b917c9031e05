package com.mivelor.av;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.mivelor.av.jvse.VSEException;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

/**
 * Abstract base class for service android components for scanning.
 * 
 * In addition to configuration & specific properties for scanning, this service
 * allows scanning folders, files, applications and byte arrays.
 * 
 * The scanner and receiver classes are read from the generic type arguments
 * of the derived class.
 */
public abstract class MPIntentServiceBase<SCANNER extends ScannerImpl, RECEIVER extends BroadcastReceiver> extends IntentService {

    public static final String ACTION_SCAN_FILE = "com.mivelor.av.SCAN_FILE";

    public static final String ACTION_SCAN_FOLDER = "com.mivelor.av.SCAN_FOLDER";

    public static final String ACTION_SCAN_PACKAGE = "com.mivelor.av.SCAN_PACKAGE";

    public static final String ACTION_SCAN_BYTE_ARRAY = "com.mivelor.av.SCAN_BYTE_ARRAY";

    public static final String ACTION_JOB_COMPLETED = "com.mivelor.av.JOB_COMPLETED";

    public static final String ACTION_MALWARE_DETECTED = "com.mivelor.av.MALWARE_DETECTED";

    private static final String TAG = MPIntentServiceBase.class.getSimpleName();

    /**
     * Runs during construction and reads the second generic type argument of the subclass's direct
     * superclass. A subclass must therefore extend MPIntentServiceBase directly with concrete type
     * arguments. A raw or type-variable declaration fails this cast while the service is being
     * created.
     */
    private Class<RECEIVER> classR = persistentReceiverClass();

    private final ExclusionsBase mExclusions = new ExclusionsBase();

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     * 
     * @param name
     *            Used to name the worker thread, important only for debugging.
     */
    public MPIntentServiceBase(final String name) {
        super(name);
    }

    /**
     * Dispatches the scan command carried by the intent.
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        String submittedFile;
        // An intent without a data Uri is dropped before the action is examined, so no scan runs
        // and no completion broadcast is sent.
        if (data == null) {
            Log.w(TAG, "Intent does not carry additional instructions. Ignoring.");
        } else {
            // Only used for logging. Decoding turns the scheme-specific part back into the raw
            // value, e.g. "/sdcard/a%20b.apk" becomes "/sdcard/a b.apk".
            submittedFile = Uri.decode(data.getEncodedSchemeSpecificPart());
            Log.d(TAG, "onHandleIntent(): " + action + " :: " + submittedFile);

            // Reloaded for every intent so that changes to the global exclusions apply from the
            // next job. It must come before dispatch because every scan path reads these lists.
            mExclusions.loadGlobalExclusions(getBaseContext());

            // IntentService delivers queued intents one at a time on its worker thread, so at most
            // one scan runs per service instance.
            if (action.equals(ACTION_SCAN_FILE)) {
                doScanFileAction(intent);
            } else if (action.equals(ACTION_SCAN_FOLDER)) {
                doScanFolderAction(intent);
            } else if (action.equals(ACTION_SCAN_PACKAGE)) {
                doScanPackageAction(intent);
            } else if (action.equals(ACTION_SCAN_BYTE_ARRAY)) {
                doScanByteArrayAction(intent);
            } else {
                Log.d(TAG, "unknown action");
            }
        }
        Log.d(TAG, "action complete");
    }

    /**
     * An Intent which can be used as the basis for an Intent sent to this
     * Application's Services.
     * 
     * @param context
     *            Instance of the sending android.content.Context.
     * @param workerClass
     *            Instance of the MPIntentServiceBase derived class containing
     *            user's logic.
     * @param path
     *            Full path of a the file to be scanned in the Intent.
     * @return Returns an Intent carrying the ACTION_SCAN_FILE command
     */
    public static Intent getScanFileIntent(final Context context, final Class<?> workerClass, final String path) {
        final Intent intent = new Intent(context, workerClass);
        intent.setAction(ACTION_SCAN_FILE);
        intent.setData(Uri.fromParts("file", path, null));
        return intent;
    }

    /**
     * An Intent which can be used as the basis for an Intent sent to this
     * Application's Services.
     * 
     * @param context
     *            Instance of the sending android.content.Context.
     * @param workerClass
     *            Instance of the MPIntentServiceBase derived class containing
     *            user's logic.
     * @param path
     *            Full path of a the folder to be scanned
     * @return Returns an Intent carrying the ACTION_SCAN_FOLDER command
     */
    public static Intent getScanFolderIntent(final Context context, final Class<?> workerClass, final String path) {
        final Intent intent = new Intent(context, workerClass);
        intent.setAction(ACTION_SCAN_FOLDER);
        // The scheme is not used for dispatch. Only the action and the decoded scheme-specific
        // part are read, so "file" and "folder" paths go through the same scan.
        intent.setData(Uri.fromParts("folder", path, null));
        return intent;
    }

    /**
     * An Intent which can be used as the basis for an Intent sent to this
     * Application's Services.
     * 
     * @param context
     *            Instance of the sending android.content.Context.
     * @param workerClass
     *            Instance of the MPIntentServiceBase derived class containing
     *            user's logic.
     * @param packageName
     *            Package name of the application to be scanned in the Intent.
     * @return Returns an Intent carrying the ACTION_SCAN_PACKAGE command
     */
    public static Intent getScanPackageIntent(final Context context, final Class<?> workerClass, final String packageName) {
        final Intent intent = new Intent(context, workerClass);
        intent.setAction(ACTION_SCAN_PACKAGE);
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }

    /**
     * An Intent which can be used as the basis for an Intent sent to this
     * Application's Services.
     * 
     * @param context
     *            Instance of the sending android.content.Context.
     * @param workerClass
     *            Instance of the MPIntentServiceBase derived class containing
     *            user's logic.
     * @param byteArrayBundle
     *            Bundle holding a byte[] in the "data" extra field.
     * @return Returns an Intent carrying the ACTION_SCAN_BYTE_ARRAY command
     */
    public static Intent getScanByteArrayIntent(final Context context, final Class<?> workerClass, final Bundle byteArrayBundle) {
        final Intent intent = new Intent(context, workerClass);
        intent.setAction(ACTION_SCAN_BYTE_ARRAY);
        // scanByteArray reads the "data" entry of these extras; the data Uri only names the buffer,
        // as onHandleIntent drops an intent without one.
        intent.setData(Uri.fromParts("bytes", "buffer", null));
        intent.putExtras(byteArrayBundle);
        return intent;
    }

    /**
     * Processes a file or folder scan request.
     * 
     * @param intent
     *            Intent carrying the path of the file or folder to scan.
     */
    protected void doScanFileAction(final Intent intent) {
        // The completion broadcast is sent whether the scan found malware, was clean or failed.
        // Clean and failed jobs both report an empty detectionName.
        final String detectionName = scanFileOrFolder(intent);
        sendBroadcast(getJobCompletedIntent(intent, detectionName));
    }

    /**
     * Processes a folder scan request. The Uri contained in the Intent may
     * contain a file or a folder path to scan.
     * 
     * @param intent
     *            Intent carrying the path of the file or folder to scan.
     */
    protected void doScanFolderAction(final Intent intent) {
        final String detectionName = scanFileOrFolder(intent);
        sendBroadcast(getJobCompletedIntent(intent, detectionName));
    }

    /**
     * Processes an application scan request.
     * 
     * @param intent
     *            Intent carrying the package name of the application to scan.
     */
    protected void doScanPackageAction(final Intent intent) {
        final String detectionName = scanPackage(intent);
        sendBroadcast(getJobCompletedIntent(intent, detectionName));
    }

    /**
     * Scans a byte array carried by a Bundle in the "data" extra field.
     * 
     * @param intent
     *            Intent carrying the byte-array command.
     */
    protected void doScanByteArrayAction(final Intent intent) {
        final String malwareName = scanByteArray(intent);
        sendBroadcast(getJobCompletedIntent(intent, malwareName));
    }

    /**
     * Initializes a a new instance of the event Intent sent by the scan
     * methods when they detect a malware target.
     * 
     * @param origin
     *            Original Intent (received as scan command).
     * @return Malware detected event Intent ready to be broadcast.
     */
    private Intent getMalwareDetectedIntent(final Intent origin) {
        Intent intent;
        // Explicit intent, so the broadcast goes only to the RECEIVER class named in the generic
        // declaration.
        intent = new Intent(getApplicationContext(), classR);
        intent.setAction(ACTION_MALWARE_DETECTED);
        intent.setData(origin.getData());
        // Receivers get every extra the command carried, including scan configuration keys such as
        // "cloudAccessKey".
        intent.putExtras(origin);
        return intent;
    }

    /**
     * Initializes a new instance of the event Intent sent on scan job completion
     * (after scan is done) by a derived worker class.
     * 
     * @param origin
     *            Original Intent (received as scan command).
     * @param detectionName
     *            Detection string (empty string if all is clean). Will be
     *            placed in the "detectionName" extra field of the returned
     *            event Intent.
     * @return Job completed event Intent ready for broadcasting.
     */
    private Intent getJobCompletedIntent(final Intent origin, final String detectionName) {
        Intent intent;
        intent = new Intent(getApplicationContext(), classR);
        intent.setAction(ACTION_JOB_COMPLETED);
        intent.setData(origin.getData());
        intent.putExtras(origin);
        // Put after putExtras so this value replaces any "detectionName" extra copied from the
        // command intent.
        intent.putExtra("detectionName", detectionName);

        return intent;
    }

    /**
     * The scanning logic for a file or a folder scan.
     * 
     * @param intent
     *            Intent carrying the scan parameters.
     * @return Name of the detection (empty if scan is clean)
     */
    private String scanFileOrFolder(final Intent intent) {
        Intent bcast;
        String detectionName = "";
        // A new scanner is built for every request from that intent's configuration extras. Its
        // reflection failure is thrown before the try block and escapes this method.
        final ScannerImpl s = getScanner(intent);
        try {
            final String fileName = Uri.decode(intent.getData().getEncodedSchemeSpecificPart());

            // Definition files must be present before initialize(). They are copied from resources
            // the first time they are found missing.
            if (!DefHandler.hasDefinitionFilesFolder(getBaseContext())) {
                DefHandler.copyDefinitionFilesFromResource(getBaseContext());
            }

            s.initialize();
            // It is important to set exclusion arrays before running scan();
            s.setExcludedFiles(mExclusions.getFileExclusions());
            s.setExcludedFolders(mExclusions.getFolderExclusions());
            s.setExcludedPackages(mExclusions.getPackageExclusions());
            s.scan(fileName);
            // A malware event is broadcast immediately, separate from the completion event the
            // caller sends afterwards. The name falls back to "<undetermined>" when no last
            // detection is available.
            if (s.isMalware()) {
                bcast = getMalwareDetectedIntent(intent);
                final ScannerNotificationMessage msg = s.getLastDetection();
                detectionName = "<undetermined>";
                if (msg != null) {
                    detectionName = msg.getDetectionName();
                }
                Log.d(TAG, "malware: " + detectionName);
                bcast.putExtra("detectionName", detectionName);
                sendBroadcast(bcast);
                Log.d(TAG, "doScanFile(): malware");
            }
            s.close();
        } catch (final VSEException e) {
            s.close();
            Log.e(TAG, "scanFileOrFolder() : " + e.getMessage());
        } catch (final RuntimeException e) {
            Log.e(TAG, "scanFileOrFolder() : " + e.getMessage());
        }
        // Returns "" when clean, and also when an exception was thrown before any detection.
        return detectionName;
    }

    /**
     * The scanning logic for an application.
     * 
     * @param intent
     *            Intent carrying the scan parameters.
     * @return Name of the detection (empty if scan is clean)
     */
    private String scanPackage(final Intent intent) {
        String detectionName = "";
        Intent bcast;
        final ScannerImpl s = getScanner(intent);
        Log.d(TAG, "s is: " + s);
        String packageName;
        try {
            packageName = Uri.decode(intent.getData().getEncodedSchemeSpecificPart());
            Log.d(TAG, "packageName is: " + packageName);
            // The exclusion check comes before the package lookup. An excluded package returns ""
            // and the caller still broadcasts completion.
            if (!mExclusions.isPackageExcluded(packageName)) {
                // Throws NameNotFoundException for a package that is not installed. That is caught
                // below and yields "".
                final PackageInfo pkg = getBaseContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                Log.d(TAG, "Scanning: " + pkg.applicationInfo.sourceDir);
                if (!DefHandler.hasDefinitionFilesFolder(getBaseContext())) {
                    DefHandler.copyDefinitionFilesFromResource(getBaseContext());
                }
                s.initialize();
                // It is important to set exclusion arrays before running
                // scan();
                s.setExcludedFiles(mExclusions.getFileExclusions());
                s.setExcludedFolders(mExclusions.getFolderExclusions());
                s.setExcludedPackages(mExclusions.getPackageExclusions());
                // The installed APK file at sourceDir is what gets scanned.
                s.scan(pkg.applicationInfo.sourceDir);
                if (s.isMalware()) {
                    bcast = getMalwareDetectedIntent(intent);
                    final ScannerNotificationMessage msg = s.getLastDetection();
                    detectionName = "<undetermined>";
                    if (msg != null) {
                        detectionName = msg.getDetectionName();
                    }
                    Log.d(TAG, "malware: " + detectionName);
                    bcast.putExtra("detectionName", detectionName);
                    sendBroadcast(bcast);
                    Log.d(TAG, "doScanPackage(): " + detectionName);
                }
                s.close();
            } else {
                Log.d(TAG, "Package: " + packageName + " is excluded from scans.");
            }
        } catch (final VSEException e) {
            Log.e(TAG, "doScanPackage() + " + e.getMessage());
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "doScanPackage() + " + e.getMessage());
        } catch (final RuntimeException e) {
            Log.e(TAG, "doScanPackage() : " + e.getMessage());
        }
        return detectionName;
    }

    /**
     * The scanning logic for a byte array.
     * 
     * @param intent
     *            Intent carrying the scan parameters.
     * @return Name of the detection (empty if scan is clean)
     */
    private String scanByteArray(final Intent intent) {
        String detectionName = "";
        Intent bcast;
        final ScannerImpl s = getScanner(intent);
        Log.d(TAG, "s is: " + s);

        try {
            final Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.e(TAG, "No extras found in Intent");
                return detectionName;
            }

            // A missing bundle or "data" entry returns "" before the scanner is initialized. The
            // entry holds one byte array, or an array of them.
            final Object data = extras.get("data");
            final Object[] pdus = (data instanceof byte[]) ? new Object[] { data } : (Object[]) data;
            if (pdus == null) {
                Log.e(TAG, "No data found in Intent");
                return detectionName;
            }

            if (!DefHandler.hasDefinitionFilesFolder(getBaseContext())) {
                DefHandler.copyDefinitionFilesFromResource(getBaseContext());
            }

            s.initialize();
            // It is important to set exclusion arrays before running scan();
            s.setExcludedFiles(mExclusions.getFileExclusions());
            s.setExcludedFolders(mExclusions.getFolderExclusions());
            s.setExcludedPackages(mExclusions.getPackageExclusions());
            // Every array is scanned with the same initialized scanner, and each detection sends
            // its own malware broadcast. A later clean array does not reset detectionName, so the
            // last detection wins. With arrays [infected A, clean, infected B], two broadcasts are
            // sent and B's name is returned.
            for (int i = 0; i < pdus.length; i++) {
                s.scan((byte[]) pdus[i]);
                if (s.isMalware()) {
                    bcast = getMalwareDetectedIntent(intent);
                    final ScannerNotificationMessage msg = s.getLastDetection();
                    detectionName = "<undetermined>";
                    if (msg != null) {
                        detectionName = msg.getDetectionName();
                    }
                    Log.d(TAG, "malware: " + detectionName);
                    bcast.putExtra("detectionName", detectionName);
                    sendBroadcast(bcast);
                    Log.d(TAG, "doScanByteArray(): " + detectionName);
                }
            }
            s.close();
        } catch (final VSEException e) {
            Log.e(TAG, "doScanByteArray() + " + e.getMessage());
        } catch (final RuntimeException e) {
            Log.e(TAG, "doScanByteArray() : " + e.getMessage());
        }
        return detectionName;
    }

    /**
     * Initializes a new instance SCANNER. intent will carry configuration data.
     * 
     * @param intent
     *            Scan Intent carrying configuration data.
     * @return Returns a scanner initialized with input configuration properties.
     */
    private ScannerImpl getScanner(final Intent intent) {
        // Defaults differ by setting: the key stays null when absent, the location becomes "", and
        // PUA handling is off.
        String cloudAccesskey = null;
        if (intent.hasExtra("cloudAccessKey")) {
            cloudAccesskey = intent.getStringExtra("cloudAccessKey");
        }
        String datFileLocation = "";
        if (intent.hasExtra("datFileLocation")) {
            datFileLocation = intent.getStringExtra("datFileLocation");
        }
        boolean puaHandling = false;
        if (intent.hasExtra("enablePua")) {
            puaHandling = intent.getBooleanExtra("enablePua", false);
        }
        final SCANNER s = getInstanceOfScanner();
        s.setDatFileLocation(datFileLocation);
        s.setCloudAccessKey(cloudAccesskey);
        s.setPuaHandling(puaHandling);

        return s;
    }

    /**
     * Initializes a new instance of the type-parameter class.
     * 
     * @return The class instance as parameter passed through the generics <...>
     *         definition.
     */
    @SuppressWarnings("unchecked")
    private SCANNER getInstanceOfScanner() {
        // Requires the same direct, concrete generic superclass as classR, and a public
        // no-argument constructor on SCANNER. Any reflection failure is rethrown unchecked.
        final ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        try {
            // Index 0 is SCANNER in the generic declaration.
            final Class<SCANNER> type = (Class<SCANNER>) superClass.getActualTypeArguments()[0];
            final Constructor<SCANNER> ct = type.getConstructor(new Class[] {});
            final SCANNER t = ct.newInstance(new Object[] {});
            Log.d(TAG, "getInstanceOfT() : " + t.toString());
            return t;
        } catch (final IndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        } catch (final Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the declared, type-parameter class type.
     * 
     * @return The broadcast receiver class instance as parameter passed through
     *         the generics <...> definition.
     */
    @SuppressWarnings("unchecked")
    private Class<RECEIVER> persistentReceiverClass() {
        final ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();

        // Index 1 is RECEIVER in the generic declaration. This is called from the field
        // initializer, before the constructor body.
        final Class<RECEIVER> clazz = (Class<RECEIVER>) superClass.getActualTypeArguments()[1];
        return clazz;
    }

}
