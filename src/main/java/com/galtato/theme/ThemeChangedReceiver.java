/*
 * Receives a broadcast carrying a theme package name in the extra theme_packagename, stores it in
 * SharedPreferences, then asks Launcher to refresh the desktop.
 */
package com.galtato.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtato.guardianlauncher.Launcher;

public class ThemeChangedReceiver extends BroadcastReceiver {
	private String LAUNCHER_PACKAGE_NAME="com.galtato.guardianlauncher";
	private String LAUNCHER_PACKAGE_NAME_THEMEM="launcher_package_name_theme";

	@Override
	public void onReceive(Context context, Intent intent) {
		String theme_packagename = intent.getExtras()
				.getString("theme_packagename");
		Savepackagename(theme_packagename, context);
		Launcher.refulashdesk();
	}

	/**
	 * The preferences file and its key share one name; commit writes synchronously, so the value
	 * is stored before refreshing starts.
	 */
	private void Savepackagename(String theme_packagename, Context context) {

		SharedPreferences sp = context.getSharedPreferences(
				LAUNCHER_PACKAGE_NAME_THEMEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(LAUNCHER_PACKAGE_NAME_THEMEM, theme_packagename);
		e.commit();

	}
}
