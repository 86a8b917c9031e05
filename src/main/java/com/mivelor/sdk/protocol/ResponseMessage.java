package com.mivelor.sdk.protocol;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the messages read from the lookup server. Strings are read as WireMessage writes them.
 */
public abstract class ResponseMessage {

	/**
	 * Reads the body particular to the message.
	 */
	public abstract void readSpecific(DataInputStream dIn) throws IOException;

	/**
	 * Reads a string written by WireMessage.writeShortString: the byte count as a short, then the
	 * encoded UTF-8 bytes.
	 */
	static String readString(DataInputStream dIn) throws IOException {
		byte[] bytes = new byte[dIn.readUnsignedShort()];
		dIn.readFully(bytes);
		return new String(ByteCodec.decode(bytes), "UTF-8");
	}
}
