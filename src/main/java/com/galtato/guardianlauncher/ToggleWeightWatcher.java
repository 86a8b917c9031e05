/*
 * Activity whose only behavior is logging a message when it is created; it sets no layout.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;
import android.os.Bundle;

public class ToggleWeightWatcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("ToggleWeightWatcher onCreate", "ToggleWeightWatcher onCreate...");
	}
}
