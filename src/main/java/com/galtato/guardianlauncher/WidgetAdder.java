/*
 * Activity subclass with no members, so it keeps Activity's default behavior.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;

public class WidgetAdder extends Activity {
}
