package com.galtato.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock and hide flags per package for the normal desktop (table "info"). The scene DAOs
 * AppsceneDaoTheirshang, AppsceneDaoTheirxia and AppsceneDaoTwohe keep the same rows in their own
 * tables. A flag counts as set only when its column holds "true".
 */
public class ApplockDao {

	private ApplockDBOpenHelper helper;
	private String table;

	public ApplockDao(Context context) {
		this(context, "info");
	}

	protected ApplockDao(Context context, String table) {
		this.table = table;
		helper = new ApplockDBOpenHelper(context);
	}

	private boolean find(String packname) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, null, "packname=?", new String[] { packname }, null, null, null);
		boolean resulet = cursor.moveToNext();
		cursor.close();
		db.close();
		return resulet;
	}

	private boolean findflag(String column, String packname) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { column }, "packname=?", new String[] { packname }, null, null, null);
		boolean resulet = cursor.moveToNext() && "true".equals(cursor.getString(0));
		cursor.close();
		db.close();
		return resulet;
	}

	/**
	 * Sets the flag on the package's row, or inserts a row holding only the package and this flag.
	 */
	private void setflag(String column, String packname, String value) {
		boolean exists = find(packname);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(column, value);
		if (exists) {
			db.update(table, values, "packname=?", new String[] { packname });
		} else if ("true".equals(value)) {
			values.put("packname", packname);
			db.insert(table, null, values);
		}
		db.close();
	}

	public boolean findapplock(String packname) {
		return findflag("applock", packname);
	}

	public boolean findapphide(String packname) {
		return findflag("apphide", packname);
	}

	public List<String> findAllapphide() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { "packname" }, "apphide=?", new String[] { "true" }, null, null, null);
		List<String> packnames = new ArrayList<String>();
		while (cursor.moveToNext()) {
			packnames.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return packnames;
	}

	public void addapplock(String packname) {
		setflag("applock", packname, "true");
	}

	public void addapphide(String packname) {
		setflag("apphide", packname, "true");
	}

	public void deleteapplock(String packname) {
		setflag("applock", packname, "false");
	}

	public void deleteapphide(String packname) {
		setflag("apphide", packname, "false");
	}
}
