package com.mivelor.av;

import com.mivelor.av.jvse.IVse;
import com.mivelor.av.jvse.IVseEx;
import com.mivelor.av.jvse.VSEException;
import com.mivelor.av.jvse.VseHandle;

/**
 * A scanner with access to its engine: versions, definition files, updates and the engine handle.
 */
public interface IScannerEx extends IScanner {
	String getDatId() throws VSEException;

	String getDatFileLocation();

	String getDatFileVersion() throws VSEException;

	String getVersion() throws VSEException;

	String getSdkVersion() throws VSEException;

	String getEngineVersion() throws VSEException;

	String getCloudAccessKey();

	void applyUpdate(String newDatLocation) throws VSEException;

	IVse getInterface();

	IVseEx getInterfaceEx();

	VseHandle getHandle() throws VSEException;
}
