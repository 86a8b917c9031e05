package com.galtato.guardianlauncher;

/**
 * One item of the desktop: where it sits and what it is. The fields match the columns of the
 * favorites table in LauncherModel.
 */
public class ItemInfo {
	public static final int ITEM_TYPE_SHORTCUT = 0;
	public static final int ITEM_TYPE_FOLDER = 2;
	public static final int ITEM_TYPE_APPWIDGET = 4;
	/** an installed app widget, hosted by the Launcher's AppWidgetHost */
	public static final int ITEM_TYPE_SYSTEM_APPWIDGET = 5;

	/** container of items on the desktop pages; items in a folder hold the folder's id */
	public static final long CONTAINER_DESKTOP = -100;

	public long id = -1;
	public int itemType;
	public long container = CONTAINER_DESKTOP;
	public int screen;
	public int cellX;
	public int cellY;
	public int spanX = 1;
	public int spanY = 1;
	public CharSequence title;

	public ItemInfo() {
	}
}
