package com.galtato.app.utils;

import android.content.Intent;

/**
 * One launchable app in the lock and hide pickers. onclick holds whether the row is ticked.
 */
public class AppprivateInfos {
	private String name;
	private String packagename;
	private Intent intent;
	private boolean onclick;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public boolean isOnclick() {
		return onclick;
	}

	public void setOnclick(boolean onclick) {
		this.onclick = onclick;
	}
}
