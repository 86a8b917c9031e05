package com.mivelor.av;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

/**
 * Helper for storing exclusions. The class stores the exclusions, and provides
 * functions to check if file, folder or package is excluded and adding and
 * removing exclusions.
 * 
 */
public class ExclusionsBase {

	static final String EXCLUSIONS_KEY = "exclusions";

	private static final String TAG = ExclusionsBase.class.getSimpleName();
	/**
	 * Duplicates may collect in these lists, but they are removed when the lists are stored.
	 */
	private final Vector<String> mFileExclusions = new Vector<String>();
	private final Vector<String> mFolderExclusions = new Vector<String>();
	private final Vector<String> mPackageExclusions = new Vector<String>();

	private static final String SERIAL_NO = "|serial|";

	/**
	 * Determines if package is excluded
	 * 
	 * @param pkgName
	 *            package name
	 * @return true if excluded false o/w
	 */
	public boolean isPackageExcluded(String pkgName) {
		// All checks use exact string equality, so a path inside an excluded folder is not matched
		// by isFolderExcluded.
		return mPackageExclusions.contains(pkgName);
	}

	/**
	 * Determines if a file is excluded
	 * 
	 * @param filePath
	 *            file path
	 * @return true if excluded false o/w
	 */
	public boolean isFileExcluded(String filePath) {
		return mFileExclusions.contains(filePath);
	}

	/**
	 * Determines if a folder is excluded
	 * 
	 * @param folderPath
	 *            folder path
	 * @return true if excluded false o/w
	 */
	public boolean isFolderExcluded(String folderPath) {
		return mFolderExclusions.contains(folderPath);

	}

	/**
	 * Gets array of excluded files
	 * 
	 * @return String[] files list
	 */
	public String[] getFileExclusions() {
		return mFileExclusions.toArray(new String[0]);
	}

	/**
	 * Gets array of excluded folders
	 * 
	 * @return String[] folders list
	 */
	public String[] getFolderExclusions() {
		return mFolderExclusions.toArray(new String[0]);
	}

	/**
	 * Gets array of excluded packages
	 * 
	 * @return String[] packages list
	 */
	public String[] getPackageExclusions() {
		return mPackageExclusions.toArray(new String[0]);
	}

	/**
	 * Adds an exclusion
	 * 
	 * @param exclusionType
	 *            exclusion type
	 * @param exclusionObject
	 *            exclusion object
	 */
	public void add(String exclusionType, String exclusionObject) {
		// An unknown type is ignored, and a null type throws NullPointerException.
		if (exclusionType.equals("file")) {
			mFileExclusions.add(exclusionObject);
		} else if (exclusionType.equals("folder")) {
			mFolderExclusions.add(exclusionObject);
		} else if (exclusionType.equals("package")) {
			mPackageExclusions.add(exclusionObject);
		}
	}

	/**
	 * Removes an exclusion
	 * 
	 * @param exclusionType
	 *            exclusion type
	 * @param exclusionObject
	 *            exclusion object
	 */
	public void remove(String exclusionType, String exclusionObject) {
		if (exclusionType.equals("file")) {
			mFileExclusions.remove(exclusionObject);
		} else if (exclusionType.equals("folder")) {
			mFolderExclusions.remove(exclusionObject);
		} else if (exclusionType.equals("package")) {
			mPackageExclusions.remove(exclusionObject);
		}
	}

	/**
	 * Stores exclusions to disk
	 * 
	 * @param ctx
	 *            application context
	 */
	public void storeGlobalExclusions(Context ctx) {
		// On disk, every excluded path or package name is a key whose value is its type, next to
		// the serial key.
		SharedPreferences prefs = null;
		int serial = 0;
		int method = Context.MODE_PRIVATE;
		try {
			prefs = ctx
					.getSharedPreferences(ExclusionsBase.EXCLUSIONS_KEY, method);
			SharedPreferences.Editor editor = prefs.edit();
			try {
				String serialNo = prefs.getString(SERIAL_NO, "0");
				// The parsed value is discarded, so every store writes serial 1.
				Integer.parseInt(serialNo);
			} catch (NumberFormatException e) {
				// Just reset serial
			}

			// The whole set is rewritten, so removed exclusions disappear from disk.
			editor.clear();
			serial++;

			editor.putString(SERIAL_NO, Integer.valueOf(serial).toString());
			int i;
			// items only dedups within one type. A string stored under two types shares one key,
			// so package beats folder, and folder beats file.
			ArrayList<String> items = new ArrayList<String>();

			synchronized (mFileExclusions) {
				for (i = 0; i < mFileExclusions.size(); i++) {
					String item = mFileExclusions.elementAt(i);
					if (!items.contains(item)) {
						editor.putString(item, "file");
						items.add(item);
					}
				}
			}
			items.clear();

			synchronized (mFolderExclusions) {
				for (i = 0; i < mFolderExclusions.size(); i++) {
					String item = mFolderExclusions.elementAt(i);
					if (!items.contains(item)) {
						editor.putString(item, "folder");
						items.add(item);
					}
				}
			}
			items.clear();

			synchronized (mPackageExclusions) {
				for (i = 0; i < mPackageExclusions.size(); i++) {
					String item = mPackageExclusions.elementAt(i);
					if (!items.contains(item)) {
						editor.putString(item, "package");
						items.add(item);
					}
				}
			}
			items.clear();
			// commit writes synchronously before returning.
			editor.commit();
		} catch (NullPointerException e) {
			// nothing to store
		} catch (NumberFormatException e) {
			// ignore a malformed serial
		}
	}

	/**
	 * Clears all current exclusions and loads exclusions from disk
	 * 
	 * @param ctx
	 *            application context
	 */
	public void loadGlobalExclusions(Context ctx) {
		SharedPreferences prefs = null;
		synchronized (this) {

			try {
				prefs = ctx.getSharedPreferences(EXCLUSIONS_KEY,
						Context.MODE_PRIVATE);
				Map<String, ?> prefsMap = prefs.getAll();

				// Clearing happens only after preferences were obtained, so a null ctx leaves the
				// current exclusions in place.
				clearExclusions();
				Set<?> entrySet = prefsMap.entrySet();
				Iterator<?> iter = entrySet.iterator();
				while (iter.hasNext()) {
					Entry<String, ?> entry = (Entry<String, ?>) iter.next();
					String object = entry.getKey();
					// A value that is not a string stops loading partway, and entries read before
					// it stay loaded.
					String type = (String) entry.getValue();
					// The serial key is only logged and never becomes an exclusion.
					if (object.equals(SERIAL_NO)) {
						Log.d(TAG, "Serial is:" + type);
					} else if (type.equals("file")) {
						mFileExclusions.add(object);
					} else if (type.equals("folder")) {
						mFolderExclusions.add(object);
					} else if (type.equals("package")) {
						mPackageExclusions.add(object);
					} else {
						Log.e(TAG, "Exclusion type: " + type + " object: "
								+ object);
					}
				}
			} catch (NullPointerException e) {
				// nothing to load
			} catch (ClassCastException e) {
				// a stored value is not a string
			}
		}
	}

	/**
	 * Clears all current exclusions
	 */
	private void clearExclusions() {
		synchronized (this) {
			mFileExclusions.clear();
			mFolderExclusions.clear();
			mPackageExclusions.clear();
		}
	}
}
