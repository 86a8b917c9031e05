package com.mivelor.av;

import android.util.Log;

import com.mivelor.av.jvse.IVseEx;
import com.mivelor.av.jvse.VSEException;
import com.mivelor.av.jvse.VseDetectionAccuracy;
import com.mivelor.av.jvse.VseDetectionType;
import com.mivelor.av.jvse.VseDetectionTypeComponent;
import com.mivelor.av.jvse.VseHandle;
import com.mivelor.av.jvse.VseObjectType;
import com.mivelor.av.jvse.VsePropId;

/**
 * Encapsulates information about the detection, gained from the {@link IVseEx} interface
 */
public class ScannerNotificationMessage 
{
	private final static String TAG = ScannerNotificationMessage.class.getSimpleName();
	/**
	 * These defaults describe a clean, unnamed object. A caller sees them for every field the
	 * engine did not fill.
	 */
	private VseDetectionType detectionType = VseDetectionType.vseDetectionTypeNone;
	private VseObjectType objectType = VseObjectType.vseObjectTypeUnknown;
	private String objectName = "";
	private String detectionName = "";
	private String archiveName = "";
	/**
	 * Null, not empty, means the detection was not inside a package.
	 */
	private String containingPackage = null;
	private VseDetectionAccuracy detectionAccuracy = VseDetectionAccuracy.vseDetectionAccuracyNone;
	private VseDetectionTypeComponent componentType = VseDetectionTypeComponent.valueOf(0);
	
	/**
	 * Stays 0 unless the four-argument obtain() is used.
	 */
	private long numPackages;
	
	/**
	 * Private constructor
	 */
	private ScannerNotificationMessage()
	{}
	
	/**
	 * Returns an instance of {@link ScannerNotificationMessage}
	 * 
	 * @param  v a reference to the {@link IVseEx} object
	 * @param  hScan a reference to the VseHandle
	 * @param  containingPackage if the detection was within a package - a name of the containing package
	 * @return return a newly created {@link ScannerNotificationMessage} instance with information gained from the {@link IVseEx} object and VseHandle
	 */
	public static ScannerNotificationMessage obtain(IVseEx v, VseHandle hScan, String containingPackage)
	{
		ScannerNotificationMessage message = new ScannerNotificationMessage();
		message.loadMessageFromInterfaceAndHandle(v, hScan, containingPackage);
		return message;
	}
	
	/**
	 * Returns an instance of {@link ScannerNotificationMessage}
	 * 
	 * @param  v a reference to the {@link IVseEx} object
	 * @param  hScan a reference to the VseHandle
	 * @param  containingPackage if the detection was within a package - a name of the containing package
	 * @param  numPackages number of packages associated with this handle - this is a way to delay the callback call until all the handles are created
	 * @return return a newly created {@link ScannerNotificationMessage} instance with information gained from the {@link IVseEx} object and VseHandle
	 */
	public static ScannerNotificationMessage obtain(IVseEx v, VseHandle hScan, String containingPackage, long numPackages)
	{
		ScannerNotificationMessage message = new ScannerNotificationMessage();
		message.numPackages = numPackages;
		message.loadMessageFromInterfaceAndHandle(v, hScan, containingPackage);
		return message;
	}
	
	/**
	 * @param  v a reference to the {@link IVseEx} object
	 * @param  hScan a reference to the VseHandle
	 * @return return a newly created {@link ScannerNotificationMessage} instance with information gained from the {@link IVseEx} object and VseHandle
	 */
	public static ScannerNotificationMessage obtain(IVseEx v, VseHandle hScan)
	{
		// Same as the three-argument form with no containing package, so getContainingPackage()
		// returns null.
		ScannerNotificationMessage message = obtain(v, hScan, null);
		return message;
	}
	
	/**
	 * Returns the type of a detection
	 */
	public VseDetectionType getDetectionType()
	{
		return this.detectionType;
	}
	
	/**
	 * Returns the type of the detected object
	 */
	public VseObjectType getObjectType()
	{
		return this.objectType;
	}
	
	/**
	 * Returns the name of the detected object
	 */
	public String getObjectName()
	{
		return this.objectName;
	}
	
	/**
	 * Returns the name of the archive containing the detected object 
	 */
	public String getArchiveName()
	{
		return this.archiveName;
	}
	
	public String getDetectionName()
	{
		return this.detectionName;
	}
	
	public VseDetectionAccuracy getDetectionAccuracy()
	{
		return this.detectionAccuracy;
	}
	
	public VseDetectionTypeComponent getDetectionTypeComponent()
	{
		return this.componentType;
	}
	
	public String getContainingPackage()
	{
		return this.containingPackage;
	}
	
	public boolean isDetection()
	{
		return !this.detectionType.equals(VseDetectionType.vseDetectionTypeNone);		
	}	
	
	public boolean isPUA()
	{
	    // Adware and application detections count as PUA. The non-short-circuit | gives the same
	    // result as || here, because both operands are plain comparisons.
	    boolean isPUA = (detectionType == VseDetectionType.vseDetectionTypeAdware) |
	                    (detectionType == VseDetectionType.vseDetectionTypeApplication);
		return isPUA;
	}
	
	public long count()
	{
	    return this.numPackages;
	}
	
	/**
	 * Returns a string representation of this object
	 */
	@Override
	public String toString()
	{
		// There is no separator between object and archive name: object "a.apk", archive "" and
		// detection "X" give "a.apk: X".
		return String.format("%s%s: %s", this.objectName, this.archiveName, this.detectionName);
	}
	
	private void loadMessageFromInterfaceAndHandle(IVseEx v, VseHandle hScan, String containingPackage)
	{
		// Set before the engine is queried, so it is kept even if a later read fails.
		this.containingPackage = containingPackage;
		try
		{
			this.detectionType = (VseDetectionType)v.vseGet(hScan, VsePropId.vsePropIdDetectionType);
			this.objectType = (VseObjectType)v.vseGet(hScan, VsePropId.vsePropIdObjectType);
			this.objectName = (String)v.vseGet(hScan, VsePropId.vsePropIdObjectName);
			this.archiveName = (String)v.vseGet(hScan, VsePropId.vsePropIdObjectArchiveName);
			// Detection details are only read when something was detected. For a clean object they
			// keep their defaults: an empty name, accuracy none and component valueOf(0).
			if (!this.detectionType.equals(VseDetectionType.vseDetectionTypeNone))
			{
				this.detectionName = (String)v.vseGet(hScan, VsePropId.vsePropIdDetectionName);
				this.detectionAccuracy = (VseDetectionAccuracy)v.vseGet(hScan, VsePropId.vsePropIdDetectionAccuracy);
				this.componentType = (VseDetectionTypeComponent)v.vseGet(hScan, VsePropId.vsePropIdDetectionComponentType);
			}			
		}
		catch (VSEException e)
		{
			Log.e(TAG, "obtain() + " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "obtain() + " + e.getMessage());
		}
	}
}
