/*
 * Runs an on-demand malware scanner on top of an engine reached through IVseEx. initialize()
 * starts engine state that all instances share, tracked by a counter. It then creates a scan
 * handle for this instance and sets its scan mode, event mask and ignored detection types. The
 * scan(...) overloads reset the per-scan state and send files, folder trees, byte buffers,
 * installed package APKs or SMS/MMS messages to the engine's file or buffer processing. The engine
 * calls back into onEvent, which records detections, turns a stop() request into an interrupt, and
 * forwards virus-list events. The version and exclusion getters, and the file, buffer, package and
 * message scan paths, throw a VSEException until initialize() has succeeded. close() releases the
 * handle and the shared count.
 */
package com.mivelor.av;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.mivelor.av.jvse.CVse;
import com.mivelor.av.jvse.IVse;
import com.mivelor.av.jvse.IVseEvents;
import com.mivelor.av.jvse.IVseEx;
import com.mivelor.av.jvse.VSEDWORD;
import com.mivelor.av.jvse.VSEException;
import com.mivelor.av.jvse.VseDetectionType;
import com.mivelor.av.jvse.VseEngineId;
import com.mivelor.av.jvse.VseEvIdType;
import com.mivelor.av.jvse.VseExecProcessType;
import com.mivelor.av.jvse.VseHandle;
import com.mivelor.av.jvse.VseInitMode;
import com.mivelor.av.jvse.VsePropId;
import com.mivelor.av.jvse.VseResult;
import com.mivelor.av.jvse.VseScanMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * By default this object is both the engine's event sink and its callback context, because mEv and
 * mContext both start as this. The engine therefore calls onEvent here, with this scanner as the
 * context argument.
 */
abstract public class ScannerImpl extends ScannerBase implements IScanner, IScannerEx, IVseEvents 
{
    private final static String TAG = ScannerImpl.class.getSimpleName();
    /**
     * Roots that the directory filter in scanFolder refuses to list. A directory matches a root
     * only on the exact path or on the path followed by a separator. So "/sys/class" is excluded,
     * but "/system" is not.
     */
    private final String[]  excludedFolders = new String[] { "/sys", "/dev", "/proc"};
    /**
     * Package names that scanPackages skips, matched as exact strings with contains().
     */
    private ArrayList<String> mExcludedPackages = new ArrayList<String>();
    /**
     * mEv and mContext are handed to vseInit only, so replacing them has no effect until the next
     * initialize(). onEvent casts the context it receives back to ScannerImpl.
     */
    private IVseEvents	mEv = this;
    private	Object		mContext = this;
    /**
     * Bit mask compared with each package's ApplicationInfo flags in isExcludedByFlags.
     */
    private	int		mFlags;
    /**
     * Number of packages actually handed to the engine in the current scan. Each scan entry point
     * and initializeInternal reset it to zero.
     */
    private long		mPackagesCount;
    private	Object		mTag;
    /**
     * Set by stop() and cleared only in closeInternal. Once stopped, a scanner stays stopped until
     * close(), even if initialize() runs again.
     */
    private boolean		mStopped = false;
    /**
     * Engine interface, fetched once per instance. getInterface() returns a separate non-Ex
     * instance from CVse.
     */
    private IVseEx		mVse = com.mivelor.av.jvse.CVse.getInstanceEx();
    /**
     * Filled by onEvent. Scan calls never clear it; only closeInternal does, so isMalware and
     * getDetections reflect every scan since the last close.
     */
    private ArrayList<ScannerNotificationMessage> mDetections = new ArrayList<ScannerNotificationMessage>();
    private String		mCloudAccesskey = null;
    /**
     * Per-instance engine handle. It is non-null only between a successful initializeInternal and
     * closeInternal.
     */
    private VseHandle 	mScan = null;
    /**
     * Detection types passed to the engine as an ignored-types bitfield, and only during
     * initialize().
     */
    private ArrayList<VseDetectionType> mIgnoredDetections = new ArrayList<VseDetectionType>();
   
    /**
     * These four strings are filled by loadVersions during initialization and stay null before it.
     */
    private String 		mSdkVersion;
    private String 		mEngineVersion;
    private String 		mAntivir_def;
    private String 		mAivsecon_def;
    /**
     * Definition file names that applyUpdate looks for. Each "i" name is tried only when its plain
     * counterpart is absent.
     */
    public final static String ANTIVIRI_DEF = "antiviri-an.def";
    public final static String ANTIVIR_DEF = "antivir-an.def";
    public final static String AIVSECONI_DEF = "aivseconi-an.def";
    public final static String AIVSECON_DEF = "aivsecon-an.def";

	/**
	 * Passed to vseInit as the definitions directory. getMmsImage also uses it as the scratch
	 * directory for temporary MMS part files.
	 */
	private String mDatFileLocation;

	/**
	 * mScanMode, mInitMode and mEvents take the values of the overridable default getters at
	 * construction. They are applied to the handle in initializeInternal.
	 */
	private VseScanMode mScanMode;

	private VseInitMode mInitMode;

	private VSEDWORD mEvents;

	/**
	 * Becomes true only at the end of a successful initializeInternal. isInitialized() tests it.
	 */
	private boolean mInitialized;

	/**
	 * Name of the package whose APK is being scanned. onEvent attaches it to each detection; every
	 * non-package scan sets it to null.
	 */
	private String mContainingPackage;

