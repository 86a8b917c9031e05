/*
 * Shows a pattern-unlock dialog that stands in front of starting an app. initViews hands the
 * message text view to LocusPassWordView and, when both an icon and an intent were given, shows
 * the app's label and icon. Each completed pattern is checked with verifyPassword: a match
 * dismisses the dialog and starts the stored intent if there is one, and a mismatch shows an
 * error, clears the pattern and shakes the view.
 */
package com.galtato.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

import java.util.List;

public class LoginDialog extends Dialog {

	private LocusPassWordView mLocusPassWordView;
	private TextView icon_textView3, login_toast, back_textView2;
	private ImageView icon_imageView1;
	/**
	 * Started after a correct pattern; when null, a correct pattern only closes the dialog.
	 */
	private Intent intent = null;
	private Context context;
	private Bitmap icon;

	/**
	 * Sets no icon, so initViews leaves the label and icon views as the layout defines them.
	 */
	public LoginDialog(Context context, int theme, Intent launchIntent) {
		super(context, theme);
		this.context = context;
		this.intent = launchIntent;
	}

	public LoginDialog(Context context, int theme, Intent launchIntent,
			Bitmap icon) {
		super(context, theme);
		this.intent = launchIntent;
		this.context = context;
		this.icon = icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		initViews();
	}

	private void initViews() {
		icon_textView3 = (TextView) findViewById(R.id.icon_textView3);
		login_toast = (TextView) findViewById(R.id.login_toast);
		back_textView2 = (TextView) findViewById(R.id.back_textView2);
		icon_imageView1 = (ImageView) findViewById(R.id.icon_imageView1);
		mLocusPassWordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		mLocusPassWordView.SetTextview(login_toast);
		back_textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		PackageManager pm = context.getPackageManager();
		// The label and icon are filled in only when both the icon and the intent are present.
		if (icon != null && intent != null) {
			List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			if (apps != null && !apps.isEmpty()) {
				// Uses the label of the first activity resolving the intent; if none resolves,
				// falls back to the class name of the intent's component.
				String name = apps.get(0).loadLabel(pm).toString();
				icon_textView3.setText(name);
				icon_imageView1.setImageBitmap(icon);
			} else {
				icon_textView3.setText(intent.getComponent().getClassName());
				icon_imageView1.setImageBitmap(icon);
			}
		}

		mLocusPassWordView
				.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
					@Override
					public void onComplete(String mPassword) {
						if (mLocusPassWordView.verifyPassword(mPassword)) {
							showToast(context.getResources().getString(
									R.string.loginpasswordsecc));
							if (intent != null) {
								// The dialog is dismissed before the target activity is started.
								LoginDialog.this.dismiss();
								context.startActivity(intent);
							} else {
								LoginDialog.this.dismiss();
							}
						} else {
							showToast(context.getResources().getString(
									R.string.loginpassworderror));
							// Clearing lets the user draw again straight after a wrong pattern.
							mLocusPassWordView.clearPassword();
							Animationshake();
						}
					}
				});

	}

	/**
	 * 显示提示信息
	 */
	private void showToast(String text) {
		login_toast.setText(text);
	}

	private void Animationshake() {
		// The shake animation on the pattern view gives feedback for a wrong pattern.
		Animation shake = AnimationUtils.loadAnimation(getContext(),
				R.anim.shake);
		mLocusPassWordView.startAnimation(shake);
	}
}
