/*
 * Keeps a persistent set of app ids in the "icon_moved_record" preferences file, under
 * "HasMovedIcon_appid", as one JSON object whose keys are the ids and whose values are true.
 * setLauncher must be called before either instance method, because both reach preferences through
 * the static launcher. Adding reads the stored object, puts the key and writes the whole object
 * back with commit; reading parses the stored text into the remove_record field.
 */
package com.galtato.guardianlauncher.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galtato.guardianlauncher.Launcher;

import org.json.JSONException;
import org.json.JSONObject;

public class Icon_moved_record {

	private static Launcher launcher;

	public static void setLauncher(Launcher laun) {
		launcher = laun;
	}

	private JSONObject remove_record;

	public void add_icon_moved_record(Long appid) {
		// built-in icons 2000-2005 are not recorded
		if (appid < 2000 || appid >= 2006) {
			SharedPreferences sp = launcher.getSharedPreferences("icon_moved_record", Context.MODE_PRIVATE);
			String jsonstr = sp.getString("HasMovedIcon_appid", null);
			if (jsonstr != null) {
				try {
					remove_record = new JSONObject(jsonstr);
					// Ids are keyed by their decimal string, so adding the same id twice
					// overwrites one key instead of creating a duplicate.
					remove_record.put(appid + "", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				remove_record = new JSONObject();
				try {
					remove_record.put(appid + "", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Editor editor = sp.edit();
			editor.putString("HasMovedIcon_appid", remove_record.toString());
			editor.commit();
		}
	}

	public JSONObject get_icon_moved_record() {
		JSONObject object = null;
		SharedPreferences sp = launcher.getSharedPreferences("icon_moved_record", Context.MODE_PRIVATE);
		String jsonstr = sp.getString("HasMovedIcon_appid", null);
		if (jsonstr != null) {
			try {
				remove_record = new JSONObject(jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return remove_record != null ? remove_record : object;
	}
}
