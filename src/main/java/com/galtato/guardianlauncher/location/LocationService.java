package com.galtato.guardianlauncher.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Finds the current city through the location SDK: each registered listener gets the location
 * once start() has been called.
 */
public class LocationService {
	private LocationClient client;
	private LocationClientOption option;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	/**
	 * Asks for the address too, since the weather needs the city name.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (option == null) {
			option = new LocationClientOption();
			option.setIsNeedAddress(true);
		}
		return option;
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
