/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** An engine call that failed, with its result code. */
public class VSEException extends Exception {
	private final VseResult result;

	public VSEException(VseResult result) {
		super(result.name());
		this.result = result;
	}

	public VseResult getResult() {
		return result;
	}
}
