/*
 * Thread-local Canvas cache, with a new Canvas that has no bitmap as each initial value.
 */
package com.galtato.guardianlauncher;

import android.graphics.Canvas;

class CanvasCache extends SoftReferenceThreadLocal<Canvas> {
	@Override
	protected Canvas initialValue() {
		return new Canvas();
	}
}
