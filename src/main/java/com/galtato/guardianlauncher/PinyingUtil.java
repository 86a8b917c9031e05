package com.galtato.guardianlauncher;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Initials of a label: a Latin letter stands for itself, a Chinese character for the initial of its
 * pinyin; other characters are kept as they are.
 */
class PinyingUtil {
	private static Transliterator sHanLatin;

	static String[] getHeadByString(String s) {
		String[] heads = new String[s.length()];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String head = String.valueOf(c);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String latin = hanLatin().transliterate(head).trim();
				if (latin.length() > 0) {
					head = latin.substring(0, 1);
				}
			}
			heads[i] = head.toUpperCase(Locale.US);
		}
		return heads;
	}

	static String stringArrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (String s : array) {
			sb.append(s);
		}
		return sb.toString();
	}

	private static synchronized Transliterator hanLatin() {
		if (sHanLatin == null) {
			sHanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sHanLatin;
	}
}
