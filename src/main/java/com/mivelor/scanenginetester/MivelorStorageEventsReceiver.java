package com.mivelor.scanenginetester;

import com.mivelor.av.MPStorageEventsReceiver;

/**
 * Scans a mounted volume, or a file the media scanner is asked to scan, with the scan service.
 */
public class MivelorStorageEventsReceiver extends MPStorageEventsReceiver<MivelorActiveMalwareProtectionService> {
}
