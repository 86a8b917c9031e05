/*
 * Thread-local cache of BitmapFactory.Options, with a fresh Options object as each initial value.
 */
package com.galtato.guardianlauncher;

import android.graphics.BitmapFactory;

class BitmapFactoryOptionsCache extends SoftReferenceThreadLocal<BitmapFactory.Options> {
	@Override
	protected BitmapFactory.Options initialValue() {
		return new BitmapFactory.Options();
	}
}
