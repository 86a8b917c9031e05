/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/** One scanner's engine state: its definitions, properties, counters and the object last scanned. */
public final class VseHandle {
	final String datLocation;
	final IVseEvents events;
	final Object context;
	final EnumMap<VsePropId, Object> props = new EnumMap<VsePropId, Object>(VsePropId.class);
	final String[] versions = new String[2];
	List<String[]> signatures = new ArrayList<String[]>();
	volatile boolean interrupted;
	boolean released;

	VseHandle(String datLocation, IVseEvents events, Object context) {
		this.datLocation = datLocation;
		this.events = events;
		this.context = context;
	}
}
