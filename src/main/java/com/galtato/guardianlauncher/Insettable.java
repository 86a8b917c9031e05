package com.galtato.guardianlauncher;

import android.graphics.Rect;

/**
 * Implemented by views that communicate the desired rect for their content for insets.
 */
public interface Insettable {
    /**
     * Each side of insets is the space that content should keep clear of.
     */
    void setInsets(Rect insets);
}
