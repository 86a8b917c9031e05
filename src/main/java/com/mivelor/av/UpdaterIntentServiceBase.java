/*
 * Runs definition-update work on the IntentService worker thread and reports each result by
 * broadcasting ACTION_UPDATE_STATUS with an int "status" extra. A concrete subclass fixes T, the
 * updater, and S, the scanner, as type arguments. prepare creates both by reflection and
 * configures the updater from intent extras; cleanup closes the updater and drops both. Each
 * action handler calls prepare, makes one or two updater calls, broadcasts, then calls cleanup, so
 * every intent works with newly built objects. The static helpers build explicit intents for a
 * given service class with the matching action.
 */
package com.mivelor.av;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

public abstract class UpdaterIntentServiceBase<T extends UpdaterBase, S extends ScannerImpl> extends IntentService
{
	private static final String TAG = UpdaterIntentServiceBase.class.getSimpleName();

	public static final String ACTION_CHECK_FOR_UPDATE = "com.mivelor.av.CHECK_FOR_UPDATE";
	public static final String ACTION_UPDATE_DAT_FILES = "com.mivelor.av.UPDATE_DAT_FILES";
	public static final String ACTION_UPDATE_INCREMENTAL = "com.commtuoch.av.UPDATE_INCREMENTAL";
	public static final String ACTION_UPDATE_FULL = "com.mivelor.av.UPDATE_FULL";
	public static final String ACTION_UPDATE_STATUS = "com.mivelor.av.UPDATE_STATUS";
	private static final String TEMP_DIR = "tmp";

	private String mDatFileLocation;
	private String mLicense;
	private UpdaterBase mDefUpdater;
	private int mUpdatePolicy;
	private ScannerImpl mUpdater;
	private String mTempFileLocation;
	/**
	 * Starts true so the first prepare builds the objects; cleanup sets it back to true after each
	 * handled intent.
	 */
	private boolean mCleanedUp=true;
    /**
     * Set by the first prepare and never cleared, so cleanup does nothing only before any intent
     * has been prepared.
     */
    private boolean mPrepared=false;

	public static Intent getDefinitionUpdateIntent(Context context, Class<?> clazz)
	{
		Intent intent = new Intent(context, clazz);
		intent.setAction(ACTION_UPDATE_DAT_FILES);
		return intent;
	}

	public static Intent getFullUpdateIntent(Context context, Class<?> clazz)
	{
		Intent intent = new Intent(context, clazz);
		intent.setAction(ACTION_UPDATE_FULL);
		return intent;
	}

	public static Intent getIncrementalUpdateIntent(Context context, Class<?> clazz)
	{
		Intent intent = new Intent(context, clazz);
		intent.setAction(ACTION_UPDATE_INCREMENTAL);
		return intent;
	}

	public static Intent getCheckForUpdateIntent(Context context, Class<?> clazz)
	{
		Intent intent = new Intent(context, clazz);
		intent.setAction(ACTION_CHECK_FOR_UPDATE);
		return intent;
	}

	public UpdaterIntentServiceBase(String name)
	{
		super(name);
		Log.d(TAG,"ctor("+name+")");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		Log.d(TAG,"onHandleIntent(): " + action);

		// Unknown actions are only logged, and no status is broadcast for them.
		if (action.equals(ACTION_CHECK_FOR_UPDATE))
		{
			doCheckForUpdate(intent);
		}
		else if (action.equals(ACTION_UPDATE_DAT_FILES))
		{
			doUpdateDatFiles(intent);
		}
		else if (action.equals(ACTION_UPDATE_INCREMENTAL))
		{
			doUpdateIncremental(intent);
		}
		else if (action.equals(ACTION_UPDATE_FULL))
		{
			doUpdateFull(intent);
		}
		else
		{
			Log.w(TAG,"onHandleIntent(): unknown action specified");
		}

	}

	protected void doCheckForUpdate(Intent intent)
	{
		prepare(intent);
		int rcode = mDefUpdater.checkForUpdate();
		Intent bcaseintent = new Intent(ACTION_UPDATE_STATUS);
		bcaseintent.putExtra("status", rcode);
		sendBroadcast(bcaseintent);
		cleanup();
	}

	protected void doUpdateDatFiles(Intent intent)
	{
		prepare(intent);
		// With UpdaterImplBase as T, the newly built updater has not parsed remote data. This call
		// therefore runs a check first and then applies whichever update type is available,
		// preferring incremental.
		int rcode = mDefUpdater.updateDefinitionFiles();
		Log.d(TAG,"after doUpdateDatFiles(): " + rcode);
		Intent bcaseintent = new Intent(ACTION_UPDATE_STATUS);
		bcaseintent.putExtra("status", rcode);
		sendBroadcast(bcaseintent);
		cleanup();
	}

	protected void doUpdateIncremental(Intent intent)
	{
		prepare(intent);
		int rcode = mDefUpdater.checkForUpdate();
		Log.d(TAG,"after doUpdateIncremental(): " + rcode);
		// The preceding check leaves its result stored in the updater, so updateDefinitionFiles
		// applies it without checking again. Any other status is reported as no update of the
		// requested type.
		if (rcode == UpdaterBase.STATUS_INCREMENTAL_UPDATE_AVAILABLE)
			rcode = mDefUpdater.updateDefinitionFiles();
		else
			rcode = UpdaterBase.STATUS_NO_UPDATE_OF_REQUESTED_TYPE_AVAILABLE;
		Intent bcaseintent = new Intent(ACTION_UPDATE_STATUS);
		bcaseintent.putExtra("status", rcode);
		sendBroadcast(bcaseintent);
		cleanup();
	}