    public ScannerImpl()
    {
        super();
        // Adware and application detections start out ignored, so PUA handling is off until
        // setPuaHandling(true).
        mIgnoredDetections.add(VseDetectionType.vseDetectionTypeAdware);
        mIgnoredDetections.add(VseDetectionType.vseDetectionTypeApplication);
        
        mDatFileLocation = "";
        mScanMode = this.getDefaultScanMode();
        mInitMode = this.getDefaultInitParameter();
        mEvents = this.getDefaultSubscribedEvents();
        mInitialized = false;
        mContainingPackage = null;
        // mTotalPackages belongs to the base class and is reset here together with this class's
        // own state.
        mTotalPackages = 0;
    }
	
	@Override
	public String getDatId() throws VSEException 
	{
		isInitialized();
		// Returns the definition number that loadVersions read at index 0.
		return mAntivir_def;
	}

	@Override
	public String getDatFileLocation() 
	{
		return mDatFileLocation;
	}

	@Override
	public String getDatFileVersion() throws VSEException 
	{
	    isInitialized();
		// If the two definition numbers were "X" and "Y", this returns "[X:Y]".
		return "[" + mAntivir_def + ":" + mAivsecon_def + "]";
	}

    @Override
    public String getVersion() throws VSEException 
    {
        isInitialized();
        // Joins the two dotted versions from loadVersions, for example "1.2.3:4.5.6".
        return mSdkVersion + ":" + mEngineVersion;
    }
	
	@Override
	public String getSdkVersion() throws VSEException 
	{
	    isInitialized();
	    return mSdkVersion;
	}
	
	@Override
	public String getEngineVersion() throws VSEException 
	{
	    isInitialized();
	    return mEngineVersion;
	}

	@Override
    public String[] getExcludedFolders() throws VSEException
    {
        isInitialized();
        // The engine keeps exclusions as one pipe-joined string, and the pipe is escaped because
        // split() takes a regex. Java's split drops trailing empty strings, so "/a|/b|" becomes
        // {"/a", "/b"}.
        return ((String)mVse.vseGet(mScan, VsePropId.vsePropIdExclDir)).split("\\|");
    }
	
	@Override
    public String[] getExcludedFiles() throws VSEException
    {
        isInitialized();
        return ((String)mVse.vseGet(mScan, VsePropId.vsePropIdExclFile)).split("\\|");
    }
	
	@Override
	public void setPuaHandling(boolean enabled) 
	{
		// Enabling clears the ignore list. Disabling appends the two types again, without checking
		// whether they are already present. Either way the engine sees the change only at the next
		// initialize().
		if(enabled)
		{
			mIgnoredDetections.clear();
		}
		else
		{
			mIgnoredDetections.add(VseDetectionType.vseDetectionTypeAdware);
	        mIgnoredDetections.add(VseDetectionType.vseDetectionTypeApplication);
		}
	}

	@Override
	public void setDatFileLocation(String datFileLocation) 
	{
		mDatFileLocation = datFileLocation;
	}

    @Override
    public void setCloudAccessKey(String cloudAccesskey)
    {
        mCloudAccesskey = cloudAccesskey;
    }

	@Override
	public void setExcludedFolders(String[] excludedFolders) throws VSEException 
	{	
	    String excluded = "";
        // An empty array does nothing, needs no initialization, and leaves any earlier engine
        // exclusions in place. Otherwise the entries are joined with a trailing pipe: {"/a", "/b"}
        // becomes "/a|/b|".
        if (excludedFolders.length > 0)
        {
            isInitialized();
            for (String exclusion : excludedFolders)
            {
                excluded += (exclusion + "|");
            }
            mVse.vseSet(mScan, VsePropId.vsePropIdExclDir, excluded);
        }
	}
	
	@Override
	public void setExcludedFiles(String[] excludedFiles) throws VSEException 
	{   
	    // Same joining rule as setExcludedFolders, applied to the file-exclusion property.
	    String excluded = "";
        if (excludedFiles.length > 0)
        {
            isInitialized();
            for (String exclusion : excludedFiles)
            {
                excluded += (exclusion + "|");
            }
            mVse.vseSet(mScan, VsePropId.vsePropIdExclFile, excluded);
        }
	}
	
	@Override
	public void setExcludedPackages(String[] excludedPackages) throws VSEException
	{
	    // Replaces the whole list without touching the engine. The new list is read on the next
	    // package scan.
	    mExcludedPackages.clear();
	    for (String item: excludedPackages)
	    {
	        mExcludedPackages.add(item);
	    }
	}
	
	@Override
	public String getCloudAccessKey() 
	{
        return mCloudAccesskey;
    }
	
	@Override
	public boolean isMalware() 
	{
		// True if anything was detected since the last close(), not just in the most recent scan.
		return (mDetections.size() > 0);
	}

	public boolean isStopped()
	{
		return mStopped;
	}
	
    @Override
    public void initialize() throws VSEException
    {
        // initializeInternal must come first, because the ignored-types property is set on the
        // handle it creates.
        initializeInternal(getDatFileLocation(), getCloudAccessKey());
        
        // When PUA handling is enabled the list is empty, and the engine property is left at
        // whatever vseInit set.
        if (mIgnoredDetections.size() > 0)
        {
            VseDetectionType[] types = mIgnoredDetections.toArray(new VseDetectionType[0]);
            mVse.vseSet(mScan, VsePropId.vsePropIdIgnoredDetectTypes, VsePropId.convertDetectionTypeToDetectionBitField(types));
        }
    }

