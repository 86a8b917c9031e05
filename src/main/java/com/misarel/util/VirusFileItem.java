/*
 * One detection: ScanService fills fileName with the scanned item, detail with the detection name.
 */
package com.misarel.util;

public class VirusFileItem {
	public String detail;
	public String fileName;
}
