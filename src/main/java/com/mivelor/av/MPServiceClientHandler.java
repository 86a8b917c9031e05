package com.mivelor.av;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Abstract base class to be used in client implementations of Handlers.
 * The generic parameter T is the context the handler works for; it is held
 * through a weak reference.
 */
public abstract class MPServiceClientHandler<T extends ContextWrapper> extends Handler {

    /**
     * Weak, so a queued message does not keep the context alive. get() returns null once the
     * context is collected, and subclasses must check for that.
     */
    protected final WeakReference<T> mHandler;

    /**
     * Initializes an instance of the abstract base class MPServiceClientHandler.
     */
    public MPServiceClientHandler(T context) {
        mHandler = new WeakReference<T>(context);
    }

    @Override
    public void handleMessage(final Message msg) {
        // Codes not listed go to Handler.handleMessage, which does nothing. All callbacks are
        // no-ops until overridden.
        switch (msg.what) {
        case MPServiceBase.MSG_REGISTER_CLIENT:
            // Argument order is swapped against the fields: arg2 carries the engine id and arg1
            // the status code.
            onReceiveRegisterClient(msg.arg2, msg.arg1);
            break;

        case MPServiceBase.MSG_GET_SCANNER_INFORMATION:
            // obj must hold the type cast here, or a ClassCastException is thrown on the handler's
            // thread.
            onReceiveScannerInformation((ScannerInformation) msg.obj, msg.arg1);
            break;

        case MPServiceBase.MSG_GET_SCANNER_STATISTICS:
            onReceiveScannerStatistics((ScannerStatistics) msg.obj, msg.arg1);
            break;

        case MPServiceBase.MSG_GET_TASK_STATUS:
            // As for registration, arg2 is the task status and arg1 the status code.
            onReceiveScanTaskStatus(msg.arg2, msg.arg1);
            break;

        case MPServiceBase.MSG_SCANNER_NOTIFICATION:
            // Notifications carry no status code.
            onReceiveScannerNotification((ScannerNotificationMessage) msg.obj);
            break;

        case MPServiceBase.MSG_TASK_COMPLETED:
            onReceiveScanTaskComplete((ScannerStatistics) msg.obj, msg.arg1);
            break;

        case MPServiceBase.MSG_START_WATCHING:
            // These handlers receive the raw Message and decode it themselves.
            onReceiveStartWatching(msg);
            break;

        case MPServiceBase.MSG_STOP_WATCHING:
            onReceiveStopWatching(msg);
            break;

        case MPServiceBase.MSG_ADD_FOLDER_TO_MONITOR:
            onReceiveAddFolderToMonitor(msg);
            break;

        case MPServiceBase.MSG_REMOVE_FOLDER_FROM_MONITOR:
            onReceiveRemoveFolderFromMonitor(msg);
            break;

        case MPServiceBase.MSG_OPERAION_NOT_IMPLEMENTED:
            onReceiveNotImplemented(msg);
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }

    /** 
     * Handler for incoming RegisterClient() responses.
     * @param scanEngineId Id of the engine assigned by the scan service. Used for further communication.
     * @param statusCode Status code of the response.
     */
    protected void onReceiveRegisterClient(final int scanEngineId, final int statusCode) {}

    /** 
     * Handler for incoming GetScannerInformation() responses.
     * @param scannerInformation Information object initialized by the scan service.
     * @param statusCode Status code of the response.
     */
    protected void onReceiveScannerInformation(final ScannerInformation scannerInformation, final int statusCode) {}

    /** 
     * Handler for incoming GetScannerStatistics() responses.
     * @param scannerStatistics Statistics object initialized by the scan service.
     * @param statusCode Status code of the response.
     */
    protected void onReceiveScannerStatistics(final ScannerStatistics scannerStatistics, final int statusCode) {}

    /**
     * Handler for incoming GetScanTaskStatus() responses.
     * @param taskStatus Current task status integer value.   
     * @param statusCode Status code of the response.
     */
    protected void onReceiveScanTaskStatus(final int taskStatus, final int statusCode) {}

    /** 
     * Handler for job event notifications.
     * @param notificationMessage Job event notification message carrying status and information details.
     */
    protected void onReceiveScannerNotification(final ScannerNotificationMessage notificationMessage) {}

    /**
     * Handler for incoming Scan() asynchronous response.
     * @param scannerStatistics Assigned by the scan service with Scan operation results.
     * @param statusCode Status code of the response.
     */
    protected void onReceiveScanTaskComplete(final ScannerStatistics scannerStatistics, final int statusCode) {}
    
    /**
     * Handler for return status to all "Not Implemented" methods.
     * @param msg Input message.
     */
    protected void onReceiveNotImplemented(final Message msg) {}

    /**
     * Handler for StartWatching() asynchronous response.
     * @param msg Input message.
     */
    protected void onReceiveStartWatching(final Message msg) {}

    /**
     * Handler for StopWatching() asynchronous response.
     * @param msg Input message.
     */
    protected void onReceiveStopWatching(final Message msg) {}

    /**
     * Handler for AddFolderToMonitor() asynchronous response.
     * @param msg Input message.
     */
    protected void onReceiveAddFolderToMonitor(final Message msg) {}

    /**
     * Handler for RemoveFolderFromMonitor() asynchronous response.
     * @param msg Input message.
     */
    protected void onReceiveRemoveFolderFromMonitor(final Message msg) {}

    /**
     * Tests whether statusCode is an error code.
     * @param statusCode Status code of a response.
     * @return True if statusCode is an error code (less than zero).
     */
    protected boolean isErrorCode(final int statusCode) {
        // Positive codes are neither errors nor successes. For 1, both tests return false.
        return statusCode < 0;
    }

    /**
     * Tests whether statusCode is a success code.
     * @param statusCode Status code of a response.
     * @return True if statusCode is a success code (zero).
     */
    protected boolean isSuccessCode(final int statusCode) {
        return statusCode == 0;
    }

}
