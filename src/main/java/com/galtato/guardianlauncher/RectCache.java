/*
 * Specializes SoftReferenceThreadLocal for Rect, with a new empty Rect as its initial value.
 */
package com.galtato.guardianlauncher;

import android.graphics.Rect;

class RectCache extends SoftReferenceThreadLocal<Rect> {
    RectCache() {
    }

    protected Rect initialValue() {
        return new Rect();
    }
}
