package com.galtato.app.utils;

/**
 * String checks used by the password dialogs and the launcher's lock entries.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
