package com.mivelor.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.ParameterizedType;

/**
 * Generic class that provides broadcast receiver implementation of how Media Scanner events 
 * are handled according to specific scanning policies (such as activating on-demand scan for each
 * new storage device),
 * by starting scan from MPIntentServiceBase-derived classes.
 */
public class MPStorageEventsReceiver<MPS extends MPIntentServiceBase> extends BroadcastReceiver
{
    /**
     * Tag is the class's simple name, used for every log line from this receiver.
     */
    private final static String TAG = MPStorageEventsReceiver.class.getSimpleName();
    
    /**
     * Resolved once per instance, while the receiver is constructed. The receiver must be a
     * subclass that names a concrete service type; otherwise the cast in persistentServiceClass
     * throws ClassCastException and construction fails.
     */
    private Class<MPIntentServiceBase> classMPS = persistentServiceClass();
    
    private String mCloudAccessKey;
    private String mDatFileLocation;
    private boolean mEnablePua;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Settings are re-read on every broadcast, so each scan started here carries the values
        // stored last. Missing entries fall back to an empty key, an empty location and PUA
        // detection off.
        SharedPreferences sp = context.getSharedPreferences("scanEngine", 0);
        mCloudAccessKey = sp.getString("cloudAccessKey", "");
        mDatFileLocation = sp.getString("datFileLocation", "");
        mEnablePua = sp.getBoolean("enablePua", false);
        
        // get intent action
        String action = intent.getAction();
        
        // Only the seven media actions below are dispatched; any other action is just logged.
        Log.d(TAG, "action=" + action);

        // action: android.intent.action.MEDIA_BAD_REMOVAL
        if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) 
        {
            doMediaBadRemovalAction(context, intent);
        }
        
        // action: android.intent.action.MEDIA_MOUNTED
        else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) 
        {
            doMediaMountedAction(context, intent);
        }
        
        // action: android.intent.action.MEDIA_UNMOUNTED
        else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) 
        {
            doMediaUnmountedAction(context, intent);
        }
        
        // action: android.intent.action.MEDIA_EJECT
        else if (action.equals(Intent.ACTION_MEDIA_EJECT)) 
        {
            doMediaEjectAction(context, intent);
        }
        
        // action: android.intent.action.MEDIA_SCANNER_STARTED
        else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) 
        {
            doMediaScannerStartedAction(context, intent);
        }
        
        // action: android.intent.action.MEDIA_SCANNER_FINISHED
        else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) 
        {
            doMediaScannerFinishedAction(context, intent);
        }

        // action: android.intent.action.MEDIA_SCANNER_SCAN_FILE
        else if (action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) 
        {
            doMediaScannerScanFileAction(context, intent);
        }
        
    }

    protected void doMediaBadRemovalAction(Context context, Intent intent) 
    {
        // extend this method to perform action
    }

    /**
     * Scans the whole mounted volume. If the intent has no data, nothing is started and no toast
     * is shown.
     */
    protected void doMediaMountedAction(Context context, Intent intent) 
    {
        Uri data = intent.getData();
        if (data != null) 
        {
            Log.v(TAG, "data is: " + data.toString());
            // The decoded path: the scan intent encodes it once more, and the service decodes it.
            String pathName = data.getPath();
            
            Intent i = MPIntentServiceBase.getScanFolderIntent(context, this.classMPS, pathName);
            // The settings read in onReceive travel as extras under the same keys they use in the
            // preferences.
            i.putExtra("cloudAccessKey", this.mCloudAccessKey);
            i.putExtra("datFileLocation", this.mDatFileLocation);
            i.putExtra("enablePua", this.mEnablePua);
            context.startService(i);

            Toast.makeText(context, "Scanning: " + pathName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as a mount, but requests a single-file scan of the path in the intent's data.
     */
    protected void doMediaScannerScanFileAction(Context context, Intent intent) 
    {
        Uri data = intent.getData();
        if (data != null) 
        {
            Log.v(TAG, "data is: " + data.toString());
            String pathName = data.getPath();
            
            Intent i = MPIntentServiceBase.getScanFileIntent(context, this.classMPS, pathName);
            i.putExtra("cloudAccessKey", this.mCloudAccessKey);
            i.putExtra("datFileLocation", this.mDatFileLocation);
            i.putExtra("enablePua", this.mEnablePua);
            context.startService(i);

            Toast.makeText(context, "Scanning: " + pathName, Toast.LENGTH_SHORT).show();
        }
    }

    protected void doMediaUnmountedAction(Context context, Intent intent) 
    {
        // extend this method to perform action
    }

    protected void doMediaEjectAction(Context context, Intent intent) 
    {
        // extend this method to perform action
    }
    
    protected void doMediaScannerStartedAction(Context context, Intent intent) 
    {
        // extend this method to perform action
    }

    protected void doMediaScannerFinishedAction(Context context, Intent intent) 
    {
        // extend this method to perform action
    }
    
    /**
     * Reads the type argument from getClass(), the runtime subclass. This only works when that
     * class directly extends MPStorageEventsReceiver with a concrete argument, e.g. class R
     * extends MPStorageEventsReceiver<MyService>.
     */
    @SuppressWarnings("unchecked")
    private Class<MPIntentServiceBase> persistentServiceClass()
    {
        // The first type argument of the generic superclass is the MPIntentServiceBase-derived
        // service class the subclass was declared with
        Class<MPIntentServiceBase> persistentScanBase = 
            (Class<MPIntentServiceBase>)
                ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return persistentScanBase;
    }

}