	protected void doUpdateFull(Intent intent)
	{
		prepare(intent);
		int rcode = mDefUpdater.checkForUpdate();
		Log.d(TAG,"after doUpdateFull(): " + rcode);
		// Either available kind triggers the update; otherwise the check status itself is
		// broadcast, unlike in doUpdateIncremental.
		if ((rcode == UpdaterBase.STATUS_FULL_UPDATE_AVAILABLE) || (rcode == UpdaterBase.STATUS_INCREMENTAL_UPDATE_AVAILABLE) )
		{
			rcode = mDefUpdater.updateDefinitionFiles();
		}
		Intent bcaseintent = new Intent(ACTION_UPDATE_STATUS);
		bcaseintent.putExtra("status", rcode);
		sendBroadcast(bcaseintent);
		cleanup();
	}

	/*
	 * Instantiate the type arguments of the concrete subclass via reflection
	 */

	@SuppressWarnings("unchecked")
	private T getInstanceOfT()
	{
	    // The cast needs the concrete class to extend this one directly with actual type
	    // arguments. It sits outside the try, so a failure here surfaces as a ClassCastException
	    // rather than the wrapped RuntimeException. Index 0 is T, whose class needs a public
	    // no-argument constructor.
	    ParameterizedType superClass = (ParameterizedType)getClass().getGenericSuperclass();
	    try
	    {
	    	Class<T> type = (Class<T>)superClass.getActualTypeArguments() [0];
	        Constructor<T> ct = type.getConstructor();
	        T t = ct.newInstance();
	        Log.d(TAG,"getInstanceOfT() : " + t.toString());
	        return t;
		} catch (IndexOutOfBoundsException e)
		{
			throw new RuntimeException( e );
		}catch (Throwable e)
		{
			throw new RuntimeException( e );
		} 
	}

	@SuppressWarnings("unchecked")
	private S getInstanceOfS()
	{
	    ParameterizedType superClass = (ParameterizedType)getClass().getGenericSuperclass();
	    try
		{
	    	// Index 1 is S, and the same direct-subclass and public no-argument constructor
	    	// requirements hold as for T.
	    	Class<S> type = (Class<S>)superClass.getActualTypeArguments() [1];
	        Constructor<S> ct = type.getConstructor();
	        S t = ct.newInstance();
	        Log.d(TAG,"getInstanceOfS() : " + t.toString());
	        return t;
		} catch (IndexOutOfBoundsException e)
		{
			throw new RuntimeException( e );
		}catch (Throwable e)
		{
			throw new RuntimeException( e );
		} 
	}
	
	private void prepare(Intent intent)
	{
		// Builds only after a cleanup; because every handler ends with cleanup, each intent gets a
		// new scanner and updater.
		if(mCleanedUp)
		{
			mDatFileLocation = getDatLocation(intent);
			mLicense = getLicense(intent);
			mUpdatePolicy = getUpdatePolicy(intent);
	
			// The scanner is created first because the updater receives it through
			// setUpdaterInstance. initialize runs last, after all settings are in place.
			mUpdater = this.getInstanceOfS(); // instantiate ScannerImpl through S
			mUpdater.setDatFileLocation(mDatFileLocation);
	
			// Downloads go to a tmp folder under the app's internal files directory, and
			// UpdaterImplBase.setDownloadFolder also creates that folder.
			mTempFileLocation = getApplicationContext().getFilesDir() + File.separator + TEMP_DIR;
	
			mDefUpdater = this.getInstanceOfT();
			mDefUpdater.setLicenseKey(mLicense);
			mDefUpdater.setBaseUrl(getBaseUrl(intent));
			mDefUpdater.setDownloadFolder(mTempFileLocation);
			mDefUpdater.setUpdaterInstance(mUpdater);
			mDefUpdater.setConnectTimeout(getConnectTimeout(intent));
			mDefUpdater.setReadTimeout(getReadTimeout(intent));
			mDefUpdater.setUpdatePolicy(getBaseContext(), mUpdatePolicy);
			mDefUpdater.initialize();
			mPrepared = true;
			mCleanedUp=false;
		}
	}

	private void cleanup()
	{
		if(mPrepared)
		{
			mDefUpdater.close();
			mDefUpdater = null;
			mUpdater = null;
			mCleanedUp=true;
		}
	}

	private String getDatLocation(Intent intent)
	{
		// Missing extras fall back to defaults: an empty dat location here, a null license, the
		// unrestricted policy, the UpdaterBase default timeouts and a fixed default base URL.
		return (intent.hasExtra("datFileLocation") ) ? intent.getStringExtra("datFileLocation") : "";
	}

	private String getLicense(Intent intent)
	{
		return (intent.hasExtra("licenseKey") ) ? intent.getStringExtra("licenseKey") : null;
	}

	private int getUpdatePolicy(Intent intent)
	{
		return (intent.hasExtra("updatePolicy") )? intent.getIntExtra("updatePolicy", UpdaterBase.UPDATE_POLICY_UNRESTRICTED) : UpdaterBase.UPDATE_POLICY_UNRESTRICTED;
	}

	private int getConnectTimeout(Intent intent)
	{
		return (intent.hasExtra("connectTimeout") ) ? intent.getIntExtra("connectTimeout", UpdaterBase.DEFAULT_CONNECT_TIMEOUT) : UpdaterBase.DEFAULT_CONNECT_TIMEOUT;
	}

	private int getReadTimeout(Intent intent)
	{
		return (intent.hasExtra("readTimeout") )? intent.getIntExtra("readTimeout", UpdaterBase.DEFAULT_READ_TIMEOUT) : UpdaterBase.DEFAULT_READ_TIMEOUT;
	}

	private String getBaseUrl(Intent intent)
	{
		return (intent.hasExtra("baseUrl") ) ? intent.getStringExtra("baseUrl") : "http://updates.example/android/def5-an/";
	}
}
