package com.mivelor.sdk;

/**
 * Logging sink that the URL rating SDK writes to.
 */
public interface ILog {

	int d(String tag, String msg);

	int e(String tag, String msg);

	int i(String tag, String msg);

	int v(String tag, String msg);

	int w(String tag, String msg);
}
