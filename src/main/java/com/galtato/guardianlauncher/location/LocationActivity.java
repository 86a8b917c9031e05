/*
 * Runs as an unbound Service that turns a city name into a current-weather update for the
 * launcher's clock. onStartCommand either takes the city straight from the "weather_city" extra or
 * starts a LocationService whose callback, mListener, supplies one. Both paths meet in
 * requestWeather, which queries a weather endpoint on a new thread and posts the result to
 * Launcher.handler_clock. Each request ends in two messages: what 4099 carrying a text, then
 * either 4097 with a condition code or 4098 with no payload when the reply cannot be used.
 */
package com.galtato.guardianlauncher.location;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.LogUtil;
import com.galtato.guardianlauncher.R;
import com.galtato.guardianlauncher.widget.getWeather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends Service {
	private LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Receives a fix from the location service; a null fix or a server-error type is passed on as
	 * a null city, so requestWeather still reports failure to the clock.
	 */
	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (null != location
					&& location.getLocType() != BDLocation.TypeServerError) {
				String city = location.getCity();
				requestWeather(city, 1);

			} else {
				requestWeather(null, 1);
			}
		}

	};

	/**
	 * 请求城市天气并把结果发给桌面时钟
	 * 
	 * @param str
	 */
	public void requestWeather(final String str, int idx) {
		// idx 1 means the call came from mListener, so locationService must already have been set
		// by onStartCommand. The service is unregistered and stopped here so later fixes do not
		// trigger more fetches. Every 市 character is removed, and a failed fix becomes an empty
		// city rather than null.
		String city = str;
		if (idx == 1) {

			locationService.unregisterListener(mListener);
			locationService.stop();

			if (str != null) {
				city = str.replace("市", "");
				LogUtil.i("---> 定位城市=" + city);
			} else {
				city = "";
				LogUtil.i("---> 定位城市失败");
			}
		}

		// Copied into a final local so the anonymous Runnable can read it.
		final String city_f = city;
		LogUtil.i("---> city=" + city_f);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String httpUrl = "http://apis.baidu.com/heweather/weather/free";
				String httpArg = null;
				try {
					httpArg = "city=" + URLEncoder.encode(city_f, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String jsonResult = getWeather.request(httpUrl, httpArg);
				JSONObject obj = null;
				try {
					// The reply must hold an array under this exact key, and its first element's
					// "now" object supplies tmp and cond.code; any missing piece throws
					// JSONException into the failure branch.
					JSONArray jsonarr = new JSONObject(jsonResult).getJSONArray("HeWeather data service 3.0");
					obj = (JSONObject) jsonarr.get(0);
					obj = obj.getJSONObject("now");
					
					Message msg = new Message();
					msg.what = 4099;
					// For a tmp of 21 and a city X the text reads "21℃ , X".
					msg.obj = obj.get("tmp").toString() + "℃"+ " , "+city_f;
					Launcher.handler_clock.sendMessage(msg);
					
					Message msg2 = new Message();
					msg2.what = 4097;
					msg2.obj = obj.getJSONObject("cond").get("code").toString();
					Launcher.handler_clock.sendMessage(msg2);
					
					
				} catch (JSONException e) {
					// Both failure branches send the same pair: the load_fail string joined to the
					// city with "=", then a bare 4098.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 4099;
					msg.obj = getResources().getString(R.string.load_fail)+"="+city_f;
					Launcher.handler_clock.sendMessage(msg);
					
					Message msg2 = new Message();
					msg2.what = 4098;
					Launcher.handler_clock.sendMessage(msg2);

				}catch(Exception e){
					
					Message msg = new Message();
					msg.what = 4099;
					msg.obj = getResources().getString(R.string.load_fail)+"="+city_f;
					Launcher.handler_clock.sendMessage(msg);
					
					Message msg2 = new Message();
					msg2.what = 4098;
					Launcher.handler_clock.sendMessage(msg2);
				}

			}
		});
		t.start();

	}

	/*
	 * 获取位置信息
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent or extras nothing is started; every path returns the superclass's
		// default start mode.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// A missing weather_idx reads as 0, so such an intent takes the direct-city path.
		int idx = bundle.getInt("weather_idx");

		if (idx == 0) {
			String city = bundle.getString("weather_city");
			requestWeather(city, idx);
		} else {
			try {
				// 获取城市名
				locationService = new LocationService(
						getApplicationContext());
				locationService.registerListener(mListener);
				locationService.setLocationOption(locationService
						.getDefaultLocationClientOption());
				// From here the weather request waits for mListener; an exception while building
				// or starting the service is swallowed.
				locationService.start();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

}
