package com.galtato.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database for the lock and hide flags: the table "info" for the normal desktop and one table
 * per scene mode. Each row holds a package name and its applock and apphide flags ("true" when
 * set).
 */
public class ApplockDBOpenHelper extends SQLiteOpenHelper {

	private static final String[] TABLES = { "info", "infotheirshang", "infotheirxia", "infotwohe", "infotwoshang", "infotwoxia" };

	public ApplockDBOpenHelper(Context context) {
		super(context, "applock.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packname VARCHAR(100), applock VARCHAR(10), apphide VARCHAR(10))");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
