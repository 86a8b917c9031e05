package com.mivelor.scanenginetester;

import com.mivelor.av.ScannerImpl;

/**
 * The scanner the app's scan services create (their first type argument).
 */
public class MivelorScanner extends ScannerImpl {
	public MivelorScanner() {
	}
}
