/*
 * Keeps a disk copy of the ad list served by a fixed JSON endpoint so the ad widget has data to
 * show at once. The constructor opens a DiskLruCache under external storage and prepares a
 * download task. start() runs that task on a single-thread executor, which fetches the endpoint
 * and stores the raw body as the one value of an entry keyed by the MD5 hex of the URL. getData
 * reads that entry back and falls back to a built-in two-ad JSON string whenever the entry is
 * absent, unreadable or not valid JSON.
 */
package com.galtato.guardianlauncher.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galtato.guardianlauncher.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * template json_data
{
"success": true,
"data": {
	"scrollViews": 
	[
		{"type": "4","screen": 0,"cellx": 0,"celly": 0,"spanx": 0,"spany": 0,"ad_pkgname": "com.jdclassgame.ruguitarmater","ad_title": "Real prefect guitar","ad_img": "http://203.0.113.10/assets/launcher/system/icons/apur1454571359323.png","ad_url": "https://play.google.com/store/apps/details?id=com.jdclassgame.ruguitarmater"},
		{"type": "4","screen": 0,"cellx": 0,"celly": 0,"spanx": 0,"spany": 0,"ad_pkgname": "com.font.activity","ad_title": "Change your font easily","ad_img": "http://203.0.113.10/assets/launcher/system/icons/y6qn1454571432977.png","ad_url": "https://play.google.com/store/apps/details?id=com.font.activity"}
	]
}
}
*/

public class AD_getFromNetwork {

	private final String jsondata = "http://203.0.113.10/launcherserver/service/launcher/layout!getScrollViews";
	/**
	 * Fallback returned by getData; it has the same success/data/scrollViews shape the widget
	 * parses.
	 */
	private final String ad_default_data = "{\"success\": true,\"data\": {"
			+ "\t\"scrollViews\": \t[\t\t{\"type\": \"4\",\"screen\": 0,"
			+ "\"cellx\": 0,\"celly\": 0,\"spanx\": 0,\"spany\": 0,"
			+ "\"ad_pkgname\": \"com.jdclassgame.ruguitarmater\","
			+ "\"ad_title\": \"Real prefect guitar\","
			+ "\"ad_img\": \"http://203.0.113.10/assets/launcher/system/icons/apur1454571359323.png\","
			+ "\"ad_url\": \"https://play.google.com/store/apps/details?id=com.jdclassgame.ruguitarmater\"},"
			+ "\t\t{\"type\": \"4\",\"screen\": 0,\"cellx\": 0,\"celly\": 0,\"spanx\": 0,\"spany\": 0,"
			+ "\"ad_pkgname\": \"com.font.activity\",\"ad_title\": \"Change your font easily\","
			+ "\"ad_img\": \"http://203.0.113.10/assets/launcher/system/icons/y6qn1454571432977.png\","
			+ "\"ad_url\": \"https://play.google.com/store/apps/details?id=com.font.activity\"}"
			+ "\t]}}";

	private DiskLruCache diskLruCache;
	private Thread getdata_t;
	/**
	 * One worker runs downloads one after another, so repeated start() calls queue rather than
	 * overlap.
	 */
	private ExecutorService pools = Executors.newSingleThreadExecutor();

	/**
	 * Static and overwritten by each constructor, so getPath reports the folder of the most recent
	 * instance and is null before the first one.
	 */
	private static String path;

	public AD_getFromNetwork(Context con) {
		path = Environment.getExternalStorageDirectory() + "/" + con.getPackageName() + "/adview/cache";
		openDiskLruCache(con);

		// This Thread is never started itself; start() only hands it to the executor as a
		// Runnable.
		getdata_t = new Thread(new Runnable() {

			@Override
			public void run() {
				saveData();
			}
		});
	}

	private void openDiskLruCache(Context con) {
		try {
			File cacheDir = new File(path);
			// One value per entry, a 15 MB cap, and the app's versionCode as cache version, so a
			// version change makes DiskLruCache discard old entries. On IOException diskLruCache
			// stays null, saveData then writes nothing and getData returns the default.
			diskLruCache = DiskLruCache.open(cacheDir, getAppVersion(con), 1,
					15 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		pools.execute(getdata_t);
	}

	public static String getPath() {
		return path;
	}

	private void saveData() {
	
		String key=hashKeyForDisk(jsondata);
		try {
			// edit returns null while another edit of the same key is open, in which case this run
			// writes nothing.
			DiskLruCache.Editor editor=diskLruCache==null?null:diskLruCache.edit(key);
			if(editor!=null){
				OutputStream outputStream=editor.newOutputStream(0);
				// downloadUrlToStream closes the editor's stream in its finally block, so the body
				// is flushed before commit; a failed download aborts, leaving any earlier
				// committed entry readable.
				if(downloadUrlToStream(jsondata, outputStream)){
					editor.commit();
				}else{
					LogUtil.i("---> commit err2");
					editor.abort();
				}
				// Flushing writes the cache journal so the commit or abort is recorded on disk.
				diskLruCache.flush();
				LogUtil.i("---> commit done");
			}
					
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public String getData(){
		
		String key=hashKeyForDisk(jsondata);
		try {
			// get returns null when the key was never committed, which falls through to the
			// default string.
			DiskLruCache.Snapshot snapShot=diskLruCache==null?null:diskLruCache.get(key);
			if(snapShot!=null){
				InputStream ins=snapShot.getInputStream(0);
				String httpString=convertStreamToString(ins);
				try {
					JSONObject jsonarr = new JSONObject(httpString);

					// Parsing and re-serializing returns only valid JSON; spacing and key order
					// may differ from the cached text.
					return jsonarr.toString()==null?ad_default_data:jsonarr.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ad_default_data;
	}
	
	
	/**
	 * A 16-byte MD5 digest becomes a 32-character lowercase hex key; if MD5 is unavailable the
	 * decimal String.hashCode is used instead.
	 */
	private String hashKeyForDisk(String key){
		String cacheKey;
		try {
			MessageDigest mDigest=MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey=bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey=String.valueOf(key.hashCode());
		}
		return cacheKey;
	}
	
	
	/**
	 * Copies the response body byte by byte and returns true only if the whole body was read
	 * without IOException. The finally block disconnects and closes both streams, including the
	 * caller's outputStream, before the result reaches the caller.
	 */
	private boolean downloadUrlToStream(String urlString,OutputStream outputStream){
		HttpURLConnection urlConnection=null;
		BufferedOutputStream out=null;
		BufferedInputStream in=null;
		try {
			final URL url=new URL(urlString);
			urlConnection=(HttpURLConnection)url.openConnection();
			in=new BufferedInputStream(urlConnection.getInputStream(),8*1024);
			out=new BufferedOutputStream(outputStream,8*1024);
			int b;
			while((b=in.read())!=-1){
				out.write(b);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
			try {
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; one-digit
            // values like 5 get a leading zero and become "05".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
	
    private int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 1 is the fallback cache version when the package cannot be looked up.
        return 1;
    }
	
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so one "\n" is re-added per line, leaving a trailing
                // newline.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
	
}
