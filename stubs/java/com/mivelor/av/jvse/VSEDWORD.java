/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** An unsigned 32-bit engine value (event masks, bit fields, versions). */
public final class VSEDWORD {
	public static final VSEDWORD INTERRUPT_SCAN = new VSEDWORD(1);

	private final int value;

	private VSEDWORD(int value) {
		this.value = value;
	}

	public static VSEDWORD intValue(int value) {
		return new VSEDWORD(value);
	}

	public int intValue() {
		return value;
	}
}
