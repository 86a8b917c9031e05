package com.mivelor.sdk.config;

import java.util.Properties;

/**
 * An INI configuration file: [section] headers and "key = value" lines, each ending in CRLF.
 * Values may refer to a property as %name%.
 */
public class ConfigFile {

	/**
	 * The properties that %name% references expand to.
	 */
	final Properties properties = new Properties();

	/**
	 * @return the comment with its line ends made plain '\n', and no trailing line end, or null
	 */
	static String sanitize(String comment) {
		if (comment == null)
			return null;
		String lines = comment.replace("\r\n", "\n").replace('\r', '\n');
		while (lines.endsWith("\n"))
			lines = lines.substring(0, lines.length() - 1);
		return lines;
	}

	/**
	 * @return each line of the comment after "; ", ending in CRLF
	 */
	String formatComment(String comment) {
		StringBuffer formatted = new StringBuffer();
		for (String line : comment.split("\n", -1))
			formatted.append("; " + line + "\r\n");
		return formatted.toString();
	}
}
