package com.mivelor.scanenginetester;

import com.mivelor.av.UpdaterImpl;
import com.mivelor.av.UpdaterIntentServiceBase;

/**
 * The definitions update service that ScanService starts.
 */
public class MivelorUpdateService extends UpdaterIntentServiceBase<UpdaterImpl, MivelorScanner> {
	public MivelorUpdateService() {
		super("MivelorUpdateService");
	}
}
