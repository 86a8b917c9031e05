package com.mivelor.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Storage that the URL rating SDK keeps its data in, by name.
 */
public interface IPersistentAccess {

	boolean deleteData(String sIdentName);

	Date lastModified(String sIdentName);

	InputStream openInput(String sIdentName) throws IOException;

	OutputStream openOutput(String sIdentName) throws IOException;
}
