package com.mivelor.av;

import com.mivelor.av.jvse.IVseEvents;
import com.mivelor.av.jvse.IVseEx;
import com.mivelor.av.jvse.VSEDWORD;
import com.mivelor.av.jvse.VseHandle;
import com.mivelor.av.jvse.VseInitMode;
import com.mivelor.av.jvse.VseResult;
import com.mivelor.av.jvse.VseScanMode;

/**
 * Base of the scanner implementations: the engine instance count shared by all scanners and the
 * hooks the services use to wire a scanner to its events, context and tag.
 */
public abstract class ScannerBase {
	/** Live scanners; the engine is set up globally by the first and released by the last. */
	protected static Integer instanceCounter = 0;

	protected long mTotalPackages;

	/** Set by the service for scanners whose detections are also broadcast. */
	public boolean broadcastsEnabled;

	protected abstract void setEvents(IVseEvents ev);

	protected abstract void setContext(Object context);

	protected abstract long getPackagesCount();

	protected abstract ScannerStatistics getStatistics();

	protected abstract VseInitMode getDefaultInitParameter();

	protected abstract VseScanMode getDefaultScanMode();

	protected abstract VSEDWORD getDefaultSubscribedEvents();

	protected abstract Object getTag();

	protected abstract void setTag(Object tag);

	protected abstract void setFlags(int flags);

	protected abstract boolean isExcludedByFlags(int flags);

	protected abstract VseResult onVirusList(VseHandle hScan, IVseEx vse);
}