    @Override
    public void initialize(String datFileLocation, String cloudAccessKey) throws VSEException
    {
        // Both values are stored here and stored again inside initializeInternal via the setters.
        mDatFileLocation = datFileLocation;
        mCloudAccesskey = cloudAccessKey;
        initialize();
    }

	@Override
	public void close() 
	{
		closeInternal();
	}
	
	@Override
	public ScannerNotificationMessage[] getDetections() 
{
		// Returns null rather than an empty array when nothing was detected.
		return (mDetections.size() > 0) ? mDetections.toArray(new ScannerNotificationMessage[0]) : null;
	}
	
	@Override
	public ScannerNotificationMessage getLastDetection() 
	{
		// The last element is the most recent detection, because onEvent only appends.
		return (mDetections.size() > 0) ? mDetections.get(mDetections.size() - 1) : null;
	}

	@Override
	public void scan(Object object) throws VSEException 
	{
	    /*
	     * Dispatches to the scan method matching the type of the object;
	     * null lists the known viruses
	     */
		mContainingPackage = null;
		mPackagesCount = 0;
		
		// A stopped scanner returns without scanning and without throwing. Any type not listed
		// below throws vseResultOutOfScope.
		if (!mStopped)
		{
			if (object == null)
			{
				this.virusList();
			}
			else if (object instanceof android.content.Context)
		    {
				this.scan((android.content.Context)object);
			}
			else if (object instanceof java.lang.String)
			{
				this.scan((java.lang.String)object);
			}
			else if (object instanceof ContentResolver)
			{
			    scan((ContentResolver)object);
			}
			else if (object instanceof byte[])
			{
				this.scan((byte[])object);
			}
			else
			{
				throw new VSEException(VseResult.vseResultOutOfScope);
			}
		}
	}
	
	/*
	 * Scan a file or folder
	 */
    @Override
    public void scan(String fileName) throws VSEException
    {
        Log.d(TAG, "scan(" + fileName + ")");
        mContainingPackage = null;
        mPackagesCount = 0;

        File fle = new File(fileName);

        // The File is built before the check, but no scanning happens unless initialization has
        // succeeded.
        isInitialized();       

        // A directory goes to scanFolder's recursion. A path that does not exist fails both
        // isDirectory and canRead, so it is silently skipped, like an unreadable file.
        if (fle.isDirectory())
        {
        	scanFolder(fileName);
        }
        else
        {
        	if (fle.canRead())
        	{
	            scanInternal(fileName);
        	}
        }
    }

	@Override
	public void scan(byte[] in) throws VSEException
	{
		Log.d(TAG, "scan(" + in.length + " bytes)");
        mContainingPackage = null;
        mPackagesCount = 0;
		isInitialized();
		// The engine sees the buffer under the fixed name "buffer.bin", so detections from this
		// path carry that name.
		scanInternalBuffer("buffer.bin", in);
	}

	public void scan(InputStream in) throws VSEException 
	{
        mContainingPackage = null;
        mPackagesCount = 0;
		// This overload always throws vseResultNotImplemented, after resetting the per-scan state.
		throw new VSEException(VseResult.vseResultNotImplemented);
	}

	@Override
	public void scan(Context context) throws VSEException 
	{
        mContainingPackage = null;
        mPackagesCount = 0;

        isInitialized();
		// Scans the APK of each installed package, subject to the package exclusions and flag
		// mask.
		scanPackages(context);
	}

	public void scan(ContentResolver resolver) throws VSEException
	{
        mContainingPackage = null;
        mPackagesCount = 0;
        isInitialized();
        // true makes scanMessages walk every conversation and every message in it.
        scanMessages(resolver, true);
	}
	
	@Override
	public void stop() 
	{
		// The flag is only read afterwards: scan loops test it between items, and onEvent turns it
		// into an interrupt on the next engine callback.
		synchronized(this)
		{
			mStopped = true;
		}
	}
    
	@Override
	public void virusList() throws VSEException 
	{	
		Log.d(TAG, "virusList()");
		isInitialized();
		// The engine reports the list through callbacks, which onEvent passes on to onVirusList.
		mVse.vseExec(mScan, VseExecProcessType.vseExecListViruses);
	}
	
	@Override
	public void applyUpdate(String newDatLocation) throws VSEException 
	{
		isInitialized();
		
		File aivseconDefFile = new File(newDatLocation + File.separator + AIVSECON_DEF);
		File antiviDefFile = new File(newDatLocation + File.separator + ANTIVIR_DEF);

		// For each definition kind, the plain file name is preferred and the "i" variant is the
		// fallback.
		if(!antiviDefFile.exists())
		{
			antiviDefFile = new File(newDatLocation + File.separator + ANTIVIRI_DEF);
		}

		if(!aivseconDefFile.exists())
		{
			aivseconDefFile = new File(newDatLocation + File.separator + AIVSECONI_DEF);
		}

		// Whichever files exist are merged, with null for a missing kind. If neither exists,
		// nothing happens and no error is raised.
		if (antiviDefFile.exists() && aivseconDefFile.exists()) 
		{
			mVse.vseExec(mScan, VseExecProcessType.vseExecMergeDefs, antiviDefFile.getAbsolutePath(), 0, aivseconDefFile.getAbsolutePath());
		}
		else if(antiviDefFile.exists())
		{
			mVse.vseExec(mScan, VseExecProcessType.vseExecMergeDefs, antiviDefFile.getAbsolutePath(), 0, null);
		}
		else if(aivseconDefFile.exists())
		{
			mVse.vseExec(mScan, VseExecProcessType.vseExecMergeDefs, null, 0, aivseconDefFile.getAbsolutePath());
		}
	}
	
