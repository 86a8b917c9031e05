package com.mivelor.sdk;

/**
 * Thrown by the URL rating SDK when it is not initialized or its settings are wrong.
 */
public class CturlfException extends Exception {

	public CturlfException(String message) {
		super(message);
	}
}
