package com.galtato.guardianlauncher;

/**
 * A built-in desktop widget or shortcut icon; appWidgetId names which one (1000 ads, 1001 clock,
 * 2000 and up the shortcut icons). With itemType ITEM_TYPE_SYSTEM_APPWIDGET it is an installed app
 * widget instead, and appWidgetId its id in the Launcher's AppWidgetHost.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
	public int appWidgetId;

	public LauncherAppWidgetInfo(int appWidgetId) {
		itemType = ITEM_TYPE_APPWIDGET;
		this.appWidgetId = appWidgetId;
	}
}
