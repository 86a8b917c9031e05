/*
 * Keeps the launchable app list and the desktop items, and stores the items in the favorites table
 * of launcher.db. loadAllApps asks the package manager for launcher activities and drops those
 * hidden in the current scene. loadWorkspace rebuilds the desktop list and the static folder map
 * from the table, and attaches folder shortcuts only once every row has been read. The static
 * helpers insert, update, delete and clear rows; values maps ItemInfo fields to columns, and each
 * helper opens the database through a new DatabaseHelper and closes it before returning.
 */
package com.galtato.guardianlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launchable apps, and the desktop items kept in the favorites table of launcher.db.
 */
public class LauncherModel {
	private static final String TABLE = "favorites";

	public AllAppsList mBgAllAppsList = new AllAppsList();
	/** the desktop's folders by id */
	public static HashMap<Long, FolderInfo> sBgFolders = new HashMap<Long, FolderInfo>();
	/** shortcuts, folders and widgets on the desktop pages */
	final ArrayList<ItemInfo> mWorkspaceItems = new ArrayList<ItemInfo>();

	private final IconCache mIconCache;

	LauncherModel(IconCache iconCache) {
		mIconCache = iconCache;
	}

	static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/**
	 * Fills the app list with the installed launchable apps, leaving out those hidden in the current
	 * scene.
	 */
	void loadAllApps(Launcher launcher) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = launcher.getPackageManager().queryIntentActivities(mainIntent, 0);
		// One label cache is shared by every AppInfo built in this pass.
		HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
		String mode = Launcher.getmodeofscene();
		// Cleared first, so a reload after a scene or theme change replaces the list rather than
		// adding to it.
		mBgAllAppsList.data.clear();
		for (ResolveInfo info : apps) {
			if (!launcher.findapphide(mode, info.activityInfo.packageName)) {
				mBgAllAppsList.data.add(new AppInfo(info, mIconCache, labelCache));
			}
		}
	}

	/**
	 * Reads the desktop items; folders gather their shortcuts.
	 */
	void loadWorkspace(Context context) {
		mWorkspaceItems.clear();
		sBgFolders.clear();
		ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
		SQLiteDatabase db = open(context);
		// Rows come back in _id order, so items are bound in the order their ids were given.
		Cursor c = db.query(TABLE, null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				ItemInfo item;
				int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
				if (itemType == ItemInfo.ITEM_TYPE_FOLDER) {
					item = new FolderInfo();
				} else if (itemType == ItemInfo.ITEM_TYPE_APPWIDGET
						|| itemType == ItemInfo.ITEM_TYPE_SYSTEM_APPWIDGET) {
					item = new LauncherAppWidgetInfo(c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
					item.itemType = itemType;
				} else {
					ShortcutInfo shortcut = new ShortcutInfo();
					try {
						shortcut.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
					} catch (URISyntaxException e) {
						// A row whose intent string does not parse is skipped in memory but stays
						// in the table.
						continue;
					}
					item = shortcut;
				}
				item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				item.title = c.getString(c.getColumnIndexOrThrow("title"));
				item.container = c.getLong(c.getColumnIndexOrThrow("container"));
				item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
				item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
				item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
				item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
				item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
				if (item instanceof FolderInfo) {
					sBgFolders.put(item.id, (FolderInfo) item);
				}
				// Any item not on the desktop is taken to be a shortcut inside a folder, so only
				// ShortcutInfo rows may carry another container.
				if (item.container == ItemInfo.CONTAINER_DESKTOP) {
					mWorkspaceItems.add(item);
				} else {
					inFolders.add((ShortcutInfo) item);
				}
			}
		} finally {
			c.close();
			db.close();
		}
		// Attached after the loop because a shortcut's row can come before its folder's row. A
		// shortcut whose folder id is not in the map is left out of memory, while its row remains.
		for (ShortcutInfo shortcut : inFolders) {
			FolderInfo folder = sBgFolders.get(shortcut.container);
			if (folder != null) {
				folder.contents.add(shortcut);
			}
		}
	}

	/**
	 * The app the shortcut starts, when it is installed and not hidden.
	 */
	AppInfo findApp(Intent intent) {
		for (AppInfo app : mBgAllAppsList.data) {
			// Matched on component only. A shortcut whose app is uninstalled or hidden in the
			// scene finds nothing here, so the caller returns null.
			if (app.componentName.equals(intent.getComponent())) {
				return app;
			}
		}
		return null;
	}

	static void addItemToDatabase(Context context, ItemInfo item) {
		ContentValues values = values(item);
		// A non-negative id, such as a folder's category id, becomes the row id. With the default
		// -1, _id is left out and SQLite picks one, usually one more than the largest, so after a
		// folder with id 7 the next shortcut gets 8. insert returns -1 on failure, for example a
		// clash with an existing id, and item.id then becomes -1.
		if (item.id >= 0) {
			values.put("_id", item.id);
		}
		SQLiteDatabase db = open(context);
		item.id = db.insert(TABLE, null, values);
		db.close();
	}

	static void updateItemInDatabase(Context context, ItemInfo item) {
		SQLiteDatabase db = open(context);
		db.update(TABLE, values(item), "_id=?", new String[] { String.valueOf(item.id) });
		db.close();
	}

	/**
	 * Drops the item; a folder takes its shortcuts with it.
	 */
	static void deleteItemFromDatabase(Context context, ItemInfo item) {
		String[] id = { String.valueOf(item.id) };
		SQLiteDatabase db = open(context);
		db.delete(TABLE, "_id=?", id);
		if (item instanceof FolderInfo) {
			// The folder's shortcuts are the rows whose container is the folder's id, so they go
			// with it.
			db.delete(TABLE, "container=?", id);
			sBgFolders.remove(item.id);
		}
		db.close();
	}

	static boolean isDatabaseEmpty(Context context) {
		SQLiteDatabase db = open(context);
		// A limit of "1" reads at most one row, which is enough to tell whether the table is
		// empty.
		Cursor c = db.query(TABLE, new String[] { "_id" }, null, null, null, null, null, "1");
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
			db.close();
		}
	}

	static void clearDatabase(Context context) {
		SQLiteDatabase db = open(context);
		db.delete(TABLE, null, null);
		db.close();
	}

	private static SQLiteDatabase open(Context context) {
		return new DatabaseHelper(context).getWritableDatabase();
	}

	private static ContentValues values(ItemInfo item) {
		ContentValues values = new ContentValues();
		values.put("itemType", item.itemType);
		values.put("title", item.title == null ? null : item.title.toString());
		if (item instanceof ShortcutInfo) {
			// The intent is stored as its URI string, which loadWorkspace parses back with
			// Intent.parseUri.
			values.put("intent", ((ShortcutInfo) item).intent.toUri(0));
		}
		if (item instanceof LauncherAppWidgetInfo) {
			values.put("appWidgetId", ((LauncherAppWidgetInfo) item).appWidgetId);
		}
		values.put("container", item.container);
		values.put("screen", item.screen);
		values.put("cellX", item.cellX);
		values.put("cellY", item.cellY);
		values.put("spanX", item.spanX);
		values.put("spanY", item.spanY);
		return values;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Version 1; onUpgrade is empty, so a version change would leave the table as it is.
			super(context, "launcher.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, itemType INTEGER, title TEXT, "
					+ "intent TEXT, container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, "
					+ "spanX INTEGER, spanY INTEGER, appWidgetId INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
