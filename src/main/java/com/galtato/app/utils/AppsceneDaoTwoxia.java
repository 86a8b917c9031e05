/*
 * Stores per-package applock and apphide flags in the infotwoxia table of the database opened by
 * ApplockDBOpenHelper, with the same row layout and call pattern as the infotwoshang store. Rows
 * are keyed by packname, and a flag is on only when its text equals "true". The flag reads and
 * flag writes route through find, which decides between updating an existing row and inserting a
 * new one. Database handles are opened per method call and are not held between calls.
 */
package com.galtato.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppsceneDaoTwoxia {

	/**
	 * Built in the constructor from the given context; every method draws a new handle from it.
	 */
	private ApplockDBOpenHelper helper;
	private Context context;

	public AppsceneDaoTwoxia(Context context) {
		this.context = context;
		helper = new ApplockDBOpenHelper(context);
	}
	
	/**
	 * Returns true as soon as the packname query yields one row; it does not count duplicates.
	 */
	public boolean find(String packname){
		boolean resulet = false;
		SQLiteDatabase db =helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoxia",null,"packname=?",new String[]{packname},null,null,null);
		if(cursor.moveToNext()){
			resulet = true;
		}
		cursor.close();
		db.close();
		return resulet;
	}
	/**
	 * Checks that the row exists first, then reads applock from the first match. Only the exact
	 * text "true" returns true, so a missing row, null or any other value all return false.
	 */
	public boolean findapplock(String packname){
		boolean resulet = false;
		if(find(packname)){
			SQLiteDatabase db =helper.getReadableDatabase();
			Cursor cursor = db.query("infotwoxia",new String[]{"applock"},"packname=?",new String[]{packname},null,null,null);
			if(cursor.moveToNext()){
				String applock = cursor.getString(0);
				if("true".equals(applock)){
					resulet = true;
				}else{
					resulet = false;
				}
			}
			cursor.close();
			db.close();
		}else{
			resulet =false;
		}
		return resulet;
	}
	/**
	 * Mirrors findapplock for the apphide column.
	 */
	public boolean findapphide(String packname){
		boolean resulet = false;
		if(find(packname)){
			SQLiteDatabase db =helper.getReadableDatabase();
			Cursor cursor = db.query("infotwoxia",new String[]{"apphide"},"packname=?",new String[]{packname},null,null,null);
			if(cursor.moveToNext()){
				String apphide = cursor.getString(0);
				if("true".equals(apphide)){
					resulet = true;
				}else{
					resulet = false;
				}
			}
			cursor.close();
			db.close();
		}else{
			resulet =false;
		}
		return resulet;
	}
	/**
	 * Collects packname from all rows, whatever their flags. It returns an empty list when the
	 * table is empty.
	 */
	public List<String> findAll(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoxia",new String[]{"packname"},null, null, null, null, null);
		List<String> packnames = new ArrayList<String>();
		while(cursor.moveToNext()){
			packnames.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return packnames;
	}
	/**
	 * Scans all rows and returns the packnames whose applock column reads "true". Column index 1
	 * is applock and index 0 is packname, matching the projection order.
	 */
	public List<String> findAllapplock(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoxia",new String[]{"packname","applock"},null, null, null, null, null);
		List<String> packnames = new ArrayList<String>();
		while(cursor.moveToNext()){
			String applockname = cursor.getString(1);
			if("true".equals(applockname)){
				packnames.add(cursor.getString(0));
			}
		}
		cursor.close();
		db.close();
		return packnames;
	}
	/**
	 * Same filter as findAllapplock, using the apphide column.
	 */
	public List<String> findAllapphide(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoxia",new String[]{"packname","apphide"},null, null, null, null, null);
		List<String> packnames = new ArrayList<String>();
		while(cursor.moveToNext()){
			String apphidename = cursor.getString(1);
			if("true".equals(apphidename)){
				packnames.add(cursor.getString(0));
			}
		}
		cursor.close();
		db.close();
		return packnames;
	}
	/**
	 * Inserts a bare row with only packname and both flags unset. There is no existence check, so
	 * duplicate handling rests on the table schema.
	 */
	public void add(String packname){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("packname", packname);
		
		db.insert("infotwoxia", null, values);
		db.close();
	}
	/**
	 * Upsert for the lock flag. If the row exists, only applock is updated, so a set apphide
	 * survives. Otherwise the new row gets packname and applock while apphide stays unset.
	 */
	public void addapplock(String packname){
		
		if(find(packname)){
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("applock", "true");
			
			db.update("infotwoxia", values, "packname=?", new String[]{packname});
			db.close();
		}else{
			
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("packname", packname);
			values.put("applock", "true");
			
			db.insert("infotwoxia", null, values);
			db.close();
		}
		
	}
	/**
	 * Upsert for the hide flag that leaves any existing applock value untouched.
	 */
	public void addapphide(String packname){
		if(find(packname)){
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("apphide", "true");
			
			db.update("infotwoxia", values, "packname=?", new String[]{packname});
			db.close();
		}else{
			
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("packname", packname);
			values.put("apphide", "true");
			
			db.insert("infotwoxia", null, values);
			db.close();
		}
		
	}
	
	/**
	 * Deletes the whole row for packname, dropping both flags together.
	 */
	public void delete(String packname){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("infotwoxia", "packname=?", new String[]{packname});
		db.close();
	}
	/**
	 * Empties infotwoxia with a null where clause; other tables are untouched.
	 */
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("infotwoxia", null, null);
		db.close();
	}
	/**
	 * Turns the lock off by storing a non-"true" value in applock rather than deleting the row, so
	 * find still reports the package. It does nothing when no row exists.
	 */
	public void deleteapplock(String packname){
		if(find(packname)){

			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("applock", "flase");
			
			db.update("infotwoxia",values,"packname=?",new String[]{packname});
		}
	}
	
	/**
	 * Turns the hide flag off the same way, keeping applock as it was.
	 */
	public void deleteapphide(String packname){
		if(find(packname)){
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("apphide", "flase");
			
			db.update("infotwoxia",values,"packname=?",new String[]{packname});
		}
	}
}
