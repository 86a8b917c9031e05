/*
 * Opens or creates the note database and defines the note_record table that NoteRecord reads by
 * column index in the order note_id, note_title, note_context, note_time, note_style_color.
 * onUpgrade does nothing, so raising the version keeps the existing table.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Note_DBHelper extends SQLiteOpenHelper {
	/**
	 * note_style_color defaults to 1, which NoteRecord draws as orange.
	 */
	private final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS note_record (note_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, note_title VARCHAR(20), note_context VARCHAR(50) NOT NULL,note_time DATETIME NOT NULL, note_style_color INTEGER NOT NULL DEFAULT 1)";

	public Note_DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建数据库表
		db.execSQL(CREATE_TABLE_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
	}
	
}
