/*
 * Synchronous network fetch on the caller's thread; on Android a call from the main thread fails
 * with an exception, so callers keep it off that thread.
 */
package com.galtato.guardianlauncher.widget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the weather server.
 */
public class getWeather {

	/**
	 * GET httpUrl?httpArg; returns the body read as UTF-8, or null when the request fails.
	 */
	public static String request(String httpUrl, String httpArg) {
		HttpURLConnection connection = null;
		try {
			// httpArg is appended after the question mark unchanged, so it must already be
			// URL-encoded.
			URL url = new URL(httpUrl + "?" + httpArg);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops each line ending, so every line, the last included, gets a plain
				// newline back.
				sb.append(line).append("\n");
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			// An HTTP error status also ends up here, since getInputStream throws for 4xx and 5xx
			// responses.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
