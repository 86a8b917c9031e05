/*
 * Holds two fixed JSON arrays as string literals and parses them on demand into org.json arrays.
 * The first lists entries that pair an activity class name with an "appname" written as a string
 * of digits. The second lists app offers, each with a package name, display name, icon URL and
 * store link. Each getter parses its string again on every call and returns null when parsing
 * fails, after printing the stack trace.
 */
package com.galtato.guardianlauncher.widget;

import org.json.JSONArray;
import org.json.JSONException;

public class Icon_json_data {

	/**
	 * The appname values are digit strings rather than labels, the form My_icon converts with
	 * Integer.parseInt and Resources.getString for ids 2000 to 2005. The last two entries share
	 * one clsname and differ only in appname.
	 */
	private static String array_str = "[" + "{" + "\"clsname\":\"com.galtato.theme.ThemeActivity\","
			+ "\"appname\":\"2131296420\"" + "}," + "{" + "\"clsname\":\"com.galtato.sercurity.SercurityActivity\","
			+ "\"appname\":\"2131296515\"" + "}," + "{" + "\"clsname\":\"com.galtato.app.ApplockActivity\","
			+ "\"appname\":\"2131296478\"" + "}," + "{" + "\"clsname\":\"com.galtato.app.ApphideActivity\","
			+ "\"appname\":\"2131296479\"" + "}," + "{"
			+ "\"clsname\":\"com.galtato.guardianlauncher.widget.Widget_Layout\"," + "\"appname\":\"2131296384\""
			+ "}," + "{" + "\"clsname\":\"com.galtato.guardianlauncher.widget.Widget_Layout\","
			+ "\"appname\":\"2131296463\"" + "}" + "	" + "]" + "";

	/**
	 * A fresh array is built on each call, so changes a caller makes to it do not affect later
	 * calls.
	 */
	public static JSONArray getICONdata() {
		JSONArray arr = null;
		try {
			arr = new JSONArray(array_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Each object carries the keys pkgname, appname, iconUrl and tracklink; My_icon reads iconUrl
	 * for the image and pkgname for the launch or store lookup for ids 2006 to 2010.
	 */
	private static String apps_icon = "[" + "{" + "\"pkgname\":\"com.font.activity\"," + "\"appname\":\"Font Player\","
			+ "\"iconUrl\":\"http://192.168.1.213/assets/launcher/offer/icon/00de2072f31ca70a-unnamed.png\","
			+ "\"tracklink\":\"https://play.google.com/store/apps/details?id=com.font.activity\"" + "}," + "{"
			+ "\"pkgname\":\"com.jdclassgame.ruguitarmater\"," + "\"appname\":\"Prefect Guitar\","
			+ "\"iconUrl\":\"http://192.168.1.213/assets/launcher/offer/icon/6deb1f094e29039e-unnamed.jpg\","
			+ "\"tracklink\":\"https://play.google.com/store/apps/details?id=com.jdclassgame.ruguitarmater\"" + "},"
			+ "{" + "\"pkgname\":\"com.jdclassgame.sugar\"," + "\"appname\":\"SugerSuger\","
			+ "\"iconUrl\":\"http://192.168.1.213/assets/launcher/offer/icon/00de2072f31ca70a-unnamed.png\","
			+ "\"tracklink\":\"https://play.google.com/store/apps/details?id=com.jdclassgame.sugar\"" + "}," + "{"
			+ "\"pkgname\":\"com.jdclassgame.cs\"," + "\"appname\":\"Thunder Strike 2048\","
			+ "\"iconUrl\":\"http://192.168.1.213/assets/launcher/offer/icon/00de2072f31ca70a-unnamed.png\","
			+ "\"tracklink\":\"https://play.google.com/store/apps/details?id=com.jdclassgame.cs\"" + "}" + "	" + "]"
			+ "";

	public static JSONArray getAppsICONdata() {
		JSONArray arr = null;
		try {
			arr = new JSONArray(apps_icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}
}
