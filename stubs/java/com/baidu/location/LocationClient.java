/*
 * Stand-in for the Baidu location SDK (a device service, not rebuilt): the device's location is
 * the city that the system property "baidu.location.city" gives. start() reports it once, on the
 * main thread, to the registered listeners; with no city set it reports TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
	}

	public void stop() {
		started = false;
	}

	private void report() {
		if (!started) {
			return;
		}
		String city = System.getProperty("baidu.location.city");
		BDLocation location;
		if (city == null || city.isEmpty()) {
			location = new BDLocation(BDLocation.TypeServerError, null);
		} else {
			location = new BDLocation(BDLocation.TypeNetWorkLocation, option.needAddress ? city : null);
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
