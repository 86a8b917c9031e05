package com.mivelor.scanenginetester;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The URL-filter service that ScanService starts and stops.
 */
public class MivelorUrlfService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
