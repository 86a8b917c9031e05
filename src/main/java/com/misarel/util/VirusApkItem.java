/*
 * Plain record of a flagged app: apk name, package name and detection details.
 */
package com.misarel.util;

public class VirusApkItem {
	public String apkName;
	public String pkgName;
	public String details;
}
