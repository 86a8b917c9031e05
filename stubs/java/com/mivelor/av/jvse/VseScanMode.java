/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

public final class VseScanMode {
	private final int value;

	private VseScanMode(int value) {
		this.value = value;
	}

	public static VseScanMode valueOf(int value) {
		return new VseScanMode(value);
	}
}
