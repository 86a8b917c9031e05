/*
 * Dialog that sets a new lock pattern on a LocusPassWordView, first making the user redraw the
 * current one when a pattern is already stored. Each finished drawing arrives through the view's
 * completion callback, which either checks it against the old pattern or keeps it as the candidate
 * in password. Save then runs a two-step confirm through RuiyouPre: "passwordlocks" 1 means a
 * first drawing is stored under "passwordlock" and awaits a matching second one. Status messages
 * go to login_toast in white for prompts and red for errors.
 */
package com.galtato.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.RuiyouPre;
import com.galtato.app.utils.StringUtil;
import com.galtato.guardianlauncher.R;

public class SetPasswordDialog extends Dialog{
	private Context context;
	private TextView login_toast;
	private Button tvReset;
	private Button tvSave;
	private LocusPassWordView mLocusPassWordView;
	/**
	 * Stays true until the current pattern has been drawn correctly; while true, each drawing is
	 * checked rather than kept as a new pattern. It is set to false at once when no pattern is
	 * stored.
	 */
	private boolean needverify = true;
	/**
	 * Latest finished drawing; set to "" after a failed check or after the first Save so that it
	 * can't be saved by accident.
	 */
	private String password;
	/**
	 * Optional activity to start once a new pattern is confirmed; null when built with the
	 * two-argument constructor.
	 */
	private Intent intent = null;
	public SetPasswordDialog(Context context,int theme) {
		super(context,theme);
		this.context=context;
	}
	public SetPasswordDialog(Context context,int theme,Intent intent) {
		super(context,theme);
		this.intent = intent;
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_dialog);
		initViews();
	}
	private void initViews() {
		login_toast = (TextView) findViewById(R.id.login_toast);
		tvSave = (Button) findViewById(R.id.tvSave);
		tvReset = (Button) findViewById(R.id.tvReset);
		mLocusPassWordView = (LocusPassWordView)findViewById(R.id.mLocusPassWordView);
		mLocusPassWordView.SetTextview(login_toast);
		mLocusPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				if(needverify){
					boolean isVerified = mLocusPassWordView.verifyPassword(mPassword);

					if (isVerified) {
						showToast(context.getResources().getString(R.string.loginpasswordseccfornew),
								Color.WHITE);
						mLocusPassWordView.clearPassword();
						needverify = false;
					} else {
						showToast(context.getResources().getString(R.string.loginpassworderrorforset),
								Color.RED);
						mLocusPassWordView.clearPassword();
						password = "";
						Animationshake();
					}
				}
			}
		});
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvReset:
					mLocusPassWordView.clearPassword();
					break;
				case R.id.tvSave:
					if(StringUtil.isNotEmpty(password)){
						// Example: draw A and press Save, so A is stored with flag 1; draw A again
						// and Save to commit it; draw B instead and the flag drops to 0, so the
						// next Save starts over as a first step.
						if(RuiyouPre.getInstance(context).getInt("passwordlocks", 0)==1){
							if(RuiyouPre.getInstance(context).getString("passwordlock", "").equals(password)){
								mLocusPassWordView.resetPassWord(password);
								mLocusPassWordView.clearPassword();
								showToast(context.getResources().getString(R.string.setloginpasswordsecc), Color.WHITE);
								Toast.makeText(getContext(), context.getResources().getString(R.string.setloginpasswordsecc), Toast.LENGTH_LONG).show();
								// Started through the dialog's context before dismiss, so the
								// target opens as the dialog closes.
								if(intent != null)
									context.startActivity(intent);
								RuiyouPre.getInstance(context).saveInt("passwordlocks", 0);
								dismiss();
							}else {
								mLocusPassWordView.clearPassword();
								showToast(context.getResources().getString(R.string.setloginpasswordseccag), Color.RED);
								// Clearing the flag throws away the pending first drawing, so a
								// mismatch makes the user enter both drawings again.
								RuiyouPre.getInstance(context).saveInt("passwordlocks", 0);
							}	
						}else{
							mLocusPassWordView.clearPassword();
							showToast(context.getResources().getString(R.string.setloginpasswordag), Color.WHITE);
							RuiyouPre.getInstance(context).saveInt("passwordlocks", 1);
							RuiyouPre.getInstance(context).saveString("passwordlock",password);
							// Blanked so that the confirm step needs a drawing of its own.
							password = "";
						}
					}else{
						// Reached with nothing drawn, or after a failed check or a first Save
						// blanked password.
						mLocusPassWordView.clearPassword();
						showToast(context.getResources().getString(R.string.loginpasswordduan), Color.RED);
						Animationshake();
					}
					break;
				}
			}
		};
		tvSave.setOnClickListener(mOnClickListener);
		tvReset.setOnClickListener(mOnClickListener);
		// With no stored pattern there is nothing to verify, so the user is asked to draw a new
		// one at once.
		if(mLocusPassWordView.isPasswordEmpty()){
			needverify=false;
			showToast(context.getResources().getString(R.string.setloginpassword), Color.WHITE);
			Animationshake();
		}
	}
	private void showToast(String string, int color) {
		login_toast.setText(string);
		login_toast.setTextColor(color);
	}
	/**
	 * Shakes the pattern view on errors and on the first prompt, using the shake animation
	 * resource.
	 */
	private void Animationshake(){
		Animation shake =AnimationUtils.loadAnimation(getContext(),R.anim.shake);
		mLocusPassWordView.startAnimation(shake);
	}
	
}
