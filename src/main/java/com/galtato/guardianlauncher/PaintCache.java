/*
 * Specializes SoftReferenceThreadLocal for Paint, with null as its initial value.
 */
package com.galtato.guardianlauncher;

import android.graphics.Paint;

class PaintCache extends SoftReferenceThreadLocal<Paint> {
    PaintCache() {
    }

    protected Paint initialValue() {
        return null;
    }
}
