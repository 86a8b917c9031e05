package com.mivelor.urlf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Browser;
import android.util.Log;
import android.view.KeyEvent;

import com.mivelor.sdk.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for a blocked URL. The intent data holds the URL, and the categoriesArray extra holds
 * UrlfParcelableCategory items. The user's choice is carried out in onDestroy.
 */
public abstract class UrlfBlockedActivityBase extends Activity {
	
    protected String mBlockedUrl;
    protected ArrayList<Category> mCategories;
    protected Messenger mService = null;
    public static final int URLF_ACTION_BLOCK_URL = 0;
    public static final int URLF_ACTION_ALLOW_ONCE = 1;
    public static final int URLF_ACTION_ALLOW_ALWAYS = 2;
    /**
     * Defaults to blocking, so leaving without any choice still blocks the URL.
     */
    private int mUserSelection = URLF_ACTION_BLOCK_URL;
    private static String TAG = UrlfBlockedActivityBase.class.getSimpleName();

/**
 * 
 * @param userSelection
 * sets the action to perform when the activity is destroyed
 */
	protected  void setUserSelection(int userSelection){
		Log.d(TAG, "Selection is: " + userSelection);
		mUserSelection = userSelection;
	}
/**
 * 
 * @return array of categories list.
 */
	protected ArrayList<Category> getCategories() {
		return mCategories;
	}
/**
 * 	
 * @return blocked url
 */
	protected String getBlockedUrl(){
		return mBlockedUrl;
	}
/**
 * 
 * @return blocked url as Uri
 */
	protected Uri getBlockedUri() {
		return Uri.parse(mBlockedUrl);
	}
/**
 * 	This is connection to service - bind the service to
 *	the activity, for two-way communication
 * @param service - class of service to be bound
 */
	 protected void bindUrlfService(Class<?> service){
	        final Intent intent = new Intent(getBaseContext(), service);
	        boolean bind = bindService(intent, mConnector, Context.BIND_AUTO_CREATE);
	        Log.d(TAG, "bind: " + bind);
	 }
	 
	 
	 /**
	  * onDestroy always unbinds mConnector, so a subclass must call bindUrlfService before then.
	  * Otherwise unbindService throws IllegalArgumentException.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Log.d(TAG, "onCreate(): "+savedInstanceState);
	        loadDefaults();
	    }
	 
	    protected void onDestroy() {
	        Log.d(TAG, "onDestroy(): "+mUserSelection);
	        // The action runs before unbinding because addExclusion needs mService to still be
	        // connected.
	        performUserAction();
	        unbindService(mConnector);
	        super.onDestroy();
	    }
/**
 * preventing improper back press on Activity.
 */
		@Override
		public boolean onKeyDown(int iKeyCode, KeyEvent event) {
			// Returning true marks the back key as handled, so it does not finish the activity.
			if (iKeyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			} else {
				return super.onKeyDown(iKeyCode, event);
			}
		}

/**
 * Sets the blocked url and all its data 
 */
	private void loadDefaults() {      	
       	// With no intent data, the NullPointerException leaves mBlockedUrl as about:blank and
       	// mCategories null. With data but no categoriesArray extra, mCategories stays empty.
       	mBlockedUrl = "about:blank";
			try {
				mBlockedUrl = getIntent().getData().toString();
				
				final Parcelable[] p = getIntent().getParcelableArrayExtra("categoriesArray");	            
	            mCategories = new ArrayList<Category>();
	            for (int i = 0; i < p.length; i++)
	            	mCategories.add(((UrlfParcelableCategory)p[i]).getCategory());
	            
			} catch (NullPointerException e) {
				// ignore
			} catch (RuntimeException e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
    }
	
	 /**
	  * acts according to the user chosen option - block the URL
	  * or always allow it
	  */
	private void performUserAction() {
		// URLF_ACTION_ALLOW_ONCE falls to default, so nothing is done.
		switch (mUserSelection) {
			case URLF_ACTION_BLOCK_URL: // block URL
				blockUrl();
				break;
			case URLF_ACTION_ALLOW_ALWAYS: // add always exclusion
	    		addExclusion();
	    		break;
			default: break;
		}
	}
	
	
	/**
	 * deleting the original url from history and opening the browser
	 * with the url that was visited before the blocked one
	 */
	private void blockUrl() {
		// History is changed before it is queried, so the blocked URL cannot be the page reopened.
		Browser.deleteFromHistory(getContentResolver(), getBlockedUrl());
		String prevUrl = getNextAfterLastAccessedUrl();
		Log.d(TAG,"Previous URL:"+prevUrl);
		if (prevUrl == null) {
			prevUrl = "about:blank";
		}
		
    	Intent intentBrowse = new Intent(Intent.ACTION_VIEW, getBlockedUri());
    	// The browser is the first activity that handles the blocked URL. An empty list makes
    	// get(0) throw, and the catch below skips the launch.
    	List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intentBrowse, 0);
    	try {
    		String browserPackage = infoList.get(0).activityInfo.packageName;
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prevUrl));
    		intent.setPackage(browserPackage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);
            // The extra is set to the browser's own package so that it reuses its existing window.
            intent.putExtra("com.android.browser.application_id", browserPackage);
            startActivity(intent);
    	} catch (Exception e) {
    		Log.e(TAG, "Unable to launch browser: " + e.getMessage());
    	}
	}
	
	
	/**
	 * add the blocked URL to the exclusions
	 */
	private void addExclusion() {
        if (mService != null) {
            try {
            	// The URL travels as obj with no reply expected. If the service is not connected,
            	// the exclusion is dropped, not queued.
            	Message msg = Message.obtain(null, UrlfServiceBase.MSG_ADD_EXCLUSION, 0, 0, getBlockedUrl());
            	msg.replyTo = null;
                mService.send(msg);
            }
            catch (RemoteException e) {
            	Log.d(TAG, "Remote has died: " + e.getMessage());
            }
        } else {
        	Log.d(TAG, "not yet connected");
        }
	}

	
	/**
	 * @return the second most recent url in the browser history, or null
	 */
	private String getNextAfterLastAccessedUrl() {
		String lastAccessedUrl = null;
		// get the two most recent history items
		Cursor cursor = getContentResolver().query(Browser.BOOKMARKS_URI,
                Browser.HISTORY_PROJECTION, null, null, "date DESC LIMIT 2");
        // The LIMIT clause is carried in the sort-order argument. The first row is the newest; the
        // URL is read from the second row. There is no browser provider on API 23+ (null cursor).
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0
        	// go to the second item
        	&& cursor.moveToNext()) {
        	// get its url
        	lastAccessedUrl = cursor.getString(Browser.HISTORY_PROJECTION_URL_INDEX);   
        }
        if (cursor != null)
        	cursor.close();
        Log.d(TAG, "getLastAccessedUrl(): "+lastAccessedUrl);
        return lastAccessedUrl;
	}
/**
 * Connection to the service; keeps a Messenger for sending it messages
 */
	protected ServiceConnection mConnector = new ServiceConnection() {
		
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v(TAG, "onServiceConnected(): "+className);
            // Cleared on disconnect, so that addExclusion sees null and logs instead of sending.
            mService = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
        	Log.v(TAG, "onServiceDisconnected(): "+className);
            mService = null;
        }
    };

}