	/*
	 * Inner class which handles MMS related issues 
	 */
	class MmsImpl 
	{
		private ContentResolver _resolver;
		private StringBuilder _body = new StringBuilder();
		private String _address;
		private UUID _uuid;
		/**
		 * Random UUID string, unique per message, used as the multipart boundary.
		 */
		private String _boundary;
		private String _subject = "MMS Message";
		private String _id;
		private String _type;
		
		public MmsImpl(ContentResolver resolver, String id)
		{
			_uuid = UUID.randomUUID(); 
			_boundary = _uuid.toString();
			_resolver = resolver; 
			_id = id; 
			_address = ""; 
			_type = "";
		}
		
		public String getId()
		{
			return _id;
		}
		
		public String getAddress()
		{
			return _address;
		}
		
		public String getBody()
		{
		    return _body.toString();
		}
		
		/**
		 * Prefixes the parts that load() built with a header block and a blank line. For boundary
		 * "b", the result begins "From: <address>\nTo: me\nSubject: MMS Message\nMIME-Version:
		 * 1.0\nContent-Type: multipart/mixed; boundary=b\n\n--b\n\n".
		 */
		public String getMimeEncoded()
		{
			String from = "From: " + _address + "\n";
			String to = "To: me\n";
			String subject = "Subject: " + _subject + "\n";
			String mime = "MIME-Version: 1.0\n";
			String content = "Content-Type: multipart/mixed; boundary=" + _boundary + "\n" + "\n";
			String head = from + to + subject + mime + content;
			return head + _body.toString();
		}
		
		public String getType()
		{
			return _type;
		}
		
		public void load()
		{			
			Cursor cursor = null;

			final String[] projection = new String[] { "_id", "ct", "text", "_data" };
			// The sender address is read first so that it is ready for the From header.
			_address = getAddressNumber();
			// Selects the parts whose mid column equals this message id.
			String where = "mid=" + _id;

			Uri uri = Uri.parse("content://mms/part");
			
			cursor = _resolver.query(uri, projection, where, null, null);

			int counter = 0;
			
			if (cursor != null) 
			{
				// If no part rows come back, _body stays empty and no closing boundary is added.
				if(cursor.moveToFirst())
				{
					String partId;
					String type;
					
					do 
					{
					    String delim = "--" + _boundary + "\n\n";
					    partId = cursor.getString(cursor.getColumnIndex("_id"));
						type = cursor.getString(cursor.getColumnIndex("ct"));
						Log.d(TAG, "type: " + type + " partId: " + partId);
						
						// Text and SMIL parts are read from the stored file when _data is set, and
						// from the inline text column otherwise.
						if ("text/plain".equals(type) || "application/smil".equals(type)) 
						{
							String data = cursor.getString(cursor.getColumnIndex("_data"));
							String body;
							if (data != null) 
							{
							    Log.d(TAG, "load(): partId: " + partId);
								body = getMmsText(partId);
							} 
							else 
							{
							    Log.d(TAG, "load(): reading text for partId: " + partId);
								body = cursor.getString(cursor.getColumnIndex("text"));
							}
							_body.append(delim + body);
	                        counter++;
						}
						else if (type.startsWith("image/"))
						{
                            Log.d(TAG, "load(): reading image for partId: " + partId);
						    String body = getMmsImage(partId);
						    _body.append(delim + body);   
                            counter++;
						}
						else if (type.startsWith("video/"))
						{
                            Log.d(TAG, "load(): reading video for partId: " + partId);
                            String body = getMmsImage(partId);
						    _body.append(delim + body);
						    counter++;
						}
						else
						{
						    Log.d(TAG, "load(): handling: " + type + " id: " + _id + " partId: " + partId);
							String body = getMmsText(partId);
							_body.append(delim + body);
	                        counter++;
						}
					} 
					while(cursor.moveToNext());
					
					cursor.close();
	                // The closing boundary marker "--<boundary>--" ends the multipart body.
	                _body.append("--" + _boundary + "--\n");
                    Log.d(TAG, "load(): total number of body parts: " + counter);
				}
			}
		}
		
		// Get address(es)
		private String getAddressNumber() 
		{
			Cursor cursor = null;
			String selectionAdd = "msg_id=" + _id;
			String address = "";
			String[] projection = new String[] { "address" };
			
		    Uri uri = Uri.parse(String.format("content://mms/%s/addr", _id));
			cursor = _resolver.query(uri, projection, selectionAdd, null, null);

			if (cursor != null) 
			{
				if(cursor.moveToFirst())
				{
					String addr = cursor.getString(cursor.getColumnIndex("address"));
					address = (addr != null) ? addr : "";
					cursor.close();
				}
			}
			return address;
		}

		// Get a textual part of message
		private String getMmsText(String id) 
		{
			Uri partURI = Uri.parse("content://mms/part/" + id);
			InputStream is = null;

			StringBuilder sb = new StringBuilder();
			try 
			{
				is = _resolver.openInputStream(partURI);
				if (is != null) 
				{
					InputStreamReader isr = new InputStreamReader(is, "UTF-8");
					BufferedReader reader = new BufferedReader(isr);
					String temp = reader.readLine();
					while (temp != null) 
					{
						sb.append(temp);
						temp = reader.readLine();
					}
				}
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "getMmsText(): " + e.getMessage()); 
			} 
			finally 
			{
				if (is != null) 
				{
					try 
					{
						is.close();
					} 
					catch (IOException e) 
					{
					}
				}
			}
			Log.v(TAG, "getMmsText(): " + sb.length());
			return sb.toString();
		}

