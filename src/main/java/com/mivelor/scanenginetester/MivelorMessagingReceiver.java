package com.mivelor.scanenginetester;

import com.mivelor.av.MPMessagingReceiver;

/**
 * Scans incoming SMS and MMS; a malicious message is reported and its broadcast aborted.
 */
public class MivelorMessagingReceiver extends MPMessagingReceiver<MivelorScanner, MivelorMalwareDetectedReceiver> {
}
