/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** The calls of the engine: global set-up, one handle per scanner, properties and the scan commands. */
public interface IVseEx extends IVse {
	VseResult vseGlobalInit(String cloudAccessKey);

	VseResult vseGlobalRelease();

	VseHandle vseInit(VseEngineId engineId, VseInitMode initMode, String datLocation, IVseEvents events, Object context) throws VSEException;

	VseResult vseRelease(VseHandle handle) throws VSEException;

	VseResult vseExec(VseHandle handle, VseExecProcessType type, Object... args) throws VSEException;

	Object vseGet(VseHandle handle, VsePropId id) throws VSEException;

	Object vseGet(VseHandle handle, VsePropId id, int index) throws VSEException;

	VseResult vseSet(VseHandle handle, VsePropId id, Object value) throws VSEException;
}
