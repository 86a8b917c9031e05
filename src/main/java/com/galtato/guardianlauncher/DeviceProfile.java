package com.galtato.guardianlauncher;

import android.content.res.Resources;

/**
 * The desktop grid and icon sizes. Size_setting changes columns, rows and text size in place.
 */
public class DeviceProfile {
	public float numColumns = 4;
	public float numRows = 5;
	/** label text size in dp */
	public float iconTextSize = 12;
	public int iconSizePx;
	public int folderIconSizePx;
	public int folderBackgroundOffset;

	DeviceProfile() {
		iconSizePx = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
		folderIconSizePx = iconSizePx;
	}
}
