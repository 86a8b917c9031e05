package com.galtato.guardianlauncher;

import java.util.ArrayList;

/**
 * A desktop folder. Its id is the category id of the folder classification, which the ad offers
 * of the folder page ask for.
 */
public class FolderInfo extends ItemInfo {
	public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

	public FolderInfo() {
		itemType = ITEM_TYPE_FOLDER;
	}

	public void add(ShortcutInfo item) {
		item.container = id;
		contents.add(item);
	}

	public void remove(ShortcutInfo item) {
		contents.remove(item);
	}

	public void setTitle(CharSequence title) {
		this.title = title.toString();
	}
}
