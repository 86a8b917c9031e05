/*
 * Process-wide wrapper over the app's default SharedPreferences. getInstance builds the single
 * instance from the first context it receives. Each save opens an editor and commits
 * synchronously, returning the commit result. getFolderClasstify reads the "folder" JSON that
 * HttpServer stores, or falls back to a bundled asset chosen by locale language. Two helpers
 * convert between comma-separated strings and lists.
 */
package com.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuiyouPre {

	private static RuiyouPre instance;
	private Context context;

	private RuiyouPre(Context context) {
		this.context = context;
	}

	private SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public synchronized static RuiyouPre getInstance(Context context) {
		if (instance == null) {
			// The first context passed is kept for the life of the process, and contexts passed
			// later are ignored.
			instance = new RuiyouPre(context);
		}
		return instance;
	}

	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	/*
	 * 保存Int值
	 */
	public boolean saveInt(String name, int num) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(name, num);
		// commit writes to disk on the calling thread and returns false if the write failed.
		return editor.commit();
	}

	/*
	 * 读取int值
	 */
	public int getInt(String name, int defaultNum) {
		return getSharedPreferences().getInt(name, defaultNum);
	}

	
	public boolean saveLong(String name, long num) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(name, num);
		return editor.commit();
	}

	public long getLong(String name, long defaultNum) {
		return getSharedPreferences().getLong(name, defaultNum);
	}

	/*
	 * 保存String
	 */
	public boolean saveString(String name, String num) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(name, num);
		return editor.commit();
	}

	/*
	 * 读取String
	 */
	public String getString(String name, String defaultNum) {
		return getSharedPreferences().getString(name, defaultNum);
	}
	
	/**
	 * 获取以广告的形式文件夹分类
	 * @param context
	 * @return
	 */
	public List<FolderClasstifyModel> getFolderClasstify(Context context){
		List<FolderClasstifyModel> list = null;
		String json = getSharedPreferences().getString("folder", "");
		// When no server copy exists, the bundled asset is used instead.
		if(TextUtils.isEmpty(json)){
			try {
				String language = context.getResources().getConfiguration().locale.getLanguage();
				if(!TextUtils.isEmpty(language)){
					language = language.toLowerCase();
				}else{
					//默认英文分类
					language = "en";
				}
				//英文
				if("en".equals(language)){
					json = IOUtil.InputStream2String(context.getResources().getAssets().open("folder"));
				}else{
					json = IOUtil.InputStream2String(context.getResources().getAssets().open("folder_zh"));
				}
			} catch (IOException e) {
				// A failed asset read returns null rather than an empty list.
				return list;
			}
		}
		list = ManagetUtil.JsonToFolderClasstifyList(json);
		return list;
	}
	
	public List<String> stringTranfromList(String str){
		List<String> list = new ArrayList<String>();
		if(!TextUtils.isEmpty(str)){
			// Arrays.asList gives a fixed-size list, so add or remove throws
			// UnsupportedOperationException; for empty input the list stays a modifiable
			// ArrayList. "a,,b" splits into "a", "" and "b", and trailing empty pieces are
			// dropped.
			list = Arrays.asList(str.split(","));
		}
		return list;
	}
	
	public String listTranfromString(List<String> packagenames){
		StringBuffer newStr = new StringBuffer();
		if(packagenames!=null && packagenames.size()>0){
			for(int i=0;i<packagenames.size();i++){
				String string = packagenames.get(i);
				if(!TextUtils.isEmpty(string)){
					// Empty entries are skipped, but the comma depends on the index alone, so
					// ["a","","b"] gives "a,b" while ["a",""] gives "a,".
					if(i<packagenames.size()-1){
						 newStr.append(string+",");
					}else{
						newStr.append(string);
					}
				}
			}
		}
		return newStr.toString();
	}
	
}