		// Get a part of MMS message which contains image/video
		private String getMmsImage(String id) 
		{
			String retVal = "";
			InputStream is = null;
            FileOutputStream os = null;
            // rc stays 1 until the output stream has been closed in the try block. finally uses it
            // to close the stream only when that has not happened.
            int rc = 1;

            String mmsPartIdName = mDatFileLocation + File.separator + "mms_partId_" + id;
            File file = new File(mmsPartIdName);
		        		
	   		try
            {
	   		    Uri partURI = Uri.parse("content://mms/part/" + id);
	   		    is = _resolver.openInputStream(partURI);
  		   		os = new FileOutputStream(file);
	            rc = 1;
	   		    
                // Copies in 256-byte chunks until read() returns -1. A zero-length read would also
                // end the loop.
                byte[] buf = new byte[256];
                int len = is.read(buf);
                while(len > 0)
                {
                    os.write(buf, 0, len);
                    len = is.read(buf);
                }
                os.close();
                rc = 0;
                os = null;
                
                Log.d(TAG, "getMmsImage(): BASE64 encoder starting..");
                retVal = encodeFile(mmsPartIdName);
                Log.d(TAG, "getMmsImage(): BASE64 size is: " + retVal.length());
                file.delete();
            }
            catch (IOException e) 
            {  
            	Log.e(TAG, "IOException: " + e.getMessage());
            }
            catch (RuntimeException e) 
            {  
            	Log.e(TAG, "RuntimeException: " + e.getMessage());
            }
            finally
            {
            	if (is != null) 
            	{
		            try {
						is.close();
					} catch (IOException e) {
					}
            	}

	   		    if (rc != 0 && os != null) 
	   		    {
	   		        try {
						os.close();
					} catch (IOException e) {
					}
	   		    }
            }
            return retVal;
		}
		
		/**
		 * Reads the whole file into an array sized from its length, with a single read() call.
		 * With Base64.DEFAULT the encoded text contains line breaks. Errors give "".
		 */
		private String encodeFile(String fileName)
		{
			String retVal = "";
			File file = new File(fileName);
			FileInputStream is;
			try {
				is = new FileInputStream(file);
				byte[] dta = new byte[(int) file.length()];
				is.read(dta);
				is.close();
				retVal = Base64.encodeToString(dta, Base64.DEFAULT); 
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			return retVal;
		}
	}
	
	/*
	 * Inner class which handles SMS related issues 
	 */
	class SmsImpl
	{
		private ContentResolver _resolver;
		private String	_id;
		private String	_address;
		private String	_body;
		private String	_type;
		
		public SmsImpl(ContentResolver resolver, String id)
		{
			_resolver = resolver; 
			_id = id; 
			_address = ""; 
			_body = ""; 
			_type = "";
		}
		
		// Load the SMS message from the DB
		public void load()
		{
			String selection = "_id = " + _id;	// Index
			String[] projection = { "address", "type", "body" };
			Uri uri = Uri.parse("content://sms");
			Cursor cursor = _resolver.query(uri, projection, selection, null, null);
			
			if (cursor != null)
			{
				Log.d(TAG, "Cursor has: " + cursor.getColumnCount() + " columns and " + cursor.getCount() + " rows");
				
				try
				{
					// With no matching row, reading a column throws a RuntimeException that is
					// logged below, and the fields keep their earlier values. A null column
					// becomes a null field.
					cursor.moveToFirst();
					_address = cursor.getString(cursor.getColumnIndex("address"));
					_type = cursor.getString(cursor.getColumnIndex("type"));
					_body = cursor.getString(cursor.getColumnIndex("body"));	
				}
				catch(RuntimeException e)
				{
					Log.w(TAG, "load()" + ":" + e.getLocalizedMessage());
				}
				finally
				{
					cursor.close();
				}
			}
		}

		public String getId()
		{
			return _id;
		}

		public String getAddress()
		{
			return _address;
		}

		public String getBody()
		{
			return _body;
		}

		public String getType()
		{
			return _type;
		}

		@Override
		public String toString()
		{
			// Used only for logging, for example "[t:1][a:<address>][b:<text>]".
			return String.format("[t:%s][a:%s][b:%s]", getType(), getAddress(), getBody());
		}
	}
	
	@Override
    public IVse getInterface() 
    {
        return CVse.getInstance();
    }
	
	@Override
    public IVseEx getInterfaceEx()
    {
        return mVse;
    }

	@Override
    public VseHandle getHandle() throws VSEException 
    {
	    isInitialized();
        return mScan;
    }
	
