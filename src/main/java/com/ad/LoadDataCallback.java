/*
 * Receives the command id once a request's background task finishes, including after failure.
 */
package com.ad;

public interface LoadDataCallback {
	
	/**
	 * 请求数据成功后回调
	 */
	void callback(Integer commandId);
	
}
