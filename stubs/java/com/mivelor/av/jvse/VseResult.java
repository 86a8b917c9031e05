/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** Result codes: 0 is success, failures are below 0. */
public enum VseResult {
	vseResultOk(0), vseResultFail(-1), vseResultInitFailed(-2), vseResultNoInit(-3), vseResultNotImplemented(-4), vseResultOutOfScope(-5);

	private final int value;

	VseResult(int value) {
		this.value = value;
	}

	public int valueOf() {
		return value;
	}

	public boolean isFailed() {
		return value < 0;
	}
}