	@Override
	public VseResult onEvent(VseHandle hScan, VseEvIdType evId, Object context)
	{
	    // The context is the object given to vseInit, which by default is this scanner.
	    ScannerImpl ctx = (ScannerImpl)context;
	    try
	    {
	        IVseEx vse = ctx.getInterfaceEx();
	        
	        // Interrupt the scan case
	        if (mStopped)
	        {
	            Log.d(TAG, "onEvent(): attempting to interrupt the scan");
	            vse.vseSet(hScan, VsePropId.vsePropIdInterruptScan, VSEDWORD.INTERRUPT_SCAN); 
	        }
	        // Detection case
	        else if (evId.equals(16))
	        {
	            // Each detection stores the package being scanned and the current package total.
	            mDetections.add(ScannerNotificationMessage.obtain(vse, hScan, ctx.getContainingPackage(), mTotalPackages));
	        }
	        // Virus list case
	        else if (evId.equals(128))
	        {
	            return onVirusList(hScan, vse);
	        }
        }
        catch (VSEException e)
        {
            // Engine errors raised while handling an event are logged and swallowed, so the engine
            // still receives vseResultOk.
            Log.e(TAG, "onEvent(): " + e.getMessage());
        }
		return VseResult.vseResultOk;
	}
	
	@Override
    protected void setEvents(IVseEvents ev)
    {
	    // Takes effect only at the next initialize(), because vseInit is the only consumer.
	    mEv = ev;
	}
	
	@Override
	protected void setContext(Object context)
	{
	   mContext = context;	   
	}
	
	@Override
    protected long getPackagesCount()
	{
        return mPackagesCount;
	}
	
	@Override
	protected ScannerStatistics getStatistics()
	{
	    // The tag is cast to String here, so it must be a String or null.
	    return ScannerStatistics.obtain(this, (String)mTag);
	}
	
	@Override
    protected VseInitMode getDefaultInitParameter()
    {
        // These three fixed engine values are read by the constructor, so a subclass override
        // changes the defaults every new scanner starts with.
        return VseInitMode.valueOf(10);
    }
	
	@Override
	protected VseScanMode getDefaultScanMode()
	{
	    return VseScanMode.valueOf(10);
	}
	
	@Override
    protected VSEDWORD getDefaultSubscribedEvents()
    {
        return VSEDWORD.intValue(18);
    }
	
	@Override
	protected Object getTag()
	{
	 	return mTag;   
	}
	
	@Override
	protected void setTag(Object tag)
	{
	    mTag = tag;	   
	}
	
	@Override
    protected void setFlags(int flags)
	{
	    mFlags = flags;
	}
	
	@Override
    protected boolean isExcludedByFlags(int flags)
	{
	    // True when the mask shares any bit with the package flags. For example, mask 0x1 with
	    // flags 0x81 gives 0x1, so that package is excluded.
	    return ((mFlags & flags) != 0);
	}
	
	/*
	 * Override this method if you want to handle the virus list event
	 */
	@Override
    protected VseResult onVirusList(VseHandle hScan, IVseEx vse)
    {
        // Whatever this returns is sent back to the engine by onEvent for virus-list events.
        return VseResult.vseResultOk;
    }
    
    protected String getContainingPackage()
    {
        return mContainingPackage;
    }
    
    protected long getNumPackages()
    {
        return mTotalPackages;
    }
	
	/*
	 * Private methods
	 */
    private void isInitialized() throws VSEException 
    {
        // Acts as a guard: it throws vseResultNoInit and returns nothing otherwise.
        if (!mInitialized)
        {
            throw new VSEException(VseResult.vseResultNoInit); 
        }
    }
    
	private void initializeGlobal() throws VSEException
	{
	    // Locks the base class so that every instance updates the shared instanceCounter under one
	    // monitor.
	    synchronized(ScannerBase.class)
	    {
	        Log.d(TAG, "initializeGlobal(): instanceCounter = " + instanceCounter);
	        // Only the first holder runs the global engine init, using its own cloud key. If that
	        // fails, the counter is not incremented. Every later call, including re-initializing
	        // the same instance, only increments.
	        if (instanceCounter < 1)
	        {
	            VseResult rcode = mVse.vseGlobalInit(getCloudAccessKey());
	            if (rcode.isFailed())
	            {
                    Log.e(TAG, "initializeGlobal(): " + rcode.toString());
	                throw new VSEException(rcode);
	            }
	        }
            instanceCounter++;
	    }
	}
	
	private void releaseGlobal()
	{
        synchronized(ScannerBase.class)
        {
            Log.d(TAG, "releaseGlobal(): instanceCounter = " + instanceCounter);
            // The global engine release runs when the counter is exactly 1. For example, two
            // initialized scanners give 2: the first close only decrements to 1, and the second
            // releases and reaches 0.
            if (instanceCounter < 1)
            {
                Log.e(TAG, "Attempting to release un-initialized scanner");
            }
            if (instanceCounter == 1)
            {
                VseResult rcode = mVse.vseGlobalRelease();
                if (rcode.isFailed())
                {
                    Log.e(TAG, "releaseGlobal(): " + rcode.toString());
                }
            }
            // The counter is decremented unconditionally, even after the error log for a count
            // below 1.
            instanceCounter--;
        }   
	}
	
