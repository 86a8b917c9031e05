/*
 * A pull-up control panel for the launcher with system toggles (airplane mode, Wi-Fi, mobile data,
 * ringer, Bluetooth), shortcuts to the flashlight, clock, calculator and camera, a brightness bar,
 * and two horizontal rows of recent and running apps. onFinishInflate binds every child view and
 * listener. setLauncher must then supply the Launcher and its PackageManager before any touch,
 * click or loaddata call, because all of them reach the system through it. loaddata refills both
 * app lists, clears the per-position item view caches the two inner adapters read, and sets each
 * toggle's alpha from live system state: 1 means on, 0.4 means off. Dragging the handle moves the
 * panel, and hiding it is left to the Launcher's showIOSUpView.
 */
package com.galtato.guardianlauncher;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.RuiyouPre;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the root and every tile share one dispatcher, onClick, which
 * routes by view id.
 */
public class IOSUpView extends LinearLayout implements OnClickListener {

	private LinearLayout iosview_all;
	private LinearLayout iosview_slide_btn;
	/**
	 * Resting Y of the panel. It is 0 until the first clamp or release, and app_top + 1 after
	 * that; drags can't take the panel above it.
	 */
	private float iosview_Y;
	private LinearLayout iosview_menu_bg_top;
	/**
	 * Static, so these views can be reached without an instance; inflating a second panel replaces
	 * them with that panel's views.
	 */
	public static LinearLayout iosview_menu_bg_bottom;
	public static LinearLayout up_view_blank;
	private TextView tv_no_recent;
	/**
	 * True when the last drag step went downward, meaning the panel is hidden on release. It
	 * starts true and carries over between gestures.
	 */
	boolean iosview_is_close = true;
	private NavigationHorizontalScrollView layout_recent,layout_running;
	private PackageManager mPackageManager;
	private List<RecentTaskInfo> recents;
	private RecentAdapter recentAdapter;
	private List<String> runnings;
	private RunningAdapter runningAdapter;
	/**
	 * Item layout shared by both adapters, built in loaddata. Adapter views therefore need
	 * loaddata to have run first.
	 */
	private LayoutParams params;

	public IOSUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IOSUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IOSUpView(Context context) {
		super(context);
	}


	private Launcher mLauncher;
	protected Map<Integer,Object> running_item_cache= new HashMap<Integer, Object>(); 
	protected Map<Integer,Object> recent_item_cache = new HashMap<Integer, Object>(); 
	private RuiyouPre ruiyouPre = RuiyouPre.getInstance(mLauncher);
	private TextView switch_flymode;
	private TextView switch_wifi;
	private TextView switch_gprs;
	private TextView switch_sound;
	private TextView switch_bluetooth;
	private LinearLayout switch_flymode_layout,switch_wifi_layout,switch_gprs_layout,
				switch_sound_layout,switch_bluetooth_layout,system_flashlight_layout,
				system_clock_layout,system_calculate_layout,system_camera_layout;
	private SeekBar light_seekbar;

