/*
 * Shows the page for a URL the filter blocked: the URL and the comma-joined names of its
 * categories, with three buttons, after which the activity binds to MivelorUrlfService. A tap on
 * any button records a choice through setUserSelection and finishes the activity.
 */
package com.mivelor.scanenginetester;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;
import com.mivelor.sdk.Category;
import com.mivelor.urlf.UrlfBlockedActivityBase;

/**
 * The blocked page: shows the URL and its categories. Blocking goes back; "do not block" allows
 * the host always.
 */
public class MivelorUrlfBlockedActivity extends UrlfBlockedActivityBase implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mivelor_urlf_blocked);
		((TextView) findViewById(R.id.tvBlockedUrl)).setText(getBlockedUrl());
		StringBuilder names = new StringBuilder();
		// getCategories() may return null, which leaves the categories text empty.
		if (getCategories() != null) {
			for (Category category : getCategories()) {
				// The separator goes before every name but the first, so categories A and B give
				// "A, B".
				names.append(names.length() == 0 ? "" : ", ").append(category.getName());
			}
		}
		((TextView) findViewById(R.id.tvCategories)).setText(names);
		findViewById(R.id.btnBlockAlways).setOnClickListener(this);
		findViewById(R.id.btnBlockOnce).setOnClickListener(this);
		findViewById(R.id.btnDoNotBlock).setOnClickListener(this);
		bindUrlfService(MivelorUrlfService.class);
	}

	@Override
	public void onClick(View v) {
		// Only btnDoNotBlock allows; btnBlockAlways and btnBlockOnce both record
		// URLF_ACTION_BLOCK_URL.
		if (v.getId() == R.id.btnDoNotBlock) {
			setUserSelection(URLF_ACTION_ALLOW_ALWAYS);
		} else {
			setUserSelection(URLF_ACTION_BLOCK_URL);
		}
		finish();
	}
}
