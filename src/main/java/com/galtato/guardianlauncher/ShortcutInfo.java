package com.galtato.guardianlauncher;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app shortcut on the desktop or in a folder.
 */
public class ShortcutInfo extends ItemInfo {
	public Intent intent;
	public Bitmap iconBitmap;

	public ShortcutInfo() {
		itemType = ITEM_TYPE_SHORTCUT;
	}

	public ShortcutInfo(AppInfo info) {
		this();
		title = info.title;
		intent = new Intent(info.intent);
		iconBitmap = info.iconBitmap;
	}
}
