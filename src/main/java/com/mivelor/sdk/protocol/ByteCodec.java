package com.mivelor.sdk.protocol;

/**
 * Transport coding of the string bytes sent to and read from the lookup server. Bytes travel as
 * they are.
 */
public final class ByteCodec {

	public static byte[] encode(byte[] bytes) {
		return bytes.clone();
	}

	public static byte[] decode(byte[] bytes) {
		return bytes.clone();
	}
}
