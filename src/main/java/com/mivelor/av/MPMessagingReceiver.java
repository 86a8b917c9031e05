package com.mivelor.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mivelor.av.jvse.VSEException;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

/**
 * A BroadcastReceiver to intercept incoming SMS and MMS.
 * 
 * The scanner and receiver classes are read from the generic type arguments
 * of the derived class.
 */
public class MPMessagingReceiver<SCANNER extends ScannerImpl, RECEIVER extends BroadcastReceiver> extends BroadcastReceiver {

    private static final String TAG = MPMessagingReceiver.class.getSimpleName();

    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private static final String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";

    private String mDatFileLocation;

    private String mCloudAccessKey;

    private boolean mEnablePua;

    private Context mContext;

    /**
     * Evaluated at construction. The class must be subclassed with concrete type arguments,
     * because instantiating it directly yields a non-parameterized superclass and this cast fails.
     */
    private Class<RECEIVER> classR = persistentReceiverClass();


    /**
     * Constructor required for the BroadcastReceiver base class.
     */
    public MPMessagingReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        // Kept only for the scans started inside this onReceive call.
        mContext = context;
        
        // Read on every broadcast. Unlike the service, a missing cloud key becomes "" rather than
        // null.
        final SharedPreferences settings = context.getSharedPreferences("scanEngine", 0);
        mCloudAccessKey = settings.getString("cloudAccessKey", "");
        mDatFileLocation = settings.getString("datFileLocation", "");
        mEnablePua = settings.getBoolean("enablePua", false);

