/*
 * Keeps per-package settings in the infotwoshang table of the database that ApplockDBOpenHelper
 * opens. Each row is keyed by packname and carries two text flags, applock and apphide, and a flag
 * counts as set only when it holds exactly "true". The flag lookups and flag writers first call
 * find to learn whether the package already has a row, and then update that row or insert a new
 * one. Every method takes its own readable or writable database handle, so no cursor or connection
 * is kept between calls.
 */
package com.galtato.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppsceneDaoTwoshang {

	/**
	 * Created once per DAO instance; each method asks it for a fresh database handle instead of
	 * holding one.
	 */
	private ApplockDBOpenHelper helper;
	private Context context;

	public AppsceneDaoTwoshang(Context context) {
		this.context = context;
		helper = new ApplockDBOpenHelper(context);
	}
	
	/**
	 * Runs a query over all columns for packname and reports whether the cursor has at least one
	 * row. The other lookups and the add/delete flag methods use it to choose their path.
	 */
	public boolean find(String packname){
		boolean resulet = false;
		SQLiteDatabase db =helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoshang",null,"packname=?",new String[]{packname},null,null,null);
		if(cursor.moveToNext()){
			resulet = true;
		}
		cursor.close();
		db.close();
		return resulet;
	}
	/**
	 * Two queries: find confirms the row exists, then the applock column of the first matching row
	 * is compared with "true". Null or any other text gives false, so a row created by add() with
	 * no flag reads as unlocked.
	 */
	public boolean findapplock(String packname){
		boolean resulet = false;
		if(find(packname)){
			SQLiteDatabase db =helper.getReadableDatabase();
			Cursor cursor = db.query("infotwoshang",new String[]{"applock"},"packname=?",new String[]{packname},null,null,null);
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
	 * Same two-step check as findapplock, applied to the apphide column.
	 */
	public boolean findapphide(String packname){
		boolean resulet = false;
		if(find(packname)){
			SQLiteDatabase db =helper.getReadableDatabase();
			Cursor cursor = db.query("infotwoshang",new String[]{"apphide"},"packname=?",new String[]{packname},null,null,null);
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
	 * Returns the packname of every row, including rows with neither flag set. An empty table
	 * gives an empty list, not null.
	 */
	public List<String> findAll(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoshang",new String[]{"packname"},null, null, null, null, null);
		List<String> packnames = new ArrayList<String>();
		while(cursor.moveToNext()){
			packnames.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return packnames;
	}
	/**
	 * Reads packname and applock together for all rows and keeps only the rows whose applock is
	 * exactly "true". A row flagged only by addapphide is left out.
	 */
	public List<String> findAllapplock(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoshang",new String[]{"packname","applock"},null, null, null, null, null);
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
	public List<String> findAllapphide(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("infotwoshang",new String[]{"packname","apphide"},null, null, null, null, null);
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
	 * Inserts a row holding only packname, with both flags unset. Unlike addapplock it does no
	 * find check first, so whether a second call adds another row depends on the table's
	 * constraints.
	 */
	public void add(String packname){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("packname", packname);
		
		db.insert("infotwoshang", null, values);
		db.close();
	}
	/**
	 * Acts as an upsert for the lock flag. An existing row gets only applock set to "true" and
	 * keeps its apphide value. Otherwise a new row is inserted with packname and applock, leaving
	 * apphide unset.
	 */
	public void addapplock(String packname){
		
		if(find(packname)){
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("applock", "true");
			
			db.update("infotwoshang", values, "packname=?", new String[]{packname});
			db.close();
		}else{
			
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("packname", packname);
			values.put("applock", "true");
			
			db.insert("infotwoshang", null, values);
			db.close();
		}
		
	}
	/**
	 * Acts as an upsert for the hide flag. An existing row keeps its applock value, while a new
	 * row starts with applock unset.
	 */
	public void addapphide(String packname){
		if(find(packname)){
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("apphide", "true");
			
			db.update("infotwoshang", values, "packname=?", new String[]{packname});
			db.close();
		}else{
			
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("packname", packname);
			values.put("apphide", "true");
			
			db.insert("infotwoshang", null, values);
			db.close();
		}
		
	}
	
	/**
	 * Removes every row matching packname, which clears both flags at once, unlike deleteapplock
	 * and deleteapphide.
	 */
	public void delete(String packname){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("infotwoshang", "packname=?", new String[]{packname});
		db.close();
	}
	/**
	 * A null where clause deletes every row of infotwoshang only.
	 */
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("infotwoshang", null, null);
		db.close();
	}
	/**
	 * Clears the lock by writing a value other than "true" into applock, which findapplock and
	 * findAllapplock then read as false. The row stays, so find still returns true. Nothing
	 * changes when the package has no row.
	 */
	public void deleteapplock(String packname){
		if(find(packname)){

			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("applock", "flase");
			
			db.update("infotwoshang",values,"packname=?",new String[]{packname});
		}
	}
	
	/**
	 * Clears the hide flag the same way, leaving the row and its applock value in place.
	 */
	public void deleteapphide(String packname){
		if(find(packname)){
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("apphide", "flase");
			
			db.update("infotwoshang",values,"packname=?",new String[]{packname});
		}
	}
}
