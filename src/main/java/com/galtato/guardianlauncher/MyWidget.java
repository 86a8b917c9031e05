package com.galtato.guardianlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of the built-in desktop widgets.
 */
public class MyWidget extends LinearLayout {
	public MyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
