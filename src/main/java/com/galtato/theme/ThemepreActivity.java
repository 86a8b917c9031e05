/*
 * Shows the details of one theme, chosen by the "id" extra, and drives its download, install and
 * launch from one button. init() fetches the theme's JSON on a worker thread, fills the shared son
 * and prepicture fields, then on the UI thread fills the text views, icon, preview pager and page
 * dots. setDownloadState() maps the installed app, stored download ids and the system
 * DownloadManager onto the state field. It runs from onResume and again once the details arrive.
 * The click handler on relativeLayout_loaded reads state to download, wait, install the APK or
 * open the installed package.
 */
package com.galtato.theme;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.AdAsyncImageLoader;
import com.ad.AdAsyncImageLoader.ImageCallback;
import com.ad.HttpConnectWrapper;
import com.ad.ManagetUtil;
import com.ad.RuiyouPre;
import com.galtato.guardianlauncher.LogUtil;
import com.galtato.guardianlauncher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemepreActivity extends Activity {

	/**
	 * Parsed theme details, written by the worker thread in init() and read on the UI thread; it
	 * stays null until a non-empty response is parsed, and every state-dependent path checks it
	 * first.
	 */
	private themedetailson son;
	private	TextView textView_title,textView_loadednumber,textView_state,
					textView_introduces,textView_loaded;
	private RelativeLayout relativeLayout_loaded;
	private ImageView imageView1_back,imageView_icon;
	private	ViewPager mViewPager;
	/**
	 * prepicture holds the three preview image URLs from "previewLinks".
	 */
	private String id,type,prepicture[];
	private Intent intents;
	
	private List<themedetailson> list;
	
	/**
	 * Index of the page whose dot is currently enabled, so the next page change can disable it.
	 */
	private int mPrePosition = 0;
	private LinearLayout mPageIndicator;
	private ViewPagerAdapter mAdapter;
	/**
	 * Download state read by the click handler: -1 before details load (clicks do nothing), 0 not
	 * downloaded, 1 downloading, 2 downloaded, 3 installed.
	 */
	private int state = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager packageManager = getPackageManager();

		setContentView(R.layout.themepreaactivity);

		// Both extras are required: a missing Bundle or a null "type" throws in this method.
		id = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getString("type");
		
		textView_title = (TextView)findViewById(R.id.textView_title);
		textView_loadednumber = (TextView)findViewById(R.id.textView_loadednumber);
		textView_state = (TextView)findViewById(R.id.textView_state);
		textView_introduces = (TextView)findViewById(R.id.textView_introduces);
		textView_loaded = (TextView)findViewById(R.id.textView_loaded);
		relativeLayout_loaded = (RelativeLayout)findViewById(R.id.RelativeLayout_loaded);
		imageView1_back = (ImageView)findViewById(R.id.imageView1_back);
		imageView_icon = (ImageView)findViewById(R.id.imageView_icon);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mPageIndicator = (LinearLayout)findViewById(R.id.ll_pageindicators);
		
		// Only the exact string "1" selects tab_1; any other value shows tab_2.
		if(type.equals("1")){
			textView_state.setText(getResources().getString(R.string.tab_1));
		}else{
			textView_state.setText(getResources().getString(R.string.tab_2));
		}

		
		// Details load only when ManagetUtil.checkNetWorkInfo returns nonzero; otherwise a toast
		// is shown, state stays -1 and the button does nothing.
		if(ManagetUtil.checkNetWorkInfo(getApplicationContext())!=0){
			init();
		}else{
			Toast.makeText(this, getResources().getString(R.string.downloadError), Toast.LENGTH_LONG).show();
		}
		

		mViewPager.setOnPageChangeListener(new OnPageChangeListener(){
			
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageSelected(int position) {
					// One dot exists per preview page, so the page position doubles as the child
					// index in mPageIndicator.
					mPageIndicator.getChildAt(mPrePosition).setEnabled(false);
					mPageIndicator.getChildAt(position).setEnabled(true);
					mPrePosition = position;
				}				
					
				}		
		);
		
		
		imageView1_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// The network check runs on every click. Case 0 moves to state 1 before starting the
		// download, so a second tap only logs.
		relativeLayout_loaded.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (ManagetUtil.checkNetWorkInfo(ThemepreActivity.this) != 0) {
					switch (state) {
					case 0:
						LogUtil.i("galtatoSDK onClick 下载... ");
						state = 1;
						downloadLauncher();
						break;
					case 1:
						LogUtil.i("galtatoSDK onClick 下载中... ");
						break;
					case 2:
						LogUtil.i("galtatoSDK onClick 下载完... ");
						if (son != null) {		
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							String url = son.getDownloadUrl();
							// The local file name is the URL text after its last "/", e.g. a URL
							// ending in /files/blue.apk gives blue.apk in the public Download
							// directory.
							File file = new File(Environment
									.getExternalStoragePublicDirectory("Download")
									+ "/"
									+ url.substring(url.lastIndexOf("/") + 1));
							if (file.exists()) {
								intent.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								startActivity(intent);
							} else {
								// If the downloaded file has been deleted, the download starts
								// again while state stays 2.
								downloadLauncher();
							}
						}
						break;
					case 3:
						LogUtil.i("galtatoSDK onClick 已经安装... ");
						Intent intent = new Intent();
						if (!TextUtils.isEmpty(son.getDownloadpackname())) {
							try {
								// Any exception from resolving or starting the launch intent shows
								// a toast, and the activity finishes either way once a package
								// name is known.
								intent = packageManager
										.getLaunchIntentForPackage(son.getDownloadpackname());
								startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"Open Error! ", Toast.LENGTH_LONG)
										.show();
							}
							finish();
						}
						break;
					default:
						break;
					}
				}
			}
			
		});
	}
	
	
	/**
	 * Called when DownloadManager reports the earlier download as failed or paused. The service is
	 * stopped, then after a one-second pause started again with the same URL extra, and the retry
	 * is reported to the server like a new download.
	 */
	protected void redownloadLauncher() {
		if (son != null && son.getDownloadUrl() != null) {
			textView_loaded.setText(getResources().getString(
					R.string.theme_loadings));
			Intent intent = new Intent(ThemepreActivity.this,
					DownloadService.class);
			intent.putExtra("Downloadurl", son.getDownloadUrl());
			stopService(intent);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			startService(intent);
			BackNumberurl();
		}
	}
	
	

	/**
	 * 后台上报下载次数
	 */
	private void BackNumberurl(){
		// Runs on its own thread because Android disallows network calls on the main thread; the
		// response is ignored.
		new Thread(new Runnable(){
			@Override
			public void run() {
				String content = "id=" + id;
				HttpConnectWrapper
						.sendPostOne(
								"http://203.0.113.10/launcherserver/service/launcher/theme!addDownload",
								content);
			}
			
		}).start();
	}
	
	/**
	 * 下载
	 */
	 protected void downloadLauncher() { 
		  	// Starts DownloadService with the theme URL under the "Downloadurl" key, then reports
		  	// the download count; nothing happens until son and its URL are set.
		  	if(son != null && son.getDownloadUrl()!=null){
			   textView_loaded.setText(getResources().getString(R.string.theme_loadings));
			   intents = new Intent(ThemepreActivity.this,  
					   DownloadService .class);   
			   intents.putExtra("Downloadurl", son.getDownloadUrl());
			   startService(intents);
			   //后台上报下载次数
			   BackNumberurl();
		  	}
		  } 
	 
	 /**
	  * Installed beats everything: a package found by checkApplication sets state 3. Otherwise
	  * state starts at 0 and is raised only when RuiyouPre holds a download id under the URL key;
	  * -1 is the missing-value default.
	  */
	 private void setDownloadState() {

		 if(son!=null){
		    if(checkApplication(son.getDownloadpackname())){
		    	state = 3;
		    	textView_loaded.setText(getResources().getString(R.string.theme_open));
		    }else{
			    	state = 0;
			    	String Url = son.getDownloadUrl();
			    	if(!TextUtils.isEmpty(Url)){
					long downloadid = RuiyouPre.getInstance(this).getLong(Url, -1);
					if (downloadid != -1) {
						state = 1;
						textView_loaded.setText(getResources().getString(R.string.theme_loadings));
							// Downloaded (state 2) needs both a stored value of 1 under the full
							// local file path and that file existing on disk.
							if (RuiyouPre.getInstance(this).getLong(Environment.getExternalStoragePublicDirectory("Download")
									+ "/" + Url.substring(Url.lastIndexOf("/") + 1), 0) == 1
									&& new File(Environment
											.getExternalStoragePublicDirectory("Download")
											+ "/"
											+ Url.substring(Url
													.lastIndexOf("/") + 1))
											.exists()) {
								LogUtil.i("galtatoSDK init 下载完... ");
								state = 2;
								textView_loaded.setText(getResources().getString(R.string.theme_settheme));
							} else {
								LogUtil.i("galtatoSDK init  下载暂停");
								// Rereads the id stored under the URL to query the system
								// DownloadManager for its current status.
								downloadid = RuiyouPre
										.getInstance(this).getLong(Url, 0);
								DownloadManager mdownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
								Query query = new Query().setFilterById(downloadid);
								Cursor mCursor = mdownloadManager.query(query);
								// Failed or paused downloads are removed and restarted, successful
								// ones give state 2, and pending or running ones keep state 1.
								if (mCursor != null && mCursor.moveToFirst()) {
									int status = mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
									switch (status) {
									case DownloadManager.STATUS_FAILED:
									case DownloadManager.STATUS_PAUSED:
										LogUtil.i("galtatoSDK init 重新下载... "+mdownloadManager.remove(downloadid));
										redownloadLauncher();
										break;
									case DownloadManager.STATUS_SUCCESSFUL:
										state = 2;
										textView_loaded.setText(getResources().getString(R.string.theme_settheme));
										break;
									default:
										LogUtil.i("galtatoSDK init 下载中... ");
										break;
									}
								} else {
									// No DownloadManager row for the stored id resets the button
									// to the plain download state.
									state = 0;
									textView_loaded.setText(getResources().getString(R.string.theme_load));
								}
							}

					}
			 }
			 }
			
		 }
	 }
	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Before init() finishes son is null and this does nothing; init() calls
	        // setDownloadState() itself once the details arrive.
	        setDownloadState();
	    }
	

	
	/**
	 * The request posts "id=<id>" and a non-empty reply is parsed as one JSON object. A
	 * JSONException is only printed, and the UI step still runs, filling the views only when son
	 * is non-null.
	 */
	private void init(){
		list = new ArrayList<themedetailson>();
		prepicture = new String[3];
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String content = "id="+id;
					String mString = HttpConnectWrapper.sendPostOne("http://203.0.113.10/launcherserver/service/launcher/theme!getThemeDetailById", content);
					
					LogUtil.i("sssssssssssmStringtheme:"+mString);					
					if(!TextUtils.isEmpty(mString)){					
						JSONObject jb =  new JSONObject(mString);
						son = new themedetailson();
						son.setName(jb.getString("name"));
						son.setNumber(jb.getString("downloadCount"));
						son.setDescription(jb.getString("description"));
						son.setDownloadUrl(jb.getString("downloadUrl"));	
						son.setTitleicon(jb.getString("iconUrl"));
						son.setDownloadpackname(jb.getString("pkgname"));
						JSONArray jr = jb.getJSONArray("previewLinks");
						// Exactly the first three entries of previewLinks are read, matching the
						// three-slot prepicture array.
						for(int i=0; i<3; i++){
							prepicture[i] = (String) jr.get(i);
						}
						list.add(son);
					}
																	         	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// View updates must run on the UI thread, so the rest of the work is posted there
				// after parsing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(son != null){
							setDownloadState();
							textView_title.setText(son.getName());
							textView_loadednumber.setText(son.getNumber()+getResources().getString(R.string.theme_loadingnum));
							textView_introduces.setText(son.getDescription());
							
							AdAsyncImageLoader mAsync = AdAsyncImageLoader.getImgInstance(getApplicationContext());
							final String url = son.getTitleicon();
							// A non-null drawable returned here is applied at once, and the
							// callback applies any drawable delivered later.
							Drawable cacheDrawable = mAsync.loadDrawable(url,
									new ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String imageUrl) {
											if (imageDrawable != null) {
												if (imageView_icon != null) {
													imageView_icon
															.setImageDrawable(imageDrawable);
												}
											}
										}
									});
							if (cacheDrawable != null) {
								imageView_icon.setImageDrawable(cacheDrawable);
							}
							
							ArrayList<View> thumbnailViews = new ArrayList<View>();
							for(int i = 0; i < prepicture.length; i++){
								final ImageView imageView = new ImageView(ThemepreActivity.this);
								final String previewUrl = prepicture[i];
								Drawable previewDrawable = mAsync.loadDrawable(previewUrl,
										new ImageCallback() {
											@Override
											public void imageLoaded(
													Drawable imageDrawable,
													String imageUrl) {
												if (imageDrawable != null) {
													if (imageView != null) {
														imageView.setImageDrawable(imageDrawable);
													}
												}
											}
										});
								if (previewDrawable != null) {
									imageView.setImageDrawable(previewDrawable);
								}
								thumbnailViews.add(imageView);
								
								ImageView imageView_dot = new ImageView(ThemepreActivity.this);
								imageView_dot.setImageDrawable(getResources().getDrawable(
										R.drawable.pageindicator_selector));
								// Each dot is 20 by 20 pixels with a 10-pixel left margin and
								// starts disabled; its enabled flag marks the current page.
								LayoutParams dotParams = new LayoutParams(20, 20);
								dotParams.leftMargin = 10;
								imageView_dot.setLayoutParams(dotParams);
								imageView_dot.setEnabled(false);
								
								mPageIndicator.addView(imageView_dot);
								
							}
							
							mAdapter = new ViewPagerAdapter(thumbnailViews);
							mViewPager.setAdapter(mAdapter);
							mViewPager.setCurrentItem(0);
							// Enables the first dot to match item 0, keeping the invariant that
							// mPrePosition's dot is the only enabled one.
							mPageIndicator.getChildAt(0).setEnabled(true);
							
						}
					}
				
				});		
			}
		}).start();
	}
	
	/**
	 * check app is installed
	 */
	public boolean checkApplication(String packageName) {
		// Null or empty names count as not installed.
		if (packageName == null || "".equals(packageName))
			return false;
		boolean mIsInstalled = false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept; any
			// name the PackageManager cannot find throws NameNotFoundException, giving false.
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			mIsInstalled = true;
		} catch (NameNotFoundException e) {
			mIsInstalled = false;
		}
		return mIsInstalled;
	}
	 	 
}
