/*
 * The interface is made up of two initialize forms and scans of an object, a named file, a byte
 * array or a Context. Twelve methods may throw VSEException, while close, stop, the detection
 * queries and the PUA, dat-location and cloud-key setters declare no exception.
 */
package com.mivelor.av;

import android.content.Context;

import com.mivelor.av.jvse.VSEException;

/**
 * Scanning operations of a scanner: set-up, the scans, their results and the exclusions.
 */
public interface IScanner {
	void initialize() throws VSEException;

	void initialize(String datFileLocation, String cloudAccessKey) throws VSEException;

	void close();

	void scan(Object object) throws VSEException;

	void scan(String fileName) throws VSEException;

	void scan(byte[] in) throws VSEException;

	void scan(Context context) throws VSEException;

	void stop();

	void virusList() throws VSEException;

	boolean isMalware();

	ScannerNotificationMessage[] getDetections();

	ScannerNotificationMessage getLastDetection();

	void setPuaHandling(boolean enabled);

	void setDatFileLocation(String datFileLocation);

	void setCloudAccessKey(String cloudAccessKey);

	void setExcludedFolders(String[] excludedFolders) throws VSEException;

	void setExcludedFiles(String[] excludedFiles) throws VSEException;

	/**
	 * Excluded packages can be set but have no getter here, unlike excluded folders and files.
	 */
	void setExcludedPackages(String[] excludedPackages) throws VSEException;

	String[] getExcludedFolders() throws VSEException;

	String[] getExcludedFiles() throws VSEException;
}
