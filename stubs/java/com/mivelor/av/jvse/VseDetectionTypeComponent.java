/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

public final class VseDetectionTypeComponent {
	private final int value;

	private VseDetectionTypeComponent(int value) {
		this.value = value;
	}

	public static VseDetectionTypeComponent valueOf(int value) {
		return new VseDetectionTypeComponent(value);
	}
}