        final String action = intent.getAction();
        // Comparing from the constant side tolerates a null action. Other actions are ignored.
        if (ACTION_SMS_RECEIVED.equals(action)) {
        	doSmsReceivedAction(intent);
        } else if (ACTION_MMS_RECEIVED.equals(action)) {
        	doMmsReceivedAction(intent);
        }

    }

    /**
     * Processes an MMS received action.
     * Called from within <>onReceive()</>. Scans the MMS and aborts the
     * broadcast if it is malicious.
     * @param intent Original intent. 
     */
    protected void doMmsReceivedAction(final Intent intent) {
        Log.d(TAG, "Incoming MMS received");
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "No extras found in received MMS");
            return;
        }
        
        // Defaults to 0 when the extra is missing.
        int pduType = extras.getInt("pduType");
        byte[] header = extras.getByteArray("header");
        byte[] data = extras.getByteArray("data");
        // Missing parts become empty arrays, so the concatenation in scanMms and the text parsing
        // below never see null.
        if (header == null) {
            header = new byte[0];
        }
        if (data == null) {
            data = new byte[0];
        }

        // Only logged.
        final String tel = getIncomingNumber(data);
        final String type = intent.getType();
        Log.d(TAG, "Type: " + type + ", phone: " + tel);

        
        Log.d(TAG, "Extras: " + extras.toString());
        if (scanMms(pduType, header, data, intent)) {
            Log.d(TAG, "Incoming MMS scan result: FAIL");

            // Stops delivery to lower-priority receivers only when the broadcast is ordered.
            abortBroadcast();
        } else {
            Log.d(TAG, "Incoming MMS scan result: OK");
        }
    }

    /**
     * Processes an SMS received action.
     * Called from within <>onReceive()</>. Passes the pdus to
     * <>preProcessData()</> first, then scans them and aborts the broadcast
     * if one is malicious.
     * 
     * @param intent Original intent that came with the incoming SMS.
     */
    protected void doSmsReceivedAction(final Intent intent) {
        Log.d(TAG, "Incoming SMS received");
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "No extras found in received SMS");
            return;
        }
        final Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            Log.e(TAG, "No pdus found in received SMS");
            return;
        }
        
        // When a subclass reports it has handled the pdus, none are scanned and the broadcast is
        // still aborted.
        if (!preProcessData(pdus, intent)) {
            // We can get multiple SMS messages so we need to take care of all of them.
            for (int i = 0; i < pdus.length; i++) {
                // Scanning stops at the first malicious pdu, so later pdus are not scanned and
                // only one malware broadcast is sent.
                if (scanSms((byte[]) pdus[i], intent)) {
                    Log.d(TAG, "Incoming SMS scan result: malicious.");
    
                    abortBroadcast();
                    return;
                }
            }
            
            Log.d(TAG, "Incoming SMS scan result: OK");
        } else {
            Log.d(TAG, "Command SMS passed to the SDK.");
            abortBroadcast();
        }
    }
    
    /**
     * Lets derived classes handle the incoming pdus before they are scanned.
     * @param pdus
     * @param intent
     * @return True if no further action is needed
     */
    protected boolean preProcessData(final Object[] pdus, Intent intent) {
        // The default leaves every pdu to the scanner.
        return false;
    }


    /**
     * Scans a single SMS.
     * 
     * @param pdu
     *            A single pdu from <...>EXTRA_PDUS</...> extras field
     * @param intent initial intent
     * @return True if it contains harmful data
     */
    private boolean scanSms(final byte[] pdu, final Intent intent) {
        Log.d(TAG, "Scan SMS: pdu " + (pdu == null ? 0 : pdu.length) + " bytes");

        boolean ret = false;

        // One new scanner per pdu. A reflection failure escapes onReceive as a RuntimeException.
        final SCANNER s = getInstanceOfScanner();
        s.setDatFileLocation(mDatFileLocation);
        s.setCloudAccessKey(mCloudAccessKey);
        s.setPuaHandling(mEnablePua);

        try {
            if (!DefHandler.hasDefinitionFilesFolder(mContext)) {
                DefHandler.copyDefinitionFilesFromResource(mContext);
            }
            s.initialize();
            s.scan(pdu);

            // If a VSEException occurs before this line, ret stays false and the message is
            // treated as clean.
            ret = s.isMalware();
            if (s.isMalware()) {
                Intent bcast;
                bcast = getIntent();
                // Only the data Uri is copied, with no extras, unlike the service's malware event.
                bcast.setData(intent.getData());
                final ScannerNotificationMessage msg = s.getLastDetection();
                String detectionName = "<undetermined>";
                if (msg != null) {
                    detectionName = msg.getDetectionName();
                }
                Log.d(TAG, "malware: " + detectionName);

                bcast.putExtra("detectionName", detectionName);
                mContext.sendBroadcast(bcast);
            }
            s.close();
        } catch (final VSEException e) {
            Log.e(TAG, "scanSms(): " + e.getMessage());
        }
        return ret;
    }
    
    /**
     * Scans a single MMS.
     * 
     * @param pduType
     *            pdu type from the MMS extras
     * @param header
     *            header bytes from the MMS extras
     * @param data
     *            body bytes from the MMS extras
     * @param intent initial intent
     * @return True if it contains harmful data
     */
    private boolean scanMms(int pduType, byte[] header, byte[] data, final Intent intent) {
        Log.d(TAG, "Scan MMS: pduType " + pduType + ", header " + (header == null ? 0 : header.length)
            + " bytes, body " + (data == null ? 0 : data.length) + " bytes");

        boolean ret = false;

        final SCANNER s = getInstanceOfScanner();
        s.setDatFileLocation(mDatFileLocation);
        s.setCloudAccessKey(mCloudAccessKey);
        s.setPuaHandling(mEnablePua);

        try {
            if (!DefHandler.hasDefinitionFilesFolder(mContext)) {
                DefHandler.copyDefinitionFilesFromResource(mContext);
            }
            
            s.initialize();
            // Header first, then body. For a 10-byte header and a 90-byte body, the blob is 100
            // bytes and the body starts at offset 10.
            byte[] blob = new byte[header.length + data.length];
            System.arraycopy(header, 0, blob, 0, header.length);
            System.arraycopy(data, 0, blob, header.length, data.length);
            s.scan(blob);

            ret = s.isMalware();
            if (s.isMalware()) {
                Intent bcast;
                bcast = getIntent();
                bcast.setData(intent.getData());
                final ScannerNotificationMessage msg = s.getLastDetection();
                String detectionName = "<undetermined>";
                if (msg != null) {
                    detectionName = msg.getDetectionName();
                }
                Log.d(TAG, "malware: " + detectionName);

                bcast.putExtra("detectionName", detectionName);
                mContext.sendBroadcast(bcast);
            }
            s.close();
        } catch (final VSEException e) {
            Log.e(TAG, "scanSms(): " + e.getMessage());
        }
        return ret;
    }
    
    /**
     * Explicit intent to RECEIVER. Callers add the data Uri and detectionName.
     */
    private Intent getIntent() {
        Intent intent;
        intent = new Intent(mContext, classR);
        intent.setAction(MPIntentServiceBase.ACTION_MALWARE_DETECTED);
        return intent;
    }

    /**
     * Tries to extract the phone number from an incoming Mobile Message:
     * the digits right before "/TYPE".
     * 
     * @param buffer
     *            Source byte array (part of a MMS pdu)
     * @return Returns the number extracted from the array, or the whole
     *         text if none was found.
     */
    private String getIncomingNumber(final byte[] buffer) {
        // Decoded with the platform default charset.
        String incomingNumber = new String(buffer);
        try {
            // Walks left from "/TYPE" over digits. For "x12345/TYPE", right is 6 and indx stops at
            // 1, giving "12345". Without "/TYPE", right is -1 and the whole text is returned.
            int right = incomingNumber.indexOf("/TYPE");
            int indx = right; 
            while (indx > 0) {
                indx--;
                if (!Character.isDigit(incomingNumber.charAt(indx))) {
                    indx++;
                    break;
                }
            }
            if (indx > 0 && right > indx)
                incomingNumber = incomingNumber.substring(indx, right);
        } catch (StringIndexOutOfBoundsException e) {
            
        }
        return incomingNumber;
    }

    /**
     * Initializes a new instance of the type-parameterised class.
     * 
     * @return The class instance as parameter passed through the generics <...>
     *         definition.
     */
    @SuppressWarnings("unchecked")
    private SCANNER getInstanceOfScanner() {
        final ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        try {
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
     * Reads the declared, type-parameterized class type.
     * 
     * @return The broadcast receiver class instance as parameter passed through
     *         the generics <...> definition.
     */
    @SuppressWarnings("unchecked")
    private Class<RECEIVER> persistentReceiverClass() {
        final ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();

        final Class<RECEIVER> clazz = (Class<RECEIVER>) superClass.getActualTypeArguments()[1];
        return clazz;
    }
}
