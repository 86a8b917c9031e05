package com.mivelor.av;

import android.util.Log;

import com.mivelor.av.jvse.VSEException;

/**
 * Encapsulates information about the {@link IScannerEx} or it's operations.
 */
public class ScannerInformation
{
	private final static String TAG = ScannerInformation.class.getSimpleName();
	
	private String version;
	private String sdkVersion;		
	private String engineVersion;
	private String datId;
	private String datFileLocation;
	private String datFileVersion;
	private String cloudAccessKey;
	
	
	/**
	 * Instances come only from obtain().
	 */
	private ScannerInformation()
	{
		super();
	}	
		
	/**
	 * Returns the anti-virus DAT ID.
	 */
	public String getDatId()
	{
		return this.datId;
	}
	
	/**
	 * Returns the anti-virus DAT file location.
	 */
	public String getDatFileLocation()
	{
		return this.datFileLocation;
	}
	
	/**
	 * Returns the anti-virus DAT file version.
	 */
	public String getDatFileVersion()
	{
		return this.datFileVersion;
	}
	
	/**
	 * Returns the library version.
	 */
	public String getVersion()
	{
		return this.version;
	}
	
	/**
	 * Returns the SDK version.
	 */
	public String getSdkVersion()
	{
		return this.sdkVersion;
	}
	
	/**
	 * Returns the AntiVirus engine version.
	 */
	public String getEngineVersion()
	{
		return this.engineVersion;
	}
	
	/**
	 * Returns the CloudAV access key.
	 */
	public String getCloudAccessKey()
	{
		return this.cloudAccessKey;
	}
	
	/*******************************************************************************
	 * Public (static) 
	 ******************************************************************************/
	
	public static ScannerInformation obtain(IScannerEx scanner)
	{
		// Always returns an instance. If any getter throws VSEException, the fields read before it
		// keep their values and the rest stay null, so callers must expect null fields.
		ScannerInformation scannerInformation = new ScannerInformation();
		try
		{						
			// The read order fixes which fields survive a failure: the DAT details are read first
			// and the access key last.
			scannerInformation.datId = scanner.getDatId();
			scannerInformation.datFileLocation = scanner.getDatFileLocation();
			scannerInformation.datFileVersion = scanner.getDatFileVersion();
			scannerInformation.version = scanner.getVersion();
			scannerInformation.sdkVersion = scanner.getSdkVersion();
			scannerInformation.engineVersion = scanner.getEngineVersion();
			scannerInformation.cloudAccessKey = scanner.getCloudAccessKey();
		} 
		catch(VSEException e)
		{
			Log.e(TAG, "obtain() : " + e.getMessage());
		}
		
		return scannerInformation;
	}	
}
