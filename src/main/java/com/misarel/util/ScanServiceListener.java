/*
 * Receives ScanService events: current file, each detection, final report, and definitions version
 * after an update.
 */
package com.misarel.util;

import java.util.List;

public interface ScanServiceListener {
	void allScanComplete(List<VirusFileItem> vfi,String report);

	void updateComplete(String fileName);

	void findVirusFile(VirusFileItem vfi);

	void fileIsScanning(String fileName);

	void findVirusApp(VirusApkItem vai);
}
