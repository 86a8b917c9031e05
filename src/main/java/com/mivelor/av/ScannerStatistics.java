/*
 * Takes a one-time snapshot of an ongoing scan's counters and version strings and exposes them
 * through read-only getters. obtain reads each counter from the scanner's engine interface and
 * handle, then the package count and versions from the scanner itself. Every field is written only
 * inside obtain, so later engine progress is not reflected in an existing instance.
 */
package com.mivelor.av;

import android.util.Log;

import com.mivelor.av.jvse.IVseEx;
import com.mivelor.av.jvse.VSEException;
import com.mivelor.av.jvse.VseHandle;
import com.mivelor.av.jvse.VsePropId;

/**
 * Holder class of statistics information about on-going scan.
 */
public class ScannerStatistics
{
    /***************************************************************************
     * Private members
     **************************************************************************/
    private final static String TAG = ScannerStatistics.class.getSimpleName();
    
    /**
     * Each counter keeps its default of 0 unless obtain reads it before a VSEException stops the
     * remaining reads.
     */
    private long mCleaned;
    private long mDeleted;
    private long mDetected;
    private long mFailed;
    private long mFailedDelete;
    private long mFailedDisinfect;
    private long mFiles;
    private long mPackages;
    private long mPendingDelete;
    private long mProcessed;
    private long mQuarantineFailed;
    private long mQuarantined;
    
    /**
     * The version strings stay null when an exception happens before obtain reaches them.
     */
    private String mEngineVersion;
    private String mSdkVersion;
    private String mDatVersion;
    
    private String mTag;
    
    /***************************************************************************
     * Constructors
     **************************************************************************/
    private ScannerStatistics()
    {
        super();
    }

    /***************************************************************************
     * Public (static)
     **************************************************************************/
    public static ScannerStatistics obtain(ScannerImpl scanner, String tag)
    {
        ScannerStatistics scannerStatistics = new ScannerStatistics();
        // Set before the try block, so the tag is kept even when every engine read fails.
        scannerStatistics.mTag = tag;
        try
        {                     
            // The interface and handle come from the same scanner, so all counters describe the
            // same scan.
            IVseEx vse = scanner.getInterfaceEx();
            VseHandle hScan = scanner.getHandle();
            
            // vseGet returns an Object that is cast to Long and unboxed to long. A null result
            // would throw NullPointerException, which the VSEException catch does not handle.
            // Reads run in order: if the fifth read (failed-delete) throws, cleaned, deleted,
            // detected and failed are set, and every later field keeps its default.
            scannerStatistics.mCleaned = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountCleaned);
            scannerStatistics.mDeleted = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountDeleted);
            scannerStatistics.mDetected = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountDetected);
            scannerStatistics.mFailed = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountFailed);
            scannerStatistics.mFailedDelete = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountFailedDelete);
            scannerStatistics.mFailedDisinfect = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountFailedDisinfect);
            scannerStatistics.mFiles = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountFiles);        
            scannerStatistics.mPendingDelete = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountPendingDelete);
            scannerStatistics.mProcessed = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountProcessed);
            scannerStatistics.mQuarantined = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountQuarantined);
            scannerStatistics.mQuarantineFailed = (Long)vse.vseGet(hScan, VsePropId.vsePropIdCountQuarantineFailed);
            
            // The package count comes from the scanner rather than from an engine property.
            scannerStatistics.mPackages = scanner.getPackagesCount();
            
            scannerStatistics.mEngineVersion = scanner.getEngineVersion();
            scannerStatistics.mSdkVersion = scanner.getSdkVersion();
            scannerStatistics.mDatVersion = scanner.getDatFileVersion();
        }
        catch(VSEException e)
        {
            // The failure is only logged. The caller still gets a partly filled object, never
            // null.
            Log.e(TAG, "obtain() : " + e.getMessage());
        }
        
        return scannerStatistics;
    }
    
    /***************************************************************************
     * Public
     **************************************************************************/
    
    /**
     *	Returns the amount of detected malware. 
     */
    public long getDetectedCount()
    {
        return this.mDetected;
    }
    
    /**
     *	Returns the amount of deleted objects. 
     */
    public long getDeletedCount()
    {
        return this.mDeleted;
    }
    
    /**
     *	Returns the amount of files that where scanned. 
     */
    public long getFilesCount()
    {
        return this.mFiles;
    }
    
    /**
     *	Returns the amount of processed objects. 
     */
    public long getProcessedCount()
    {
        return this.mProcessed;
    }
    
    /**
     *	Returns the packages count reported by the scanner. 
     */
    public long getPackagesCount()
    {
        // Copied from the scanner's own package count when obtain ran, not read from the engine
        // handle.
        return this.mPackages;
    }
    
    /**
     *	Returns the amount of objects that failed during their scan. 
     */
    public long getFailedCount()
    {
        return this.mFailed;
    }
    
    /**
     * Returns the Antivirus engine version. 
     */
    public String getEngineVersion()
    {
        return this.mEngineVersion;
    }
    
    /**
     * Returns the SDK version. 
     */
    public String getSdkVersion()
    {
        return this.mSdkVersion;
    }
    
    /**
     * Returns the Antivirus DAT file version. 
     */
    public String getDatFileVersion()
    {
        return this.mDatVersion;
    }
    
    /**
     * Returns the tag passed to {@link #obtain}.
     */
    public String getTag()
    {
        // The tag lets a caller tell apart snapshots taken for different scans or moments.
        return this.mTag;
    }
}
