/*
 * Receives package-scan progress, single flagged apps and the final flagged list.
 */
package com.misarel.util;

import java.util.List;

public interface ProgressManagerListener {
	void onProgress(int progress);

	void onFinish(List<VirusApkItem> l);

	void findVirusApp(VirusApkItem item);
}
