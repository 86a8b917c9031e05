/*
 * ItemInfo subtype whose only addition is a ComponentName field.
 */
package com.galtato.guardianlauncher;

import android.content.ComponentName;

class PendingAddItemInfo extends ItemInfo {
    ComponentName componentName;

    PendingAddItemInfo() {
    }
}
