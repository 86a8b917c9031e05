package com.galtato.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

/**
 * A settings row: a title and a check box. The check box takes no clicks; the screen that owns the
 * row sets it from its own click listener.
 */
public class SettingView extends LinearLayout {
	private TextView tv_title;
	private CheckBox cb_status;

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		View.inflate(context, R.layout.ui_setting_view, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		cb_status = (CheckBox) findViewById(R.id.cb_status);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setTitlecol(int color) {
		tv_title.setTextColor(color);
	}

	public boolean isChecked() {
		return cb_status.isChecked();
	}

	public void setChecked(boolean checked) {
		cb_status.setChecked(checked);
	}
}
