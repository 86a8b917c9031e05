/*
 * Accepts broadcasts but takes no action on them; the class also defines the EXTRA_WORKSPACE_NAME
 * extra key.
 */
package com.galtato.guardianlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PreloadReceiver extends BroadcastReceiver {
    public static final String EXTRA_WORKSPACE_NAME = "com.galtato.guardianlauncher.action.EXTRA_WORKSPACE_NAME";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
