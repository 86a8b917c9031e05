/*
 * Page-level child access: get by index, count, look up an index, and remove one or all children.
 */
package com.galtato.guardianlauncher;

import android.view.View;

interface Page {
    View getChildOnPageAt(int i);

    int getPageChildCount();

    int indexOfChildOnPage(View v);

    void removeAllViewsOnPage();

    void removeViewOnPageAt(int i);
}
