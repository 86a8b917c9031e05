/*
 * A bound or started Android service that sorts URLs into categories through a shared SDK instance
 * and, while observing, can launch a blocking activity for the browser's most recent URL. Clients
 * send numbered messages through the Messenger returned by onBind, and the incoming handler
 * dispatches each one to a matching method, replying to msg.replyTo where a result exists. Every
 * SDK call runs on a fresh thread that the caller joins at once, so the caller blocks until it
 * finishes. The SDK, its initialized flag and the exclusion list are static, so all service
 * instances share them. Most requests answer ERROR_NOT_INITIALIZED until initialization succeeds.
 */
package com.mivelor.urlf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Browser;
import android.util.Log;
import android.util.Pair;

import com.mivelor.sdk.Category;
import com.mivelor.sdk.CturlfException;
import com.mivelor.sdk.Cturlfsdk;
import com.mivelor.sdk.ILog;
import com.mivelor.sdk.IPersistentAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public class UrlfServiceBase<T extends UrlfBlockedActivityBase> extends Service implements Runnable, IPersistentAccess, ILog
{
	// Consts
	public static final int MSG_INITIALIZE_SERVICE = 1;
	public static final int MSG_SET_LICENSE_KEY = 2;
	public static final int MSG_SET_OEM_TOKEN = 3;
	public static final int MSG_CLASSIFY_URL = 4;
	public static final int MSG_GET_CATEGORY_LIST = 5;
	public static final int MSG_SAVE_CACHE = 6;
	public static final int MSG_LOAD_CACHE = 7;
	public static final int MSG_CLEAN_PERSISTENT = 8;
	public static final int MSG_START_OBSERVING = 9;
	public static final int MSG_STOP_OBSERVING = 10;
	public static final int MSG_ADD_EXCLUSION = 11;
	public static final int MSG_REMOVE_EXCLUSION = 12;
	public static final int MSG_CLEAR_EXCLUSION_LIST = 13;
	public static final int MSG_GET_EXCLUSION_LIST = 14;
	public static final String LICENSE_KEY = "licenseKey";
	public static final String OEM_TOKEN_KEY = "oemToken";
	public static final String START_OBSERVING_KEY = "startObserving";
	/**
	 * Extra key for the UrlfParcelableCategory array that getGuardActivityIntent puts on the
	 * blocking activity's intent.
	 */
	final static String URLF_CATEGORIES_KEY = "categoriesArray";
	public static final int ERROR_NOT_INITIALIZED = -1;
	public static final int ERROR_GENERAL = -2;
	
	// Statics
	private static Cturlfsdk mUrlfSdk = null;
	/**
	 * Holds the exclusions shared by all instances; they are written to storage after each add,
	 * remove or clear and read back in run().
	 */
	private static final UrlfExclusionBase mExcludedUrls = new UrlfExclusionBase();
	/**
	 * A URL is blocked when any of its categories matches one of these ids; see isBlockCategory.
	 */
	private static final HashSet<Integer> mBadCategories = new HashSet<Integer>(
			Arrays.asList(10, 31, 40, 42, 61));

	// Members
	private static final String TAG = UrlfServiceBase.class.getSimpleName();
	/**
	 * Resolved while the service is constructed, so a subclass must extend UrlfServiceBase with a
	 * concrete activity type argument; see getPersistentActivityClass.
	 */
	private Class<T> persistentActivityClass = getPersistentActivityClass();
	/**
	 * Created with no Looper argument during construction, so it uses the Looper of the thread
	 * that builds the service.
	 */
	private final UrlfServiceBase<T>.IncomingHandler mIncomingHandler = new IncomingHandler();
	private final Messenger mMessenger = new Messenger(mIncomingHandler);
	private final UrlfServiceBase<T>.UrlfObserver observer = new UrlfObserver();
	private static boolean bInitialized = false;
	private boolean mRunner = false;
	private String mLicenseKey = "";
	/**
	 * This value and the fields around it are read only when Init.run formats the connection
	 * string.
	 */
	private String mServerAddress = "lookup%d.urlcheck.example";
	private String mOEMToken = "";
	/**
	 * The three %s slots take the license key, the OEM token and the server address, in that
	 * order.
	 */
	private String mConnectionString = "LicenseKey=%s:%s;ServerAddress=%s;WebSecCacheMaxEntries=100";
	
	public UrlfServiceBase() {
		super();
		Log.d(TAG, "ctor()");
	}
	
	// Service
	@Override
	public void run()
	{
		// Runs only on the worker thread that onStartCommand starts. It calls the handler methods
		// directly rather than posting messages, so initialization and observer registration
		// happen off the handler's thread.
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_FOREGROUND);
		
		Message msg = Message.obtain(null, MSG_INITIALIZE_SERVICE, 0, 0, null);
		mIncomingHandler.onInitializeService(msg);
		
		msg = Message.obtain(null, MSG_START_OBSERVING, 0, 0, null);
		// Exclusions are restored before observing begins, so the first browser change already
		// honours them. If initialization failed, onStartObserving does nothing and no observer is
		// registered.
		mExcludedUrls.restoreExclusions(getBaseContext());
		mIncomingHandler.onStartObserving(msg);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		Log.d(TAG, "onBind(): " + intent);
		return mMessenger.getBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "onStartCommand() [" + flags + "," + startId + "]");

		if(intent != null) {
			Log.d(TAG, "onStartCommand() " + intent.toString());

			// The license, token and runner flag are read again on every start command. When the
			// intent is null, all three keep their previous values.
			mLicenseKey = getLicense(intent);
			mOEMToken = getToken(intent);
			mRunner = getRunner(intent);

			// Auto-start is opt-in: without a true startObserving extra, clients must send
			// MSG_INITIALIZE_SERVICE and MSG_START_OBSERVING themselves.
			if (mRunner) {
				Thread t = new Thread(this);
				t.start();
			}
		}
		
		// Asks the system to restart the service after it is killed and to redeliver the last
		// intent, so the extras above are applied again.
		return Service.START_REDELIVER_INTENT | Service.START_FLAG_REDELIVERY;
	}
	
	@Override
	public void onDestroy()
	{
		// Stops callbacks that could otherwise launch the blocking activity from a destroyed
		// service.
		observer.unregisterContentObserver();
		super.onDestroy();
	}
	
	// ILog
	@Override
	public int d(String tag, String msg) {
		return Log.d(tag, msg);
	}

	@Override
	public int e(String tag, String msg) {
		return Log.e(tag, msg);
	}

	@Override
	public int i(String tag, String msg) {
		return Log.i(tag, msg);
	}

	@Override
	public int v(String tag, String msg) {
		return Log.v(tag, msg);
	}

	@Override
	public int w(String tag, String msg) {
		return Log.w(tag, msg);
	}

	// IPersistentAccess
	@Override
	public boolean deleteData(String sIdentName) {
		// Files live in the app's private files directory; the result is false when nothing was
		// deleted.
		return deleteFile(sIdentName);
	}

	@Override
	public Date lastModified(String sIdentName) {
		// When the file does not exist, File.lastModified returns 0, so the result is the epoch
		// date, not null.
		Date lastDate = null;
		File f = getFileStreamPath(sIdentName);
		if (null != f) {
			lastDate = new Date(f.lastModified());
		}
		return lastDate;
	}

	@Override
	public InputStream openInput(String sIdentName) throws IOException {
		return openFileInput(sIdentName);
	}

	@Override
	public OutputStream openOutput(String sIdentName) throws IOException {
		// MODE_PRIVATE replaces any existing file with the same name rather than appending to it.
		return openFileOutput(sIdentName, MODE_PRIVATE);
	}
	
	// Common
	protected boolean isBlockCategory(
			ArrayList<Category> cats)
	{
	    boolean badCat = false;
	    
        // Stops at the first matching category. An empty list returns false.
        for (Category cat : cats)
        {
            if (mBadCategories.contains(cat.getCategory()))
            {
                badCat = true;
                break;
            }
        }
        
		return badCat;
	} 
	
	// Private methods
	@SuppressWarnings("unchecked")
	private Class<T> getPersistentActivityClass()
	{
		// getGenericSuperclass is a ParameterizedType only for a direct subclass declared with a
		// type argument. Building the base class itself makes it plain Service, and the cast
		// throws ClassCastException.
		return (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}
	
	Pair<String, ArrayList<Category>> classifyUrlWithExclusion(String url)
	{
		Pair<String, ArrayList<Category>> classifiedUrl;
		
		// Excluded URLs skip the SDK and get a single category 49 named "General". That id is not
		// in mBadCategories, so an excluded URL never triggers the blocking activity.
		if (mExcludedUrls.isExcluded(url))
		{
			classifiedUrl = new Pair<String, ArrayList<Category>>(
					url,
					new ArrayList<Category>(Arrays.asList(new Category(49, "General", "General"))));
		}
		else
		{
			ClassifyUrl classifier = new ClassifyUrl(url);
			// The pair's second element is null when the SDK threw or the wait was interrupted.
			classifiedUrl = classifier.classifyUrl();
		}

		return classifiedUrl;
	}
	
	private String getLicense(Intent i)
	{
		String license = "";
		// A missing extra gives an empty string rather than null, so the connection string never
		// contains "null".
		if (i.hasExtra(LICENSE_KEY)) {
			license = i.getStringExtra(LICENSE_KEY);
		}
		return license;
	}
	
	private String getToken(Intent i)
	{
		String token = "";
		if (i.hasExtra(OEM_TOKEN_KEY)) {
			token = i.getStringExtra(OEM_TOKEN_KEY);
		}
		return token;
	}
	
	private boolean getRunner(Intent i)
	{
		boolean run = false;
		if (i.hasExtra(START_OBSERVING_KEY)) {
			run = i.getBooleanExtra(START_OBSERVING_KEY, false);
		}
		return run;
	}
	
	// Private classes
	private abstract class UrlfServiceHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each request's what code picks its method; codes this handler does not know go to
			// Handler's default handling.
			switch (msg.what) {
				case MSG_INITIALIZE_SERVICE:
					onInitializeService(msg);
					break;

				case MSG_SET_LICENSE_KEY:
					onSetLicenseKey(msg);
					break;

				case MSG_SET_OEM_TOKEN:
					onSetOEMToken(msg);
					break;

				case MSG_CLASSIFY_URL:
					onClassifyUrl(msg);
					break;

				case MSG_GET_CATEGORY_LIST:
					onGetCategoryList(msg);
					break;

				case MSG_SAVE_CACHE:
					onSaveCache(msg);
					break;

				case MSG_LOAD_CACHE:
					onLoadCache(msg);
					break;

				case MSG_CLEAN_PERSISTENT:
					onCleanPersistent(msg);
					break;

				case MSG_START_OBSERVING:
					onStartObserving(msg);
					break;

				case MSG_STOP_OBSERVING:
					onStopObserving(msg);
					break;
					
				case MSG_ADD_EXCLUSION:
					onAddExclusion(msg);
					break;
					
				case MSG_REMOVE_EXCLUSION:
					onRemoveExclusion(msg);
					break;
					
				case MSG_CLEAR_EXCLUSION_LIST:
					onClearExclusionList(msg);
					break;
					
				case MSG_GET_EXCLUSION_LIST:
					onGetExclusionList(msg);
					break;
					
				default:
					super.handleMessage(msg);
			}
		}
		
		protected abstract void onInitializeService(Message msg);
		
		protected abstract void onSetLicenseKey(Message msg);
		
		protected abstract void onSetOEMToken(Message msg);
		
		protected abstract void onClassifyUrl(Message msg);
		
		protected abstract void onGetCategoryList(Message msg);
		
		protected abstract void onSaveCache(Message msg);
		
		protected abstract void onLoadCache(Message msg);
		
		protected abstract void onCleanPersistent(Message msg);
		
		protected abstract void onStartObserving(Message msg);
		
		protected abstract void onStopObserving(Message msg);
		
		protected abstract void onAddExclusion(Message msg);
		
		protected abstract void onRemoveExclusion(Message msg);
		
		protected abstract void onClearExclusionList(Message msg);
		
		protected abstract void onGetExclusionList(Message msg);
	}
	
	private class IncomingHandler extends UrlfServiceHandler
	{
		@Override
		protected void onInitializeService(Message msg)
		{
			// Only the first successful request initializes the SDK. Once mUrlfSdk is set, further
			// requests, including ones that carry a new license key, are ignored.
			if (mUrlfSdk == null)
			{
				String licenseKey = mLicenseKey;
				if (msg.obj instanceof String)
				{
					// A String in msg.obj overrides the stored key; the Init constructor also
					// writes it back to mLicenseKey.
					licenseKey = (String) msg.obj;
				}
				
				UrlfServiceBase<T>.Init ini = new Init(licenseKey);
				ini.init();
			}
		}
		
		@Override
		protected void onSetLicenseKey(Message msg)
		{
			if (msg.obj instanceof String)
			{
				String licenseKey = (String) msg.obj;
				// Only stored for the next Init. It does not re-initialize an SDK that is already
				// running.
				mLicenseKey = licenseKey;
			}
		}
		
		@Override
		protected void onSetOEMToken(Message msg)
		{
			if (msg.obj instanceof String)
			{
				String oemToken = (String) msg.obj;
				mOEMToken = oemToken;
			}
		}
		
		@Override
		protected void onClassifyUrl(Message msg)
		{
			int error = ERROR_NOT_INITIALIZED;
			Pair<String, ArrayList<Category>> classifiedUrl = null;

			// A missing or non-String obj leaves error at ERROR_NOT_INITIALIZED even when the
			// service is ready.
			if (bInitialized && msg.obj instanceof String)
			{
				classifiedUrl = classifyUrlWithExclusion((String) msg.obj);
				// Result code: 0 when categories came back, ERROR_GENERAL when classification
				// failed, and ERROR_NOT_INITIALIZED when nothing was tried.
				error = (classifiedUrl.second != null) ? 0 : ERROR_GENERAL;
			}

			try
			{
				// Callers must set replyTo; a null replyTo raises NullPointerException, which this
				// catch does not handle.
				msg.replyTo.send(Message.obtain(this, MSG_CLASSIFY_URL,
						error, 0, classifiedUrl));
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "onClassifyUrl(): " + e.getMessage());
			}
		}
		
		@Override
		protected void onGetCategoryList(Message msg)
		{
			int error = ERROR_NOT_INITIALIZED;
			ArrayList<Category> cats = null;

			if (bInitialized)
			{
				GetWebSecCatList list = new GetWebSecCatList();
				cats = list.getWebSecCatList();
				// Reports success even if the SDK returned a null list.
				error = 0;
			}

			try
			{
				msg.replyTo.send(Message.obtain(this,
						MSG_GET_CATEGORY_LIST, error, 0, cats));
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "onGetCategoryList(): " + e.getMessage());
			}
		}
		
		@Override
		protected void onSaveCache(Message msg)
		{
			int error = ERROR_NOT_INITIALIZED;

			if (bInitialized)
			{
				SaveWebSecCache save = new SaveWebSecCache();
				save.saveWebSecCache();
				error = 0;
			}

			try
			{
				msg.replyTo.send(Message.obtain(this, MSG_SAVE_CACHE,
						error, 0, null));
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "onSaveCache(): " + e.getMessage());
			}
		}
		
		@Override
		protected void onLoadCache(Message msg)
		{
			int error = ERROR_NOT_INITIALIZED;

			if (bInitialized)
			{
				LoadWebSecCache load = new LoadWebSecCache();
				load.loadWebSecCache();
				error = 0;
			}

			try
			{
				msg.replyTo.send(Message.obtain(this, MSG_LOAD_CACHE,
						error, 0, null));
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "onLoadCache(): " + e.getMessage());
			}
		}
		
		@Override
		protected void onCleanPersistent(Message msg)
		{
			int error = ERROR_NOT_INITIALIZED;

			if (bInitialized)
			{
				CleanPersistent clean = new CleanPersistent();
				clean.cleanPersistent();
				error = 0;
			}

			try
			{
				msg.replyTo.send(Message.obtain(this, MSG_CLEAN_PERSISTENT,
						error, 0, null));
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "onCleanPersistent(): " + e.getMessage());
			}
		}
		
		@Override
		protected void onStartObserving(Message msg)
		{			
			// Without a ready SDK the observer is not registered, because every browser change
			// would need a classification.
			if (bInitialized) {
				observer.registerContentObserver();
			}
		}
		
		@Override
		protected void onStopObserving(Message msg)
		{
			if (bInitialized) {
				observer.unregisterContentObserver();
			}
		}
		
		@Override
		protected void onAddExclusion(Message msg) {
			try
			{
				// Non-String payloads are ignored; runtime failures while adding or saving are
				// logged instead of ending the handler.
				if (msg.obj instanceof String)
				{
					mExcludedUrls.add((String) msg.obj);
					mExcludedUrls.persistExclusions(getBaseContext());
					
					Log.d(TAG, "size: " + mExcludedUrls.size() + " added: " + msg.obj);
				}
			}
			catch (RuntimeException e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
		
		@Override
		protected void onRemoveExclusion(Message msg) {
			try
			{
				if (msg.obj instanceof String)
				{
					mExcludedUrls.remove((String) msg.obj);
					mExcludedUrls.persistExclusions(getBaseContext());
				}
			}
			catch (RuntimeException e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
		
		@Override
		protected void onClearExclusionList(Message msg) {

			// Unlike add and remove, a runtime failure here is not caught.
			mExcludedUrls.clear();
			mExcludedUrls.persistExclusions(getBaseContext());
		}
		
		@Override
		protected void onGetExclusionList(Message msg) {
			try
			{
				ArrayList<String> excludedList = mExcludedUrls.getExcludedUrlsList();
				// Always reports 0 because exclusions do not depend on the SDK being initialized.
				msg.replyTo.send(Message.obtain(this, MSG_GET_EXCLUSION_LIST, 0, 0, excludedList));
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}
	
	private class UrlfObserver
	{
		private ContentObserver observer;
		
		UrlfObserver() {}
		
		void registerContentObserver()
		{
			Log.d(TAG, "registerContentObserver()");
			
			// Unregistering first keeps repeated start requests from leaving more than one
			// observer attached.
			unregisterContentObserver();
			// With a null Handler, onChange is called directly on the thread that delivers the
			// notification.
			observer = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					serviceChange(getBaseContext());
				}
			};
			
			try
			{
				// The second argument, true, also reports changes to URIs below the bookmarks URI.
				getBaseContext().getContentResolver().registerContentObserver(
						Browser.BOOKMARKS_URI, true, observer);
			}
			catch (SecurityException e)
			{
				// API 26+ refuses observers of a provider that does not exist
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
		
		void unregisterContentObserver()
		{				
			Log.d(TAG, "unregisterContentObserver()");
			
    		if (observer != null) {
    			// The field is not cleared afterwards, so a later call tries to unregister the
    			// same observer again.
    			getBaseContext().getContentResolver().unregisterContentObserver(observer); 
    		}
		}
		
		Intent getGuardActivityIntent(Context context,  Class<?> activityClass, String url, ArrayList<Category> categories)
	    {
	        // The URL goes in as the intent data, and the categories go in as a parcelable array
	        // in the same order as the list.
	        Intent intent = new Intent(context, activityClass);
	        intent.setData(Uri.parse(url));
	        
	        UrlfParcelableCategory output[] = new UrlfParcelableCategory[categories.size()];
	        for (int i = categories.size() - 1; i >= 0; --i)
	        {
	            output[i] = new UrlfParcelableCategory(categories.get(i));
	        }
	        
	        intent.putExtra(UrlfServiceBase.URLF_CATEGORIES_KEY, output);
	        // Required because the activity is started from a service context rather than from an
	        // activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        return intent;
	    }
		
		String getString(ArrayList<Category> cats)
		{
			boolean firstTime = true;
			
			final StringBuilder noteText = new StringBuilder();
			// For categories X with id 3 and Y with id 7 this builds "X(3),Y(7)"; an empty list
			// gives "".
			for (Category category : cats)
			{
				if (!firstTime)
				{
					noteText.append(",");
				}
				else
				{
					firstTime = false;
				}
				noteText.append(category.getName());
				noteText.append("(" + category.getCategory() + ")");
			}
			return noteText.toString();
		}
		
		/**
		 * Flow for each browser change: read the newest history URL, classify it (exclusions
		 * first), and start the persistent activity class if any category is in the block set.
		 */
		void serviceChange(Context context)
		{
			try
			{
				String lastUrl = getLastAccessedUrl(context);
				if (lastUrl != null)
				{
					Log.d(TAG, "Last URL: " + lastUrl);
					
					Pair<String, ArrayList<Category>> classifiedUrl = classifyUrlWithExclusion(lastUrl);
					
					// A null category list makes getString throw, which lands in the catch below,
					// so a failed classification is logged and nothing is blocked.
					Log.d(TAG, "Classified: " + getString(classifiedUrl.second));
					
					if (isBlockCategory(classifiedUrl.second))
					{
						Intent i = getGuardActivityIntent(context, persistentActivityClass, lastUrl, classifiedUrl.second);
						startActivity(i);
					}
				}
			}
			catch (RuntimeException e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
		
		private String getLastAccessedUrl(Context context)
		{
			String url = null;
			
			// "LIMIT 1" is added to the sort clause so the provider returns only the newest row by
			// date.
			Cursor cursor = context.getContentResolver().query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, null, null, "date DESC LIMIT 1");
			
			if      (cursor.moveToFirst() && (cursor.getCount() > 0))
			{
				// Index 1 of Browser.HISTORY_PROJECTION is the URL column.
				url = cursor.getString(1);
			}
			
			cursor.close();
			
			Log.d(TAG, "getLastAccessedUrl(): " + url);
			
			return url;
		}
	}
	
	private class Init implements Runnable
	{
		Init(String licenseKey)
		{
			// Overwrites the service's stored license key, so the formatted connection string uses
			// whichever key was chosen in onInitializeService.
			mLicenseKey = licenseKey;
		}
		
		public void init()
		{
			Thread t = new Thread(this);

			try
			{
				t.start();
				// join makes init synchronous. If the wait is interrupted, this method returns
				// while initialization may still be running, and "Initialized" is logged either
				// way.
				t.join();
			}
			catch (InterruptedException e)
			{
				Log.d(TAG,  "Exception: " + e.getMessage());
			}

			Log.v(TAG, "Initialized");
		}
		
		@Override
		public void run()
		{
			try
			{
				mUrlfSdk = new Cturlfsdk();
				String connectionString = String.format(mConnectionString, mLicenseKey, mOEMToken, mServerAddress);
				
				// The service serves as both the SDK's persistence backend (files in private
				// storage) and its logger.
				mUrlfSdk.init(connectionString, UrlfServiceBase.this, UrlfServiceBase.this);
				// Set only after init returns normally; a failure of any kind leaves the flag
				// false and clears the SDK reference.
				bInitialized = true;
			}
			catch (CturlfException e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
				mUrlfSdk = null;
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
				mUrlfSdk = null;
			}
		}
	}
	
	private class ClassifyUrl implements Runnable
	{
		private String mUrl;
		private ArrayList<Category> mCats = null;
		
		ClassifyUrl(String url)
		{
			mUrl = url;
		}
		
		Pair<String, ArrayList<Category>> classifyUrl()
		{
			Thread t = new Thread(this);

			try
			{
				t.start();
				t.join();
			}
			catch (InterruptedException e)
			{
				Log.d(TAG,  "Exception: " + e.getMessage());
			}
			
			// mCats is still null when run threw or has not finished, for example after an
			// interrupted join.
			return new Pair<String, ArrayList<Category>>(mUrl, mCats);
		}

		@Override
		public void run()
		{
			try
			{
				// Assumes the SDK exists; callers check bInitialized first, except the observer
				// path, which runs only after a successful start.
				mCats = mUrlfSdk.classifyUrl(mUrl);
			}
			catch (MalformedURLException e)
			{
				Log.e(TAG, e.getMessage());
			}
			catch (CturlfException e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	private class GetWebSecCatList implements Runnable
	{
		private ArrayList<Category> cats = null;

		GetWebSecCatList()
		{
		}
		
		public ArrayList<Category> getWebSecCatList()
		{
			Thread t = new Thread(this);
			try
			{
				t.start();
				t.join();
			}
			catch (InterruptedException e)
			{
				Log.e(TAG, "Thread interrupted in query: " + e.getMessage());
			}
			
			// Can be null if the thread was interrupted before the SDK replied.
			return this.cats;
		}

		@Override
		public String toString()
		{
			// Uses the same "name(id)" comma-joined format as UrlfObserver.getString.
			boolean firstTime = true;
			
			final StringBuilder noteText = new StringBuilder("");
			for (Category category : cats)
			{
				if (!firstTime)
				{
					noteText.append(",");
				}
				else
				{
					firstTime = false;
				}
				noteText.append(category.getName());
				noteText.append("(" + category.getCategory() + ")");
			}
			return noteText.toString();
		}

		@Override
		public void run()
		{
			cats = mUrlfSdk.getWebSecCatList();
		}
	}
		
	private class SaveWebSecCache implements Runnable
	{
		SaveWebSecCache() {}
		
		public void saveWebSecCache()
		{
			Thread t = new Thread(this);
			try
			{
				t.start();
				// Blocks until the SDK has written its cache through openOutput.
				t.join();
			}
			catch (InterruptedException e)
			{
				Log.d(TAG,  "Exception: " + e.getMessage());
			}
		}

		@Override
		public void run()
		{
			mUrlfSdk.saveWebSecCache();
		}
	}
	
	private class LoadWebSecCache implements Runnable
	{
		LoadWebSecCache() {}
		
		public void loadWebSecCache()
		{
			Thread t = new Thread(this);
			try
			{
				// Blocks until the SDK has read its cache back through openInput.
				t.start();
				t.join();
			}
			catch (InterruptedException e)
			{
				Log.d(TAG,  "Exception: " + e.getMessage());
			}
		}

		@Override
		public void run()
		{
			mUrlfSdk.loadWebSecCache();
		}
	}
	
	private class CleanPersistent implements Runnable
	{
		CleanPersistent() {}
		
		public void cleanPersistent()
		{
			Thread t = new Thread(this);
			try
			{
				// Blocks until the SDK has removed its stored data, which it can do through
				// deleteData.
				t.start();
				t.join();
			}
			catch (InterruptedException e)
			{
				Log.d(TAG,  "Exception: " + e.getMessage());
			}
		}

		@Override
		public void run()
		{
			mUrlfSdk.cleanPersistent();
		}
	}
}
