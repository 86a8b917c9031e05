/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** Called by the engine on the scanning thread for each subscribed event. */
public interface IVseEvents {
	VseResult onEvent(VseHandle hScan, VseEvIdType evId, Object context);
}
