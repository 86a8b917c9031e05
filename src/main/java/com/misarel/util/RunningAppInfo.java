/*
 * Holds one running app's label, icon, package name, process id and process name, each with a
 * plain Set/Get pair and no validation; fields never set stay null, or 0 for the pid.
 */
package com.misarel.util;

import android.graphics.drawable.Drawable;

public class RunningAppInfo {
	private String appLabel;
	private Drawable appIcon;
	private String pkgName;
	private int pid;
	private String processName;

	public void SetAppLabel(String _appLabel) {
		this.appLabel = _appLabel;
	}

	public String GetAppLabel() {
		return this.appLabel;
	}

	public void SetAppIcon(Drawable _appIcon) {
		this.appIcon = _appIcon;
	}

	public Drawable GetAppIcon() {
		return this.appIcon;
	}

	public void SetPkgName(String _pkgName) {
		this.pkgName = _pkgName;
	}

	public String GetPkgName() {
		return this.pkgName;
	}

	public void SetPid(int _pid) {
		this.pid = _pid;
	}

	public int GetPid() {
		return this.pid;
	}

	public void SetProcessName(String _processName) {
		this.processName = _processName;
	}

	public String GetProcessName() {
		return this.processName;
	}
}