	/**
	 * Must run before loaddata or any click, since mPackageManager and mLauncher are read there
	 * without null checks.
	 */
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
		mPackageManager = launcher.getPackageManager();
	}

	@Override
	protected void onFinishInflate() {
		// The parent layout params stretch the panel over its parent and anchor it to the bottom;
		// steupView can look up children because inflation is complete here.
		super.onFinishInflate();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
        params.gravity = Gravity.BOTTOM;  
        setLayoutParams(params);  
		steupView();
	}

	private void steupView() {
		// With a listener the root becomes clickable, so taps on the panel background are consumed
		// instead of reaching views below; its id hits no case in onSwitchClick.
		setOnClickListener(this);
		iosview_all = (LinearLayout)findViewById(R.id.iosview_all);
		iosview_menu_bg_bottom = (LinearLayout) findViewById(R.id.iosview_menu_bg_bottom);
		iosview_menu_bg_bottom.setBackgroundColor(getResources().getColor(R.color.half_black_99));
		iosview_menu_bg_top = (LinearLayout) findViewById(R.id.iosview_menu_bg_top);
		iosview_menu_bg_top.setBackgroundColor(getResources().getColor(R.color.half_black_77));
		tv_no_recent = (TextView)findViewById(R.id.tv_no_recent);
		iosview_slide_btn = (LinearLayout) findViewById(R.id.iosview_slide_btn);
		// Drag handler for the handle. It returns true for every event, so the whole gesture stays
		// with this listener.
		iosview_slide_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// screen Y: the handle moves with the panel, so its own Y would take in each move
					startY = event.getRawY();
					menu_isscrolling = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (menu_isscrolling) {
						float move = event.getRawY() - startY;
						// Steps of 1 px or less are ignored. Larger ones move the panel by the
						// step plus one more pixel in the same direction, e.g. a 5 px downward
						// step moves it 6 px.
						if (move > 1) {
							iosview_all.setY(iosview_all.getY() + move + 1);
							startY = event.getRawY();
							iosview_is_close = true;
							// The panel can't rise above the resting Y. When it reaches that line,
							// it is pinned at app_top + 1.
							if (iosview_all.getY() <= iosview_Y) {
								iosview_Y = mLauncher.app_top +1;
								iosview_all.setY(iosview_Y);
							}
						} else if (move < -1) {
							iosview_all.setY(iosview_all.getY() + move - 1);
							startY = event.getRawY();
							iosview_is_close = false;
							if (iosview_all.getY() <= iosview_Y ) {
								iosview_Y = mLauncher.app_top + 1;  
								iosview_all.setY(iosview_Y);
							}
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					// A last step downward hides the panel. In every case it snaps back to app_top
					// + 1, ready for the next opening.
					if (iosview_is_close) {
						mLauncher.showIOSUpView(View.INVISIBLE);
					}
					iosview_Y = mLauncher.app_top + 1;
					iosview_all.setY(iosview_Y);
					menu_isscrolling = false;
					break;
				}
				return true;
			}
		});
		iosview_slide_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		up_view_blank = (LinearLayout) findViewById(R.id.up_view_blank);
		// Any touch on the empty area hides the panel; returning false leaves the event
		// unconsumed.
		up_view_blank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLauncher.showIOSUpView(View.INVISIBLE);
				return false;
			}
		});
		layout_recent = (NavigationHorizontalScrollView) findViewById(R.id.layout_recent);
		layout_running =(NavigationHorizontalScrollView)findViewById(R.id.layout_running);
		switch_flymode =(TextView) findViewById(R.id.switch_flymode);
		switch_wifi = (TextView) findViewById(R.id.switch_wifi);
		switch_gprs = (TextView) findViewById(R.id.switch_gprs);
		switch_sound = (TextView) findViewById(R.id.switch_sound);
		switch_bluetooth = (TextView) findViewById(R.id.switch_bluetooth_switch);
		switch_flymode_layout = (LinearLayout) findViewById(R.id.switch_flymode_layout);
		switch_flymode_layout.setOnClickListener(this);
		switch_wifi_layout = (LinearLayout) findViewById(R.id.switch_wifi_layout);
		switch_wifi_layout.setOnClickListener(this);
		switch_gprs_layout = (LinearLayout) findViewById(R.id.switch_gprs_layout);
		switch_gprs_layout.setOnClickListener(this);
		switch_sound_layout = (LinearLayout) findViewById(R.id.switch_sound_layout);
		switch_sound_layout.setOnClickListener(this);
		switch_bluetooth_layout = (LinearLayout) findViewById(R.id.switch_bluetooth_layout);
		switch_bluetooth_layout.setOnClickListener(this);
		system_flashlight_layout = (LinearLayout) findViewById(R.id.system_flashlight_layout);
		system_flashlight_layout.setOnClickListener(this);
		system_clock_layout = (LinearLayout) findViewById(R.id.system_clock_layout);
		system_clock_layout.setOnClickListener(this);
		system_calculate_layout = (LinearLayout) findViewById(R.id.system_calculate_layout);
		system_calculate_layout.setOnClickListener(this);
		system_camera_layout = (LinearLayout) findViewById(R.id.system_camera_layout);
		system_camera_layout.setOnClickListener(this);
		light_seekbar = (SeekBar) findViewById(R.id.light_seekbar);
		light_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps the 0..100 bar to the 0..255 system range with integer division, e.g. 50
				// becomes 50*255/100 = 127. Only the user's moves are saved: loaddata's truncated
				// setProgress would lower the brightness on every opening.
				if (fromUser) {
					saveScreenBrightness(seekBar.getProgress()*255/100);
				}
			}
		});
		// Both lists start empty. The running adapter is bound once here, while loaddata replaces
		// the recent adapter on every refresh.
		recents = new ArrayList<RecentTaskInfo>();
		recentAdapter = new RecentAdapter();
		layout_recent.setAdapter(recentAdapter);
		runnings = new ArrayList<String>();
		runningAdapter =new RunningAdapter();
		layout_running.setAdapter(runningAdapter);
	}

	private boolean isSupport = false;

	@Override
	public void onClick(View view) {
		// A switch the platform refuses (SecurityException) leaves the home screen running.
		try {
			onSwitchClick(view);
		} catch (SecurityException e) {
			Toast.makeText(mLauncher, "请您允许此项权限哟~~~", 100).show();
		}
	}

	private void onSwitchClick(View view) {
		// Reset on each click, because the clock, calculator, camera and flashlight paths set it
		// to report whether something was launched.
		isSupport = false;
		switch (view.getId()) {
		// Airplane mode isn't toggled here; the system settings screen is opened for the user.
		case R.id.switch_flymode_layout:
			Intent intent = null;
			if (android.os.Build.VERSION.SDK_INT > 10) {
				intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			}else{
				intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			}
			mLauncher.startActivity(intent);
			break;
		case R.id.switch_wifi_layout:
			// The toggle reads whether Wi-Fi is the active connected network, not whether the
			// radio is on. So Wi-Fi that is enabled but not connected gets enabled again.
			if (getNetWorkType(0)==1) {
				setWIFI(false);
			}else {
				setWIFI(true);
			}
			break;
		// Mobile data also opens the wireless settings screen rather than switching it directly.
		case R.id.switch_gprs_layout:
			Intent in = null;
			if (android.os.Build.VERSION.SDK_INT > 10) {
				in = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			}else{
				in = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			}
			mLauncher.startActivity(in);
			break;
		case R.id.switch_sound_layout:
			// Vibrate mode doesn't count as silent, so from vibrate a tap goes to silent.
			if (isSilentMode()) {
				setSilentMode(false);
			}else{
				setSilentMode(true);
			}
			break;
		case R.id.switch_bluetooth_layout:
			if(isBluetoothSupported()){
				if(isBluetoothEnabled()){
					// The alpha changes only when the adapter accepts the request; a refused
					// enable or disable leaves the icon as it was.
					if(switchBluetooth(false)){
						switch_bluetooth.setAlpha(0.4f);
					}
				}else{
					if(switchBluetooth(true)){
						switch_bluetooth.setAlpha(1);
					}
				}
			}else{
				Toast.makeText(mLauncher, "手机不支持蓝牙哟~~~", 100).show();
			}
			break;
		case R.id.system_flashlight_layout:
			// Any camera failure, including a failed open, ends in a toast rather than a crash.
			try {
				setFlashLight();
			} catch (Exception e) {
				Toast.makeText(mLauncher, "请您允许打开摄像头权限哟~~~", 100).show();
			}
			break;
		case R.id.system_clock_layout:
			// The first app whose lowercase package name contains one of the clock substrings is
			// launched. Its activity class name is saved under the key "Clock", and break leaves
			// only the for loop.
			List<AppInfo> appss = mLauncher.getModel().mBgAllAppsList.data;
			for (AppInfo appInfo : appss) {
				String packnamecal = appInfo.intent.getComponent().getPackageName().toLowerCase();
				if (packnamecal.contains("deskclock") || packnamecal.contains("alarmclock")||
						packnamecal.contains("android.icytime") || packnamecal.contains("sonyericsson.organizer")||
						packnamecal.contains("lge.clock")) {
					mLauncher.startActivity(appInfo.intent);
					isSupport = true;
					ruiyouPre.saveString("Clock", appInfo.componentName.getClassName());
					break;
				}else if (appInfo.intent.getComponent().getPackageName().toLowerCase().contains("worldclock")) {
					mLauncher.startActivity(appInfo.intent);
					isSupport = true;
					ruiyouPre.saveString("Clock", appInfo.componentName.getClassName());
					break;
				}
			}
			if(!isSupport){
				Toast.makeText(mLauncher, "正在努力适配各种机型~~~", 100).show();
			}
			break;
		case R.id.system_calculate_layout:
			// The calculator match tests the lowercase package name and also the lowercase class
			// name for "calculator". The first match wins.
			List<AppInfo> apps = mLauncher.getModel().mBgAllAppsList.data;
			if (apps != null) {
				for (AppInfo appInfo : apps) {
					String packnamecal = appInfo.intent.getComponent().getPackageName().toLowerCase();
					if (packnamecal.contains("calculator") || packnamecal.contains("calc")||packnamecal.contains("mathworkout")
							||packnamecal.contains("RealCalc")||appInfo.intent.getComponent().getClassName().toLowerCase().contains("calculator")) {
						mLauncher.startActivity(appInfo.intent);
						isSupport = true;
						break;
					}
				}
			}
			if(isSupport == false)
				Toast.makeText(mLauncher, "正在努力适配各种机型~~~", 100).show();
			break;
		case R.id.system_camera_layout:
			// Only activities that can handle an image-capture request are candidates. The chosen
			// one is then launched by explicit component, without the capture action.
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> list = mPackageManager.queryIntentActivities(captureIntent, 0);
			
			// keywords are tried in order of preference
			String[] keyword = {"com.android.camera","camera","gallery"};
			for (String key : keyword) {
              for (ResolveInfo info : list) {
                  // Apps without FLAG_SYSTEM are skipped, so only pre-installed camera apps are
                  // launched.
                  if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                      continue;
                  }
                  if (info.activityInfo.packageName.toLowerCase().contains(key)) {
                	  isSupport = true;
                      ComponentName cn=new ComponentName(info.activityInfo.packageName,info.activityInfo.name);    
                      Intent launchIntent = new Intent();
                      launchIntent.setComponent(cn);
                      mLauncher.startActivity(launchIntent);
                      break;
                  }
              }
              // The inner break only leaves the app loop; this check stops later keywords from
              // launching a second app.
              if (isSupport) {
                  break;
              }
			}
			if(isSupport == false)
				Toast.makeText(mLauncher, "正在努力适配各种机型~~~", 100).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Entries have the form "package/activity", and both parts are compared case-insensitively.
	 * For example, "Com.A/Main" matches package "com.a" with activity "main". It returns false for
	 * an empty array.
	 */
	private boolean isContain(String[] packagenames,String packagename,String activityname) {
		boolean flag=false;
		for (String packAgeName : packagenames) {
			if (getSplit(0,packAgeName).toLowerCase().equals(packagename.toLowerCase()) && getSplit(1,packAgeName).toLowerCase().equals(activityname.toLowerCase())) {
				flag = true;
				break;
			}else {
				flag=false;
			}
		}
		return flag;
	}
	/**
	 * Returns part i of value split on "/", or "" when there is no such part. For example,
	 * getSplit(1, "com.a") gives "".
	 */
	private String getSplit(int i,String value){
		if(i<value.split("/").length){
			return value.split("/")[i];
		}
		return "";
	}
	/**
	 * Refreshes the panel before it is shown. It rebuilds the running and recent lists, resets the
	 * item caches, and reads the toggle and brightness state.
	 */
	public void loaddata() {
		// Each item is a quarter of Launcher.WIDTH wide, so four fit across. For example, a width
		// of 1080 gives 270 px.
		params = new LayoutParams((int) (Launcher.WIDTH / 4f), LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		ActivityManager am = (ActivityManager) mLauncher.getSystemService(Context.ACTIVITY_SERVICE);
		runnings.clear();
		// At most 10 running tasks are read. A package that can't be looked up is logged and
		// skipped.
		for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(10)) {

			String pn = info.baseActivity.getPackageName();

			try {
				PackageInfo mPackageInfo = mPackageManager.getPackageInfo(pn, 0);
				// Keeps a package once, and only if it is a user-installed app or an updated
				// system app. Untouched pre-installed apps are left out.
				if(!runnings.contains(pn)&&((mPackageInfo.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0||(mPackageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0)) 
				runnings.add(pn);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// the views kept by position show the previous lists' apps
		running_item_cache.clear();
		recent_item_cache.clear();
		runningAdapter.notifyDataSetChanged();

		recents.clear();
		List<RecentTaskInfo> recentTaskInfo = am.getRecentTasks(10, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		recents.addAll(recentTaskInfo);
		// A recent task whose resolved package is already in the running list is dropped, so the
		// two rows don't show the same app. The entries are removed from recents while
		// recentTaskInfo is iterated, so the loop itself is unaffected.
		for (RecentTaskInfo rti : recentTaskInfo) {
			ResolveInfo ri = mPackageManager.resolveActivity(rti.baseIntent,0);
			for (int j = 0; j < runnings.size(); j++) {
				if (ri != null) {
					String pn = ri.activityInfo.applicationInfo.packageName.toString();
					if (pn.equals(runnings.get(j).toString())) {
						recents.remove(rti);
						break;
					}
				} else {
					recents.remove(rti);
				}
			}
		}
		// A fresh adapter makes the row rebuild all of its views from the new recents list.
		recentAdapter = new RecentAdapter();
		layout_recent.setAdapter(recentAdapter);
		recentAdapter.notifyDataSetChanged();
		if(recents.size()==0){
			tv_no_recent.setVisibility(View.VISIBLE);
		}else{
			tv_no_recent.setVisibility(View.GONE);
		}

		// Every toggle is first shown as on, then only the ones found off are dimmed to 0.4.
		switch_gprs.setAlpha(1);
		switch_wifi.setAlpha(1);
		switch_flymode.setAlpha(1);
		switch_sound.setAlpha(1);
		switch_bluetooth.setAlpha(1);
		int netType_wifi = getNetWorkType(0);
		int netType_mobile =getNetWorkType(1);
		if (netType_wifi==0) {
			switch_wifi.setAlpha(0.4f);
		}
		if (netType_mobile==0) {
			switch_gprs.setAlpha(0.4f);
		}
		if(getAirplaneMode()){
			switch_flymode.setAlpha(0.4f);
		}
		if (isSilentMode()) {
			switch_sound.setAlpha(0.4f);
		}
		// The single | evaluates both calls, giving the same result as ||. The icon is dimmed when
		// there is no adapter or when it is disabled.
		if(!isBluetoothSupported()|!isBluetoothEnabled()){
			switch_bluetooth.setAlpha(0.4f);
		}
		// Converts the 0..255 system value to the 0..100 bar, truncated by the int cast. For
		// example, 200 gives 78.43, which becomes 78.
		float rate = (float)getScreenBrightness()*100/255;
		light_seekbar.setProgress((int) rate);
	}

    private boolean isBluetoothSupported() {  
        return BluetoothAdapter.getDefaultAdapter() != null;  
    }  
      
    private boolean isBluetoothEnabled() {  
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
        if (bluetoothAdapter != null)  
            return bluetoothAdapter.isEnabled();  
        else  
            return false;  
    }  
      
    /**
     * Returns false when there is no adapter. Otherwise it returns what enable or disable reports
     * about accepting the request.
     */
    private boolean switchBluetooth(boolean istrunon) {  
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
        boolean success = false;  
        if (bluetoothAdapter != null) {  
            success = istrunon ? bluetoothAdapter.enable() : bluetoothAdapter.disable();  
        }  
        return success;  
    }  
	
	/**
	 * Only RINGER_MODE_SILENT counts; normal and vibrate both return false.
	 */
	private boolean isSilentMode() {  
		AudioManager audioManager = (AudioManager) mLauncher.getSystemService(Context.AUDIO_SERVICE);  
		int mode = audioManager.getRingerMode();  
		return mode == AudioManager.RINGER_MODE_SILENT ? true : false;  
	}  
	
	/**
	 * Updates the icon together with the mode, so the tile reflects the tap without waiting for
	 * loaddata.
	 */
	private void setSilentMode(boolean islient) {  
		AudioManager audioManager = (AudioManager) mLauncher.getSystemService(Context.AUDIO_SERVICE);  
		if (islient) {
			switch_sound.setAlpha(0.4f);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);  
		}else{
			switch_sound.setAlpha(1);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);  
		}
	}  
	
	/**
	 * Returns 1 when the active connected network has the requested type (0 for Wi-Fi, 1 for
	 * mobile), and 0 otherwise. That includes no connection and any other argument. Since there is
	 * a single active network, at most one of the two calls returns 1.
	 */
	private int getNetWorkType(int niNetworkType){
		int flag = 0;
		int wifi_flag = 0;
		int mobile_flag = 0;
		ConnectivityManager connMgr = (ConnectivityManager) mLauncher.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			// 判断是否是wifi
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifi_flag = 1;
			}
			// 判断是否是移动网络
			if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				mobile_flag = 1;
			}
		}
		switch (niNetworkType) {
		case 0:// wifi
			flag = wifi_flag;
			break;
		case 1:// 移动网络
			flag = mobile_flag;
			break;
		default:
			break;
		}
		return flag;
	}
	
	/**
	 * The icon follows the requested state, not the result of setWifiEnabled.
	 */
	private void setWIFI(boolean b){
		WifiManager wifi = (WifiManager) mLauncher.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(b);
		if (b) {
			switch_wifi.setAlpha(1);
		}else{
			switch_wifi.setAlpha(0.4f);
		}
	}
	
	/**
	 * Any reflective failure is printed and leaves the icon unchanged, because the alpha is set
	 * only after invokeMethod returns.
	 */
	private void setMobileNetEnable(boolean enable){
		try {
			invokeMethod(enable);
			if (enable) {
				switch_gprs.setAlpha(1);
			}else{
				switch_gprs.setAlpha(0.4f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 询问ConnectivityManager系统的隐藏ServiceManager, 从而进一步控制手机的GPRS模块 
	 */  
	@SuppressWarnings("rawtypes")  
	private boolean invokeMethod(boolean ifEnable) throws Exception {
	    //取得ConnectivityManager类.  
	    ConnectivityManager conMgr = (ConnectivityManager) mLauncher.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // Get the value of the "mService" field.  
	    Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");  
	    // The field is not public, so access must be forced before it can be read.
	    iConMgrField.setAccessible(true);  
	    // Get the IConnectivityManager object.  
	    Object iConMgr = iConMgrField.get(conMgr);  
	    // Get the Class of the IConnectivityManager.  
	    Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());  
	    // Get the internal setMobileDataEnabled Method.  
	    Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);  
	    // Forcing access lets the declared but non-public method be called.
	    setMobileDataEnabledMethod.setAccessible(true);  
	    return (Boolean) setMobileDataEnabledMethod.invoke(iConMgr, ifEnable);   //invoke函数调用method方法，被调用对象是iConMgr ，复制是ifEnable。  
	}  
	
	
	/**
	 * Writes the setting, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new value under
	 * "state" so listeners can reload.
	 */
	private void setAirplaneModeOn(boolean enabling) {  
	      Settings.System.putInt(mLauncher.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);  
	      // Post an intent to reload  
	      Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);  
	      intent.putExtra("state", enabling);  
	      mLauncher.sendBroadcast(intent);  
	}  
      
	 /** 
     * 判断是否开启了飞行模式 
     */  
    private boolean getAirplaneMode() {  
    	// A missing setting reads as 0, meaning airplane mode is off.
    	int isAirplaneMode = Settings.System.getInt(mLauncher.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0);
    	return isAirplaneMode == 1;
    }
    
	/**
	 * Camera held open while the torch is on; it is null whenever the torch is off.
	 */
	private Camera m_Camera = null;
    /**
     * Toggles the torch on the first feature entry named as camera flash. Turning it on opens the
     * camera and starts preview with torch mode. Turning it off stops preview, releases the camera
     * and clears m_Camera.
     */
    private void setFlashLight(){
    	 
        PackageManager pm = mLauncher.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        for(FeatureInfo info : features) {
            if(PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {   
                //判断是否有闪光灯功能
 
	                if(m_Camera==null)
	                	m_Camera = Camera.open();;
	                Parameters parameters = m_Camera.getParameters();
	                // A null flash mode throws NullPointerException here, and the catch in
	                // onSwitchClick turns that into a toast.
	                if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)){
	                    parameters.setFlashMode("torch");
	                    m_Camera.setParameters(parameters);
	                    m_Camera.startPreview();
	                }else{
	                    if(m_Camera!=null){
	                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	                        m_Camera.stopPreview();
	                        m_Camera.release();
	                        m_Camera = null;
	                    }
	                }
				// Without a flash feature this stays false and a toast is shown instead.
				isSupport = true;
            }
        }
		if(isSupport == false)
			Toast.makeText(mLauncher, "正在努力适配各种机型~~~", 100).show();
	}
    
    /**
     * 获取当前屏幕亮度
     */
    private int getScreenBrightness() {
		// 255 is kept when the setting can't be read, so the bar then shows full.
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(
					mLauncher.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenBrightness;
	}

	/**
	 * 设置屏幕亮度
	 */
	private void saveScreenBrightness(int brightness) {
		// Any exception is printed and swallowed, so a refused write leaves the brightness
		// unchanged without a message.
		try {
            Settings.System.putInt(mLauncher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    
	/**
	 * Adapter for the recent row. Each view is built from a task's base intent, and views are
	 * cached by position in recent_item_cache, ignoring convertView.
	 */
	class RecentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows at most 10 items; the source list is itself read with a limit of 10.
			return recents.size()<=10?recents.size():10;
		}

		@Override
		public RecentTaskInfo getItem(int position) {
			return recents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A cached view is returned as is. loaddata clears the cache so stale rows aren't
			// reused.
			if(recent_item_cache.containsKey(position)){
				return (View) recent_item_cache.get(position);
			}

			View itemView = LayoutInflater.from(mLauncher).inflate(R.layout.iosupview_item, null);
			itemView.setLayoutParams(params);
			LinearLayout item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
			TextView tv_icon = (TextView) itemView.findViewById(R.id.tv_icon);
			TextView tv_label = (TextView) itemView.findViewById(R.id.tv_label);
			ResolveInfo ri = mPackageManager.resolveActivity(getItem(position).baseIntent, 0);

			// A task whose intent no longer resolves gets an item with no label or icon.
			if (ri != null) {
				tv_label.setText(ri.loadLabel(mPackageManager));
				tv_icon.setBackground(ri.loadIcon(mPackageManager));
			}

			item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The captured position is read at click time, so it relies on recents not
					// having shrunk since the view was built.
					mLauncher.startActivity(recents.get(position).baseIntent);
				}
			});
			// Once the cache holds 7 views the next new one clears it first, so at most 7 are
			// kept. With 6 entries the new view is added, giving 7; the next new view finds 7 > 6
			// and clears.
			if(recent_item_cache.size()>6)
				recent_item_cache.clear();
			recent_item_cache.put(position, itemView);
			return itemView;
		}

	}

	/**
	 * Adapter for the running row, built from package names and cached by position in
	 * running_item_cache.
	 */
	class RunningAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return runnings.size()<=10?runnings.size():10;
		}

		@Override
		public String getItem(int position) {
			return runnings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(running_item_cache.containsKey(position)){
				return (View) running_item_cache.get(position);
			}
			View itemView;
			itemView = LayoutInflater.from(mLauncher).inflate(R.layout.iosupview_item, null);
			itemView.setLayoutParams(params);
			LinearLayout item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
			TextView tv_icon = (TextView) itemView.findViewById(R.id.tv_icon);
			TextView tv_label = (TextView) itemView.findViewById(R.id.tv_label);
			// A package that disappeared since loaddata is logged, and the item stays blank.
			try {
				ApplicationInfo ai = mPackageManager.getApplicationInfo(getItem(position), 0);
				tv_label.setText(ai.loadLabel(mPackageManager));
				tv_icon.setBackground(ai.loadIcon(mPackageManager));

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The app is launched, then forceStopPackage is looked up by reflection and
					// invoked. Reflective errors are printed without stopping the handler.
					mLauncher.startApplicationInfo(getItem(position));
					ActivityManager am = (ActivityManager) mLauncher.getSystemService(Context.ACTIVITY_SERVICE);

					try {
						Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
						forceStopPackage.setAccessible(true);
						forceStopPackage.invoke(am, getItem(position));
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// The entry is removed even if the reflective call failed. Clearing the cache
					// before notifying rebuilds every row, so each captured position matches the
					// shortened list.
					runnings.remove(getItem(position));
					running_item_cache.clear();
					runningAdapter.notifyDataSetChanged();
				}
			});
			if(running_item_cache.size()>6)
			running_item_cache.clear();
			running_item_cache.put(position, itemView);
			return itemView;
		}

	}
	
	/**
	 * Set on ACTION_DOWN on the handle. Moves are ignored until a down event has been seen, and
	 * release clears it again.
	 */
	private boolean menu_isscrolling = false;
	private float startY;
}
