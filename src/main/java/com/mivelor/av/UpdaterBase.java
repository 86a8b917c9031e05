/*
 * Downloads and applies antivirus definition updates from an HTTP update server, leaving the check
 * and update steps to subclasses. Callers set the base URL, download folder and scanner, pass a
 * context through setUpdatePolicy, and then call initialize. initialize builds the hint URL from
 * the base URL, the hint file name and a hashed device id, then initializes the scanner. The
 * nested UpdaterUtils helpers fetch the hint and index files and parse definition ids from the
 * index text. They also download and unzip archives into the download folder, which the update
 * methods hand to the scanner before clearing it.
 */
package com.mivelor.av;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mivelor.av.jvse.VSEException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class UpdaterBase
{
	//--------------------------------------------------------------------------
	public static final int STATUS_UP_TO_DATE                      = 0;
	public static final int STATUS_RESTRICTED_BY_POLICY            = 1;
	public static final int STATUS_INCREMENTAL_UPDATE_AVAILABLE    = 2;
	public static final int STATUS_FULL_UPDATE_AVAILABLE           = 3;
	public static final int STATUS_NO_UPDATE_OF_REQUESTED_TYPE_AVAILABLE = 4;
	public static final int STATUS_INCREMENTAL_UPDATE_APPLIED      = 5;
	public static final int STATUS_FULL_UPDATE_APPLIED             = 6;
	/**
	 * Of these codes, the shown methods return only STATUS_INCREMENTAL_UPDATE_APPLIED and
	 * STATUS_FULL_UPDATE_APPLIED; failures in the update methods surface as exceptions instead.
	 */
	public static final int STATUS_LICENSE_ERROR                   = 7;
	public static final int STATUS_COMMUNICATION_ERROR             = 8;
	public static final int STATUS_GENERAL_ERROR                   = 9;

	public static final String STATUS_KEY       = "status";
	public static final String UPDATE_BASE_URL  = "baseUrl";
	public static final String CONNECT_TIMEOUT_KEY  = "connectTimeout";
	public static final String READ_TIMEOUT_KEY = "readTimeout";
	public static final String UPDATE_POLICY_KEY = "updatePolicy";
	
	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects, giving 10 s to connect and
	 * 30 s between reads.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	public static final int DEFAULT_READ_TIMEOUT = 30000;
	
	/**
	 * UPDATE_POLICY_WIFI is 0, the same value determineNetworkState returns when WiFi is
	 * connected.
	 */
	public static final int UPDATE_POLICY_WIFI = 0;
	public static final int UPDATE_POLICY_UNRESTRICTED = 1;

	/**
	 * Ends with a slash because initialize and readIni append file names to the base URL directly,
	 * so a URL passed to setBaseUrl needs the same trailing slash.
	 */
	public static final String DEFAULT_BASE_URL = "http://updates.example/android/def5-an/";
	 
	private static final String TAG = UpdaterBase.class.getSimpleName();
	
	protected int                 mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
	protected int                 mReadTimeout    = DEFAULT_READ_TIMEOUT;
	/**
	 * Set by initialize to the hint file URL with the "?devid=" query appended; stays null if
	 * initialize has not run or the URL was malformed.
	 */
	protected URL                 mUrlHint;
	protected int                 mUpdatePolicy   = UPDATE_POLICY_UNRESTRICTED;
	protected int                 mNetworkState   = 2;
	protected String 			  mLicenseKey     = "";
	protected String              mDownloadFolder = "";
	/**
	 * Set only through setUpdatePolicy, and read by getDeviceId, so initialize needs it to be
	 * non-null.
	 */
	protected Context             mUpdateContext  = null;
	/**
	 * initialize and the update methods call this without a null check, so setUpdaterInstance must
	 * come first; only close tolerates null.
	 */
	protected IScannerEx          mScanner        = null;
	protected String              mBaseUrl        = DEFAULT_BASE_URL;
	
	//-----------------------------------------------------------
	// mBaseUrl
	public void setBaseUrl(String baseUrl)
	{
		mBaseUrl = baseUrl;
	}

	//-----------------------------------------------------------
	// mLicenseKey
	public void setLicenseKey(String licenseKey)
	{
		mLicenseKey = licenseKey;
	}
	
	//-----------------------------------------------------------
	// mScanner
	public void setUpdaterInstance(IScannerEx inst)
	{
		mScanner = inst;
	}
	
	//-----------------------------------------------------------
	// mDownloadFolder
	public void setDownloadFolder(String downloadFolder)
	{
		mDownloadFolder = downloadFolder;
	}
	
	//--------------------------------------------------------------------------
	//updatePolicy:
	//policies to use for auto update of defs. Possible values are:
	//<li>UPDATE_POLICY_WIFI - WiFi only
	//<li>UPDATE_POLICY_UNRESTRICTED - always allowed
	public void setUpdatePolicy(Context context, int updatePolicy)
	{
		// Besides the policy, this stores the context used for the device id, so this call must
		// precede initialize.
		mUpdateContext = context;
		mUpdatePolicy = updatePolicy;
	}

	//--------------------------------------------------------------------------
	public void initialize()
	{
		try
		{
			// Produces baseUrl + "antivir-an-hit.ini?devid=<hex>"; a null mUpdateContext throws
			// NullPointerException from getContentResolver, which neither catch clause here
			// handles.
			mUrlHint = new URL(mBaseUrl + HIT_INI + getDeviceId(null));
			// Skipped when the URL is malformed, because the exception leaves the try block before
			// the scanner is initialized.
			mScanner.initialize();
		}
		catch(MalformedURLException ex)
		{
			Log.w(TAG, ex.getMessage());
		}
		catch (VSEException ex)
		{
			Log.w(TAG, ex.getMessage());
		}
	}
	
	//--------------------------------------------------------------------------
	public void close()
	{
		if(mScanner != null)
			mScanner.close();
	}
	
	//--------------------------------------------------------------------------
	protected void setConnectTimeout(int timeout)
	{
		mConnectTimeout = timeout;
	}

	//--------------------------------------------------------------------------
	protected void setReadTimeout(int timeout)
	{
		mReadTimeout = timeout;
	}

	//--------------------------------------------------------------------------
	protected String getDeviceId(Object context)
	{
		// The argument is ignored; the id always comes from mUpdateContext, which is why
		// initialize can pass null.
		return UpdaterUtils.getUniqueDeviceId(mUpdateContext);
	}
    
	//-----------------------------------------------------------
	int updateIncremental(ArrayList<String> incDefIds) throws MalformedURLException, IOException, VSEException
	{
		String destFile     = "";
		String destLocation = mDownloadFolder + File.separator;
		// Readable, non-hidden files left in the folder are removed first, so only this run's
		// archives and extracted files are present.
		UpdaterUtils.deleteFiles(destLocation);
		for(int index = 0; index < incDefIds.size(); index++)
		{
			// Download and Upzip
			destFile = destLocation + incDefIds.get(index);
			// Id is joined to the base URL with File.separator, which is "/" on Android.
			URL url  = new URL(mBaseUrl + File.separator + incDefIds.get(index));
			UpdaterUtils.downloadFile(destFile, url, mConnectTimeout, mReadTimeout);
			// Extracted files stay in the folder across iterations, so each applyUpdate call sees
			// the files of every archive processed so far in this run.
			UpdaterUtils.extractFile(destFile, destLocation);
			
			// Apply 
			mScanner.applyUpdate(destLocation);
		}
		
		// Housekeeping
		UpdaterUtils.deleteFiles(destLocation);
		// Any download, extraction or scanner exception propagates before this point, skipping the
		// final cleanup and leaving files in the folder.
		return this.STATUS_INCREMENTAL_UPDATE_APPLIED;
	}

	//-----------------------------------------------------------
	int updateFull(String remoteDefId) throws MalformedURLException, IOException, VSEException
	{
		File fle            = null;
		String destFile     = "";
		String destLocation = mDownloadFolder + File.separator;
		destFile            = destLocation + remoteDefId;
	    URL url             = new URL(mBaseUrl + File.separator + remoteDefId);
		UpdaterUtils.downloadFile(destFile, url, mConnectTimeout, mReadTimeout);
		// The archive is unpacked into the same folder it was downloaded to, and the scanner is
		// then given that whole folder.
		UpdaterUtils.extractFile(destFile, destLocation);
		mScanner.applyUpdate(destLocation);
		
		// Housekeeping
		UpdaterUtils.deleteFiles(destLocation);
		// Removes the downloaded archive by its full path once the folder's files have been
		// cleared.
		fle = new File(destFile);
		fle.delete();
		return this.STATUS_FULL_UPDATE_APPLIED;
	}
	
	//--------------------------------------------------------------------------
	// checkForUpdate()
	// Checks the update server for newer definition files
	public abstract int checkForUpdate();
	
	//--------------------------------------------------------------------------
	// updateDefinitionFiles()
	// Downloads and applies definition files from the update server
	public abstract int updateDefinitionFiles();

	//--------------------------------------------------------------------------
    // Nested class UpdaterUtils
	//--------------------------------------------------------------------------
	static class UpdaterUtils 
	{
		//-----------------------------------------------------------
	    //function     - Delete files in current directory
	    static void deleteFiles(String destFolder)
	    {
	    	// Non-recursive: subdirectories and hidden files are only logged, and only readable
	    	// regular files are deleted; a missing folder or a plain file is a no-op.
	    	File dest = new File(destFolder);
	    	if(dest.exists() && dest.isDirectory())
	    	{
	    		File[] files = dest.listFiles();
	    		if(files != null)
		    		for(File file : files)
		    		{
		    			if(file.isHidden())
		    				Log.d(TAG, "hidden: " + destFolder + File.separator + file.getName());
		    			else if(file.isDirectory())
		    				Log.d(TAG, "directory: " + destFolder + File.separator + file.getName());
		    			else if(file.canRead())
			    			file.delete();
		    		}
	    	}
	    }
		//-----------------------------------------------------------
	    //Function  -  Unpack zip file
	    //Input     -  '<loc><filename>.zip'
	    //Output    -  Unpacked entries written to '<loc>'
	    static void extractFile(String fileName, String destLocation) throws IOException
	    {
	        InputStream  is   = new FileInputStream(fileName);
	        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
	        // A trailing separator is added so that a base of "/dl" does not prefix-match a
	        // sibling path such as "/dl2/x".
	        String basePath = new File(destLocation).getCanonicalPath();
	        if (!basePath.endsWith(File.separator))
	        	basePath += File.separator;
	        ZipEntry ze;
	        while ((ze = zis.getNextEntry()) != null) 
	        {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          byte[] buffer = new byte[1024];
	          int count;

	          String zippedFilename = ze.getName();

	          // Entry names are resolved against the canonical base, so a name like "../x" becomes
	          // a path outside it and is rejected below.
	          File outFile = new File(destLocation + zippedFilename);
	          if (!outFile.getCanonicalPath().startsWith(basePath))
	          {
	            // Both streams are closed before the exception so that a rejected entry does not
	            // leave the archive open.
	            zis.close();
	            is.close();
	            throw new IOException("Zip entry outside destination folder: " + zippedFilename);
	          }

	          FileOutputStream fout = new FileOutputStream(outFile);

	          // reading and writing
	          while ((count = zis.read(buffer)) != -1) 
	          {
	            baos.write(buffer, 0, count);
	            byte[] bytes = baos.toByteArray();
	            fout.write(bytes);             
	            baos.reset();
	          }

	          fout.close(); 
	          zis.closeEntry();
	        }

			zis.close();
	        is.close();
	    }
		//-----------------------------------------------------------
	    //Function     - Reads the ini file from the update server and returns it as one large string
	    //Output       - ini found in antivir-an-z-<hit>.ini
	    //Errors       - None. However, ini remains empty if it could not be read
	    static StringBuilder readIni(int connectTimeout, int readTimeout, String baseUrl, String hit)
	    {
	        StringBuilder    ini  = new StringBuilder();
	        HttpURLConnection urlConnection = null;
	        
			try
			{
				// Builds baseUrl + "antivir-an-z-" + hit + ".ini", so the base URL must already
				// end with a slash.
				URL url = new URL(baseUrl + "antivir-an-z-" + hit + ".ini");
				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setReadTimeout(readTimeout);
				urlConnection.connect();
		        String str;
		        InputStream ins    = new BufferedInputStream(urlConnection.getInputStream());
		        BufferedReader br = new BufferedReader(new InputStreamReader(ins, Charset.forName("UTF8")));
			    while ((str = br.readLine()) != null)
			    	ini.append(str + "\n");
		        ins.close();
			}
			catch (SocketTimeoutException e)
			{
				// On timeout or any IO error, the lines read so far are returned, and the result
				// may be empty; callers cannot tell this apart from a short file.
				Log.w(TAG, "Timeout in readIni(): error is: " + e.getMessage());
			}
			catch (IOException ex)
			{
				// Network error: log it and return whatever was read
				String message = ex.getMessage();
				if(message != null)
					Log.e(TAG, ex.getMessage());
				else
					Log.e(TAG, "IOException: message is null");
			}
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();
			}
	        return ini;
	    }
		//-----------------------------------------------------------
	    //Function     - Parses ini and returns current definition id
	    //Input        - ini
	    //Errors       - None. If length returned is zero, then no file was found
	    static String readRemoteCurrent(StringBuilder ini)
	    {
	        String    defId = "";
	        int left, right;

	        // indexOf returns -1 when absent, so adding 1 makes a miss 0 and a match at position 0
	        // still positive.
	        if((left = ini.indexOf("def.Current.name=")+1) > 0)
	        {
	            // Skips to just past the '=' of the key; for "def.Current.name=abc.zip\n" the
	            // value taken up to the newline is "abc.zip".
	            left  = ini.indexOf("=",left)+1;
	            right = ini.indexOf("\n",left);
	            defId = ini.substring(left, right);
	        }
	        Log.d(TAG, "Remote current:" + defId);
	        return defId;
	    }
	    
		//-----------------------------------------------------------
	    //Function     - Parses ini and returns incremental updates
	    //Input        - ini and current version
	    //Errors       - None. If length returned is zero, then no file was found
	    static ArrayList<String> readIncremental(StringBuilder ini, String defId)
	    {
	        // Follows a chain of name and nextId keys starting at defId, collecting one archive
	        // name per link until the next id is "Current".
	        ArrayList<String> incId = new ArrayList<String>();
	        int left, right;
	        String curId = defId;
	        String searchToken = String.format("def.%s.name=",curId);
	        left = 0;
	        
	        // Example: with defId "100" and lines def.100.name=i100.zip, def.100.nextId=101,
	        // def.101.name=i101.zip, def.101.nextId=Current, the result is [i100.zip, i101.zip];
	        // if def.100.name= is absent, the list is empty.
	        while((left = ini.indexOf(searchToken,left)+1) != 0)
	        {
	            left  = ini.indexOf("=",left)+1;
	            right = ini.indexOf("\n",left);
	            String id = ini.substring(left, right);
	            Log.d(TAG, "Incremental: " + id);
	            incId.add(id);
	            searchToken = String.format("def.%s.nextId=",curId);
	            // A link with a name but no nextId key stops the walk, keeping the ids collected
	            // so far.
	            if((left = ini.indexOf(searchToken,0)+1) == 0)
	            {
	                Log.e(TAG, "Error in processing incrementals");
	                break;
	            }
	            
	            left  = ini.indexOf("=",left)+1;
	            right = ini.indexOf("\n",left);
	            
	            curId = ini.substring(left, right);
	            if(curId.compareTo("Current") == 0)
	            	break;
	            searchToken = String.format("def.%s.name=",curId);
	            // Each name lookup restarts from the start of the ini, so key order in the file
	            // does not matter.
	            left = 0;
	        }
	        
	        Log.d(TAG, "There are : " + incId.size() + " incremental entries.");
	        return incId;
	    }
	    
		//-----------------------------------------------------------
	    //Function     - Reads HIT file from the update server and returns the hit id
	    //Input        - exact url of hint file (usually antivir-an-hit.ini with extra url stuff.
	    //Output       - hit
	    //Errors       - throws IOException
	    static String readHit(int connectTimeout, int readTimeout, URL hint) throws IOException
	    {
	        // Starts as success; set to 500 on timeout, or to the server's response code on other
	        // IO errors, and checked after the connection is closed.
	        int      errorCode   = 200;
	        String   str;
	        String   hit         = "";
	        HttpURLConnection urlConnection = null;
	        
			try
			{
				urlConnection = (HttpURLConnection) hint.openConnection();
				
				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setReadTimeout(readTimeout);
				urlConnection.connect();

		        InputStream ins    = new BufferedInputStream(urlConnection.getInputStream());
		        BufferedReader br = new BufferedReader(new InputStreamReader(ins, Charset.forName("UTF8")));
			    while ((str = br.readLine()) != null)
				{
			    	// Only parse useful info
					if(str.startsWith("defId"))
					{
						int pos = str.indexOf('=');
						hit = str.substring(pos+1);
					}
				}
		        ins.close();
			}
			catch (SocketTimeoutException e)
			{
				Log.w(TAG, "Timeout in readHit(): error is: " + e.toString());
				errorCode = 500;
			}
			catch (IOException ex)
			{
				errorCode = urlConnection.getResponseCode();
			}
			finally
			{
				if(urlConnection != null)
				{
					// Asking for the response code here can itself throw IOException, which then
					// propagates from this method.
					Log.d(TAG, "readIni(): responseCode: " + urlConnection.getResponseCode());
					urlConnection.disconnect();
				}
			}
	        
			// Check for http errors
	        if(errorCode != HttpURLConnection.HTTP_OK)
				throw new IOException(String.format("HTTP Error: %d", errorCode));
	        
			// Check for empty case
	        if(hit.compareTo("") == 0)
	        	throw new IOException("Empty");
	        
	        Log.d(TAG, "hit is: " + hit);
	        return(hit);
	    }
	    
	    //-----------------------------------------------------------
	    // Name         : downloadFile 
	    // Description  : Downloads the file from the web repository.
	    // Parameters   : fileName - name of the file to save          
	    //                url - download url                             
	    static void downloadFile(String fileName, URL url, int connectTimeout, int readTimeout) throws IOException
	    {
	    	HttpURLConnection urlConnection = null;
	    	InputStream       ins           = null;
	    	FileOutputStream  fos           = null;
	        try
	        {
                //Create a new HTTP URL connection
	        	urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setReadTimeout(readTimeout);
				urlConnection.connect();

	        	ins = new BufferedInputStream(urlConnection.getInputStream());
	        	// Creates or truncates the target file, overwriting any earlier download of the
	        	// same name.
	        	fos = new FileOutputStream( fileName );
	        	
	        	int size = 0;
	        	byte[] buffer = new byte[1024];
	        	// read returns -1 at end of stream, and 0 only for a zero-length request, so the
	        	// loop ends at end of stream.
	        	while( (size= ins.read( buffer, 0, buffer.length )) >= 0 )
	        	{
	        		fos.write( buffer,0,size);
	        	}
	        	ins.close();
	        	fos.close();
	        }
			catch (SocketTimeoutException e)
			{
				Log.w(TAG, "Timeout in downloadFile(): error is: " + e.getMessage());
				IOException exc = new IOException();
				// The new exception carries the timeout's own cause rather than the timeout
				// itself, and both streams are closed before rethrowing.
				exc.initCause(e.getCause());
				if(ins != null)
					ins.close();
				if(fos != null)
					fos.close();
				throw exc;
			}
	        finally
	        {
	        	// Other IOExceptions pass through uncaught, but the connection is still
	        	// disconnected here.
	        	if(urlConnection != null)
	        		urlConnection.disconnect();
	        }
	    }
	    
	    //--------------------------------------------------------------------------
	    // Returns 0 when connected over WiFi, otherwise 1
	    static int determineNetworkState(Context context)
	    {
	        NetworkInfo.State  mobile         = NetworkInfo.State.UNKNOWN;
	        NetworkInfo.State  wifi           = NetworkInfo.State.UNKNOWN;
	        int    networkState;
	        NetworkInfo netInfo;
	        
	        if(context != null)
	        {
	        	try
	        	{
		            ConnectivityManager conMan  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		            
		            if(conMan != null)
		            {
			            // Mobile Phone
			            if((netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) != null)
			                mobile = netInfo.getState();
			            //wifi
			            if((netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null)
			                wifi = netInfo.getState();
		            }
	        	}
	        	catch(SecurityException e)
	        	{
	        		Log.d(TAG, "determineNetworkState(): " + e.getMessage());
	        	}
	            
	            // WiFi takes precedence; mobile-only, no connection, unknown states and a
	            // SecurityException (both states stay UNKNOWN) all give 1.
	            if(wifi.equals(NetworkInfo.State.CONNECTED))
	                networkState = 0;
	            else if(mobile.equals(NetworkInfo.State.CONNECTED))
	                networkState = 1;
	            else
	                networkState = 1;
	        }
	        else
	        {
	        	// A null context also yields 1, the non-WiFi result.
	        	Log.d(TAG, "determineNetworkState(): no context given. Policy assumed -- unrestricted");
	        	networkState = 1;
	        }
	        return networkState;
	    }
	  
	    //--------------------------------------------------------------------------
	    static String getUniqueDeviceId(Context context)
	    {
	        // Device id
	    	String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    	
	        // mac address
	        String macAddr = getMacAddress(context);
	        
	        // IMEI
	        String imei = getDeviceIEMI(context);
	        
	        // Merge the ids and create a master id
	        String deviceId = String.format("[%s][%s][%s]", device_id, macAddr, imei);
	        
	        // Hash the new id
	        return String.format("?devid=%s", getHashFromString(deviceId));
	    }
	    
		//-----------------------------------------------------------
	    // Name         : getMacAddress 
	    // Description  : Returns the mac address of the device.
	    //         
	    // Parameters   : context           
	    // Return Value : The returned value is device mac address.
	    static String getMacAddress(Context context)
	    {
	        String macAddr = "";
			WifiManager wifiManager;
			WifiInfo wInfo;
			
	        try
	        {
		        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		        wInfo       = wifiManager.getConnectionInfo();
		        // Returns an empty string when permission is denied or any runtime failure occurs,
		        // for example a null WifiManager.
		        macAddr     = wInfo.getMacAddress();
	        }
	        catch(SecurityException ex)
	        {
	        	Log.d(TAG, "getMacAddress(): " + ex.getMessage());
	        	// leave it blank since we couldn't get permissions
	        }
	        catch(RuntimeException ex)
	        {
	        	Log.d(TAG, "getMacAddress(): " + ex.getMessage());
	        	// leave it blank since it couldn't be read
	        }
	        return macAddr;
	    }

		//-----------------------------------------------------------
	    // Name         : getDeviceIEMI 
	    // Description  : Returns the device id (IMEI)
	    //         
	    // Parameters   : context           
	    // Return Value : The returned value is the device id. 
	    static String getDeviceIEMI(Context context)
	    {
	    	String imei = "";
	    	try
	    	{
	    		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    		// Only a permission failure is caught here; other runtime exceptions reach the
	    		// caller.
	    		imei = manager.getDeviceId();
	    	}
	        catch(SecurityException ex)
	        {
	        	Log.d(TAG, "getDeviceIEMI(): " + ex.getMessage());
	        	// leave it blank since we couldn't get permissions
	        }
	    	return imei;
	    }
	    
		//-----------------------------------------------------------
	    // Name         : getHashFromString 
	    // Description  : Returns the hash code of the given string
	    //                in hex
	    // Parameters   : value - the string to hash   
	    //         
	    // Return Value : The returned value is hash code in hex.   
	    static final String getHashFromString(String value)
	    {
			MessageDigest hashEngine;
			String s = null;
			try
			{
				// MD5 Hash
				hashEngine = MessageDigest.getInstance("MD5");
				// The byte count passed is the string length, which matches the encoded length
				// because ISO-8859-1 uses one byte per character.
				hashEngine.update(value.getBytes("iso-8859-1"), 0, value.length());
				s = convertToHex(hashEngine.digest());
			}
			catch (Exception e)
			{	
			}
			// Any failure, such as an unknown algorithm or encoding, is swallowed and null is
			// returned.
			return s;
	    }
	    
		//-----------------------------------------------------------
	    // Name         : createFolder
	    // Description  : Creates all downloads folders
	    // Parameters   : folderName, download path
	    static void createFolder(String folderName)
	    {
	    	File tmpFolder = new File(folderName);
            // Creates missing parent folders too; the result is ignored, so an existing or
            // uncreatable folder goes unreported.
            tmpFolder.mkdirs();
	    }
	    
	    //-----------------------------------------------------------
	    // convert byte array to hex string
	    private static final String convertToHex(byte[] data)
	    {
	        StringBuffer buf    = new StringBuffer();
	        int num;
	        
	        for (int outer = 0; outer < data.length; outer++)
	        {  
	            // The byte is sign-extended to int, and the mask keeps only the high nibble; for
	            // 0xA3 this gives 0xA, then the inner loop switches to the low nibble 3, producing
	            // "a3".
	            num = (data[outer] >>> 4) & 0x0f;
	            for(int inner = 0;inner < 2;inner++)
	            {
	                if( (0 <= num) && (num <= 9) )
	                    buf.append( (char)(num + '0') );
	                else
	                    buf.append( (char)(num + 'a' - 10) );
	     
	                num = data[outer] & 0x0f;
	            }
	        }
	        
	        // return the string of hex numbers
	        return buf.toString();
	    }
	}
	
	//--------------------------------------------------------------------------
	// Constants
	private static final String HIT_INI      = "antivir-an-hit.ini";
}
