/*
 * Keeps a set of excluded hosts for URL filtering, and saves it to and reloads it from a private
 * app file holding one host per line. Every add, remove and lookup first reduces its argument to a
 * host with getHost, so a full URL and its bare host name hit the same entry. restoreExclusions
 * reads the file through loadExclusions and merges the result into the current set.
 */
package com.mivelor.urlf;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class UrlfExclusionBase {

	private final HashSet<String> mExcludedUrls;
	static final String URLF_EXCLUSIONS_FILE = "urlfExclusions";
	private static final String TAG = UrlfExclusionBase.class.getSimpleName();
	
	UrlfExclusionBase() {
		mExcludedUrls = new HashSet<String>();
	}
	
	/**
	 * Returns the backing set itself, not a copy, so a caller that changes it changes the
	 * exclusions.
	 */
	public HashSet<String> get() {
		return mExcludedUrls;
	}
	
	public void add(String url) {
		mExcludedUrls.add(getHost(url));
	}
	
	public void remove(String url) {
		mExcludedUrls.remove(getHost(url)); 
	}
	
	public void clear() {
		mExcludedUrls.clear();
	}
	
	public boolean isExcluded(String url) {
		return mExcludedUrls.contains(getHost(url));
	}
	
	public int size() {
		return mExcludedUrls.size();
	}
	
	public String[] getExcludedUrls() {
		// The order follows HashSet iteration and is unspecified.
		return mExcludedUrls.toArray(new String[] {});
	}
	
	public ArrayList<String> getExcludedUrlsList() {
		return new ArrayList<String>(Arrays.asList(getExcludedUrls()));
	}
	
	/**
	 * Saving current memory exclusions to disk
	 */
	public void persistExclusions(Context context) {
		saveExclusions(this, context);
	}
	
	/**
	 * loading exclusions from the disk into memory
	 */
	public void restoreExclusions(Context context) {
		// Loaded entries are added on top of the current ones and nothing is cleared first, so
		// restoring twice still leaves one copy of each host.
		UrlfExclusionBase exclusions = loadExclusions(context); 
		for (String exclusion : exclusions.getExcludedUrls())
			add(exclusion);  	
	}
	
	/**
	 * pushing the HashSet of exclusions to disk.
	 * @param exclusions
	 */
	public static void saveExclusions(UrlfExclusionBase exclusions, Context context) {
        // Holds this instance's monitor while iterating; only code that also synchronizes on the
        // same object is held off.
        synchronized(exclusions) {
            try {
                // MODE_PRIVATE replaces the file's previous contents, so the file holds only the
                // current set.
                FileOutputStream fos = context.openFileOutput(URLF_EXCLUSIONS_FILE, Context.MODE_PRIVATE);
                OutputStreamWriter ow = new OutputStreamWriter(fos);
                BufferedWriter out = new BufferedWriter(ow);
                for (String exc : exclusions.get()) {
                	// %n writes the platform line separator, which readLine in loadExclusions
                	// accepts as a line end.
                	out.write(String.format("%s%n", exc));
                	
                }
                out.close();
                ow.close();
                fos.close();
            } catch(IOException e) {
            	if (e != null && e.getMessage() != null)
            		Log.e(TAG, "Exception: " + e.getMessage());
            	else
            		Log.e(TAG, "IOException: message is null");
            }
        }
    }
	
	/**
	 * getting URLS from disk to be saved in memory
	 * @return saved exclisions from the disk
	 */
	public static UrlfExclusionBase loadExclusions(Context context) {		
			UrlfExclusionBase exclusions = new UrlfExclusionBase();
	        synchronized(exclusions) {
	            try {
	                // When the file does not exist yet, openFileInput throws
	                // FileNotFoundException, an IOException, so the method logs and returns an
	                // empty set.
	                FileInputStream fin = context.openFileInput(URLF_EXCLUSIONS_FILE);
	                InputStreamReader ir = new InputStreamReader(fin);
	                BufferedReader in = new BufferedReader(ir);
	                String line;
	                while ((line = in.readLine()) != null)
	                	exclusions.add(line);
	                in.close();
	                ir.close();
	                fin.close();
	            } catch(IOException e) {
	            	if (e != null && e.getMessage() != null)
	            		Log.e(TAG, "Exception: " + e.getMessage());
	            	else
	            		Log.e(TAG, "IOException: message is null");	            	
	            }
	        }
	        return exclusions;
	}
	
	 protected String getHost(String rawUrl) {
	        try {
	            // a bare host (as stored on disk) has no parsable host part
	            String host = Uri.parse(rawUrl).getHost();
	            return host != null ? host : rawUrl;
	        } catch (NullPointerException e) {
	            return rawUrl;
	        }
	    }
}
