/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** A detection type by number (0 none, 1 virus, 2 adware, 3 application, ... as the definitions give it). */
public final class VseDetectionType {
	private static final VseDetectionType[] TYPES = new VseDetectionType[32];
	public static final VseDetectionType vseDetectionTypeNone = of(0);
	public static final VseDetectionType vseDetectionTypeAdware = of(2);
	public static final VseDetectionType vseDetectionTypeApplication = of(3);

	private final int value;

	private VseDetectionType(int value) {
		this.value = value;
	}

	static synchronized VseDetectionType of(int value) {
		if (TYPES[value] == null) {
			TYPES[value] = new VseDetectionType(value);
		}
		return TYPES[value];
	}

	public int valueOf() {
		return value;
	}
}