	private void initializeInternal(String datLocation, String cloudauth) throws VSEException
	{
	    synchronized (this)
	    {
        	try
        	{
        	    setCloudAccessKey(cloudauth);
        	    setDatFileLocation(datLocation);
        	    // Global engine state must exist before a handle can be created.
        	    initializeGlobal();
        		
        		// Re-initializing releases the previous handle, so a scanner never holds two.
        		if (mScan != null) // Re-init is possible
        		{
        		    mVse.vseRelease(mScan);
        		    mScan = null;
        		}
        		
        		mScan = mVse.vseInit(VseEngineId.vseOnDemandEngineId, mInitMode, getDatFileLocation(), mEv, mContext);
    	        // Scan mode and event mask are set before loadVersions reads from the handle.
    	        mVse.vseSet(mScan, VsePropId.vsePropIdScanMode, mScanMode);
    	        mVse.vseSet(mScan, VsePropId.vsePropIdCallbackEvents, mEvents);
    	        loadVersions();
        	    mPackagesCount = 0;
        	    mInitialized = true;
        	}
        	catch (VSEException e)
        	{
        		Log.e(TAG, "initializeInternal() : " + e.getMessage());
        		if (mScan != null)
        		{
        			mVse.vseRelease(mScan);
        			mScan = null;
        		}
        		mInitialized = false;
        		throw e;
        	}
	    }
    	Log.d(TAG, "initialize(): " + instanceCounter);
	}
	
	private void closeInternal()
	{
	    synchronized (this)
        {
	        // stop() is called inside this block; it re-enters the same monitor, which Java
	        // allows.
	        if (mInitialized)
	        {
	            mDetections.clear();
                try
                {
                    stop();
                    if (mScan != null)
                    {
                        mVse.vseRelease(mScan);
                    }
                }
                catch(VSEException e)
                {
                    Log.w(TAG, "closeInternal()" + e.getMessage());
                }
                mInitialized = false;
	        }
            // These resets let the same object be initialized again after close().
            mScan = null;
            mStopped = false;
            // releaseGlobal runs on every close, whether or not this instance is initialized.
            releaseGlobal();
        }
	}
	
	private void scanPackages(Context context) throws VSEException
	{
        // Queries the installed packages with the GET_META_DATA flag.
        List<PackageInfo> pkgAppsList = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        
        // mTotalPackages starts at the full package count and loses one for each excluded package.
        // A detection records the value at that moment, so exclusions later in the list have not
        // yet been subtracted.
        mTotalPackages = pkgAppsList.size();
        
        for (PackageInfo pkg : pkgAppsList)
        {
            // After stop() the loop keeps iterating but scans nothing more.
            if (!mStopped)
            {
                mContainingPackage = pkg.applicationInfo.packageName;
                
                if (!mExcludedPackages.contains(mContainingPackage) && !isExcludedByFlags(pkg.applicationInfo.flags))
                {
                    Log.d(TAG, "package: " + mContainingPackage);
                    String apkName = pkg.applicationInfo.sourceDir;
                    
                    try
                    {
                        // The counter is incremented before scanning, so it also counts APKs whose
                        // scan throws.
                        mPackagesCount++;
                        scanInternal(apkName);
                    }
                    catch(VSEException e)
                    {
                        // A failing APK is logged and skipped, and the remaining packages are
                        // still scanned.
                        Log.w(TAG, "scanPackages() : " + apkName + " :: " + mContainingPackage + " throws: " + e.getMessage());
                    }
                }
                else
                {
                    mTotalPackages--;
                    Log.d(TAG, "package: " + mContainingPackage + " is excluded (" + pkg.applicationInfo.flags + ")"); 
                }
            }
        }
	}
	
