/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** The engine properties read and written through vseGet/vseSet. */
public enum VsePropId {
	vsePropIdObjectName, vsePropIdObjectArchiveName, vsePropIdObjectType, vsePropIdDetectionType, vsePropIdDetectionName,
	vsePropIdDetectionAccuracy, vsePropIdDetectionComponentType, vsePropIdCountCleaned, vsePropIdCountDeleted,
	vsePropIdCountDetected, vsePropIdCountFailed, vsePropIdCountFailedDelete, vsePropIdCountFailedDisinfect, vsePropIdCountFiles,
	vsePropIdCountPendingDelete, vsePropIdCountProcessed, vsePropIdCountQuarantined, vsePropIdCountQuarantineFailed,
	vsePropIdSdkVer, vsePropIdScanVer, vsePropIdDatNo, vsePropIdExclDir, vsePropIdExclFile, vsePropIdIgnoredDetectTypes,
	vsePropIdScanMode, vsePropIdCallbackEvents, vsePropIdInterruptScan;

	/** One bit per detection type number. */
	public static VSEDWORD convertDetectionTypeToDetectionBitField(VseDetectionType[] types) {
		int bits = 0;
		for (VseDetectionType type : types) {
			bits |= 1 << type.valueOf();
		}
		return VSEDWORD.intValue(bits);
	}
}
