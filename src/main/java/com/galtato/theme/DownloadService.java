/*
 * Downloads a file through the system DownloadManager and opens the package installer on it once
 * the download succeeds. The file's URL comes from the "Downloadurl" start extra. onStartCommand
 * derives the file name from the URL, registers a completion receiver and then calls
 * startDownload, which creates the shared mDownloadManager that the receiver later queries.
 * RuiyouPre stores the enqueued id under the URL and a once-only flag under each downloaded file
 * path.
 */
package com.galtato.theme;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.ad.RuiyouPre;

import java.io.File;

public class DownloadService extends Service {
	private String LAUNCHER_DOWNLOAD_URL;
	private String FILE_NAME;
	private DownloadManager mDownloadManager;
	private static String LAUNCHER_DOWNLOAD_PATH;
	private BroadcastReceiver mReceiver;

	/**
	 * Returns the text after the last slash, so ".../files/theme.apk" gives "theme.apk"; with no
	 * slash lastIndexOf is -1 and the whole string comes back.
	 */
	public String getApkName(String str){
		int i = str.lastIndexOf("/");
		return str.substring(i+1);
	
	} 
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart redelivers a null intent, and this check turns that into a no-op.
		if(intent!=null&&intent.getExtras()!=null){
LAUNCHER_DOWNLOAD_URL=intent.getExtras().getString("Downloadurl");
FILE_NAME=getApkName(LAUNCHER_DOWNLOAD_URL);
LAUNCHER_DOWNLOAD_PATH=Environment.getExternalStorageDirectory()+"/download/"+FILE_NAME;
		// The receiver reads mDownloadManager, which startDownload sets later in this same call;
		// broadcasts reach the receiver on the main thread only after this method returns, so the
		// field is set by then.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
						.getAction())) {
					DownloadManager.Query query = new DownloadManager.Query();
					// Only the download named in the broadcast is looked up; -1 is used when the
					// extra is absent.
					long id= intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					query.setFilterById(id);
					Cursor c = mDownloadManager.query(query);
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {
							// COLUMN_LOCAL_URI holds a file URI, so getPath yields the filesystem
							// path that keys the once-only flag below.
							String localPath=Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
							if(localPath!=null){
							Intent apkIntent=new Intent(Intent.ACTION_VIEW);
							// Required because the activity is started from a service context
							// rather than from an activity.
							apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							File file=new File(localPath);
							String filestr = file.getPath();
							apkIntent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							// open the installer only once per downloaded file
							if(RuiyouPre.getInstance(DownloadService.this).getLong(filestr, 0)!=1){
							startActivity(apkIntent);
							RuiyouPre.getInstance(DownloadService.this).saveLong(filestr, 1);
							}
				
						}
					}
				}
				}else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())){
					long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
					mDownloadManager.remove(ids);
				}
			}
		};
		registerReceiver(mReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		startDownload();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so it cannot be bound.
		return null;
	}
	
	@Override
	public void onDestroy() {
		// mReceiver stays null when no start intent carried extras, because then nothing was
		// registered.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void startDownload() {
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(LAUNCHER_DOWNLOAD_URL));
		request.setMimeType("application/vnd.android.package-archive");
		// Saves the file to the public Download directory under the name taken from the URL.
		request.setDestinationInExternalPublicDir("Download", FILE_NAME);		
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		long downloadID =mDownloadManager.enqueue(request);
		// The enqueue id is stored with the download URL itself as the key.
		RuiyouPre.getInstance(this).saveLong(LAUNCHER_DOWNLOAD_URL, downloadID);
	}
}