	private void scanMessages(ContentResolver resolver, boolean iterateAll) throws VSEException
	{
	    final String[] projection = new String[] {"_id", "ct_t", "date", "sub", "thread_id" };
	    Uri uri = Uri.parse("content://mms-sms/conversations/");
		// Conversations are ordered by _id descending. With iterateAll false, only the first row's
		// thread is scanned.
		Cursor cursor = resolver.query(uri, projection, null, null, "_id DESC");
		int msgCounter = 0;
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			do
			{
				try
				{
				    String id = cursor.getString(cursor.getColumnIndex("_id"));
					String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));	
					
					Log.d(TAG, "id: " + id + " thread_id: " + thread_id);

					// An engine VSEException from a thread ends the whole walk. A RuntimeException
					// for one row is logged, and the walk continues.
					msgCounter += scanMessagesByThreadId(resolver, thread_id, iterateAll);
					
					// Breaking the loop after the first iteration if iterateAll is set to false
					if (!iterateAll)
					{
						break;
					}
				}
				catch(RuntimeException e)
				{
					Log.e(TAG, e.getLocalizedMessage());
				}
			} 
			while(cursor.moveToNext());
			
			cursor.close();
		}
		Log.d(TAG, "Total: " + msgCounter + " messages detected");
	}
	
	private int scanMessagesByThreadId(ContentResolver resolver, String tid, boolean iterateAll) throws VSEException
	{
        final String[] projection = new String[] {"_id", "ct_t" };

	    int msgCounter = 0;
	    
	    Uri uri = Uri.parse("content://mms-sms/conversations/" + tid);
		Cursor cursor = resolver.query(uri, projection, null, null, null);

	    if (cursor != null)
	    {
			if (cursor.moveToFirst())
			{
				do
				{
					try
					{
						String type = cursor.getString(cursor.getColumnIndex("ct_t"));
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						
						// A ct_t of multipart/related marks MMS; any other value is treated as
						// SMS.
						if ("application/vnd.wap.multipart.related".equals(type)) 
						{
							Log.d(TAG, "Message id: " + id + " is MMS");
							MmsImpl mms = new MmsImpl(resolver, id);
							mms.load();
							Log.d(TAG, "MSG address: " + mms.getAddress());
							String body = mms.getMimeEncoded();
							Log.d(TAG, "MSG body length: " + body.length());
							// The message's content URI is passed as the scan name, so a detection
							// identifies the message. getBytes() uses the platform default
							// charset.
							scanInternalBuffer(String.format("content://mms/%s", mms.getId()), body.getBytes());
						}
						else 
						{
							SmsImpl sms = new SmsImpl(resolver, id);
							sms.load();
							Log.d(TAG, "Message id: " + id + " is SMS");	
							Log.d(TAG, "MSG: " + sms.toString());
							scanInternalBuffer(String.format("content://sms/%s", sms.getId()), sms.getBody().getBytes());
						}
						
						// The counter only grows after a message has been handed to the engine
						// without an exception.
						msgCounter++;
						
						// Breaking the loop after the first iteration if iterateAll is set to false
						if (!iterateAll)
						{
							break;
						}
					}
					catch(RuntimeException e)
					{
						Log.e(TAG, e.getLocalizedMessage());
					}
				} 
				while(cursor.moveToNext());
			}
			cursor.close();
	    }
		return msgCounter;
	}
	
	private void scanInternal(String file) throws VSEException
	{
		Log.d(TAG, "scanInternal() : " + file);
		
        // Timing is only logged and does not affect the result.
        Long milliSecondsBefore = System.currentTimeMillis();
		mVse.vseExec(mScan, VseExecProcessType.vseExecProcessFile, file);
        Long milliSecondsAfter = System.currentTimeMillis();

		Log.d(TAG, "scanInternal(): " + (milliSecondsAfter-milliSecondsBefore) + "ms");
	}
	
	private void scanInternalBuffer(String name, byte[] in) throws VSEException
	{
		Log.d(TAG, "scanInternalBuffer() : " + name);
		
        Long milliSecondsBefore = System.currentTimeMillis();
		// The whole array is scanned, since its length is passed as the size.
		mVse.vseExec(mScan, VseExecProcessType.vseExecProcessBuf, name, in, in.length);
        Long milliSecondsAfter = System.currentTimeMillis();

		Log.d(TAG, "scanInternalBuffer(): " + (milliSecondsAfter-milliSecondsBefore) + "ms");
	}
	
    private boolean isLink(File file)
    {
        boolean rc = false;
        try 
        {
            // Only non-regular entries such as directories are tested. A path whose absolute and
            // canonical forms differ counts as a link, for example "/a/b" where b points to "/c".
            // Regular files always return false, and an IOException also gives false.
            if (!file.isFile())
            {
                Log.d(TAG, "abs: " + file.getAbsolutePath() + " <-> " + file.getCanonicalPath());
                if (!file.getAbsolutePath().equals(file.getCanonicalPath()))
                {
                   rc = true;
                }
            }
        }
        catch (IOException e)
        {}
        return rc;
    }
    
	private void scanFolder(String path) throws VSEException
	{
        if (!mStopped)
        {
            File pathFile = new File(path);

            // A regular file goes back through scan(String), which resets the package state and
            // checks initialization again.
            if (pathFile.isFile())
            {
                Log.d(TAG, pathFile.getPath());
                scan(pathFile.getPath());
            }
            else
            {
                // The filter tests the directory being listed, not the entry. Listing "/" still
                // returns "/sys", but listing "/sys" or any folder inside it returns nothing.
                File[] files = pathFile.listFiles(new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String filename)
                    {
                        boolean rc = true;

                        for (String folder : excludedFolders)
                        {
                            if (dir.getAbsolutePath().equals(folder) || dir.getAbsolutePath().startsWith(folder + File.separator))
                            {
                                rc = false;
                                break;
                            }
                        }
                        return rc;
                    }
                });

                // listFiles returns null for an excluded directory that yields nothing, or for an
                // unreadable one, and then nothing below it is scanned.
                if (files != null)
                {
                    for (File file : files)
                    {
                        if (mStopped)
                        {
                            break;
                        }
                        else if (file.canRead())
                        {
                            // Directories that resolve elsewhere are not descended into, so
                            // recursion never follows a link.
                            if (!isLink(file))
                            {
                                // The child path is built from the caller's string. java.io.File
                                // normalizes the doubled separator, so "/" + "/" + "sys" becomes
                                // "/sys".
                                scanFolder(path + File.separator + file.getName());
                            }
                        }
                    }
                }
            }
        }
	}
	
    private void loadVersions() throws VSEException
    {
        // Each version packs major, minor and patch into bits 24–31, 16–23 and 0–7, and bits 8–15
        // are ignored. For example, 0x01020003 becomes "1.2.3".
        VSEDWORD sdkVersion = (VSEDWORD)mVse.vseGet(mScan, VsePropId.vsePropIdSdkVer);
        VSEDWORD engineVersion = (VSEDWORD)mVse.vseGet(mScan, VsePropId.vsePropIdScanVer);
        // Definition numbers are read by index: 0 fills mAntivir_def and 1 fills mAivsecon_def.
        mAntivir_def = (String)mVse.vseGet(mScan, VsePropId.vsePropIdDatNo, 0);
        mAivsecon_def = (String)mVse.vseGet(mScan, VsePropId.vsePropIdDatNo, 1);
        mSdkVersion = String.format("%d.%d.%d", ((sdkVersion.intValue() >> 24) & 0xFF), ((sdkVersion.intValue()  >> 16) & 0xFF), (sdkVersion.intValue() & 0xFF));
        mEngineVersion = String.format("%d.%d.%d", ((engineVersion.intValue()  >> 24) & 0xFF), ((engineVersion.intValue()  >> 16) & 0xFF), (engineVersion.intValue() & 0xFF));     
    }
	
}
