/*
 * Checked exception carrying a message for malformed EXIF data.
 */
package com.galtato.gallery3d.exif;

public class ExifInvalidFormatException extends Exception {

	public ExifInvalidFormatException(String meg) {
		super(meg);
	}

}
