package com.mivelor.sdk.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
*This is a main abstrct class of all host messages,
*each message which sends to host server should extends it.
*Message class supports Serilization and know to
*write to OutputStream.
*/
public abstract class WireMessage implements Serializable{

	
	public static final byte
		CODE_ZERO = 0,
		CODE_THREE = 3,
		CODE_FOUR = 4,
		CODE_EIGHT = 8,
		CODE_TWENTY = 20,
		CODE_TWENTY_TWO = 22,	
		CODE_TWENTY_THREE = 23,
		CODE_TWENTY_FOUR = 24,
		CODE_TWENTY_FIVE = 25;
			
	/**
	*When Message class extends to subclasses,
	*they must implemets this method and write
	*Message's properties to OutputeStream
	*@param dos the output stream to write to
	*@throws IOException If an I/O error occurs
	*/
	public abstract void writeTo(DataOutputStream dos) throws IOException;
	
	
	/**
	*Writes string to dataOutputStream.
	*First writes the length as a short <br/>
	*and then writes the encoded String bytes <br/>
	*@param dos OutputStream to write to
	*@param str String to write into
	*@throws IOException if an I/O error occurs
	*
	*/

	public static void writeShortString(DataOutputStream dos, String str) throws IOException
	{	
		// The length prefix is the count of encoded bytes written as two bytes, so counts above
		// 65535 keep only their low 16 bits. A null str throws NullPointerException.
		byte[] bytes = ByteCodec.encode(str.getBytes("UTF-8"));
		dos.writeShort((short)bytes.length);
		dos.write(bytes);
	}
	
	public static void writeIntString(DataOutputStream dos, String str) throws IOException
	{	
		// This has the same layout as writeShortString, but the length prefix is four bytes.
		byte[] bytes = ByteCodec.encode(str.getBytes("UTF-8"));
		dos.writeInt(bytes.length);
		dos.write(bytes);
	}	
	
}
