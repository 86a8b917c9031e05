package com.galtato.guardianlauncher;

/**
 * A built-in desktop widget or shortcut icon; appWidgetId names which one (1000 ads, 1001 clock,
 * 2000 and up the shortcut icons).
 */
public class LauncherAppWidgetInfo extends ItemInfo {
	public int appWidgetId;

	public LauncherAppWidgetInfo(int appWidgetId) {
		itemType = ITEM_TYPE_APPWIDGET;
		this.appWidgetId = appWidgetId;
	}
}
