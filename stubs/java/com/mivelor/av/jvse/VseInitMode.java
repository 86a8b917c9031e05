/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

public final class VseInitMode {
	private final int value;

	private VseInitMode(int value) {
		this.value = value;
	}

	public static VseInitMode valueOf(int value) {
		return new VseInitMode(value);
	}
}
