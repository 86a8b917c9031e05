/* Stand-in for the native scanning engine binding com.mivelor.av.jvse (not served by any registry); see CVse. */
package com.mivelor.av.jvse;

/** An event id: 2 object scanned, 16 detection, 128 virus-list entry (the ids are also the bits of the event mask). */
public final class VseEvIdType {
	private final int id;

	VseEvIdType(int id) {
		this.id = id;
	}

	public boolean equals(int id) {
		return this.id == id;
	}
}
