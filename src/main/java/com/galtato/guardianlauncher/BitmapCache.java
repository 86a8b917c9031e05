/*
 * Thread-local Bitmap cache whose initial value for each thread is null.
 */
package com.galtato.guardianlauncher;

import android.graphics.Bitmap;

class BitmapCache extends SoftReferenceThreadLocal<Bitmap> {
	@Override
	protected Bitmap initialValue() {
		return null;
	}
}
