/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

public enum VseDetectionAccuracy {
	vseDetectionAccuracyNone, vseDetectionAccuracyExact
}
