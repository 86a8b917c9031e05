/*
 * Shows a progress dialog with its own layout instead of the stock spinner. The constructor only
 * stores the context and tip text. onCreate then inflates progress_dialog, looks up the image and
 * text views, starts the loading animation on the image and shows the tip.
 */
package com.galtato.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

public class CustomProgressDialog extends ProgressDialog 
{
	private Context mContext;
	private int mResid;
	private ImageView mImageView;
	private AnimationDrawable mAnimation;
	
	
	private ImageView spaceshipImage;
	private TextView tipTextView;


	private int count=0;
	private String mLoadingTip;
	private String oldLoadingTip;

	public CustomProgressDialog(Context context, String content) 
	{
		super(context);
		this.mContext = context;
		mLoadingTip = content;
	}

	/**
	 * initView must run before initData, because initData uses the views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	/**
	 * Loads R.anim.loading and starts it on the image each time the dialog is created.
	 */
	private void initData() {
		 Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		 spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	    tipTextView.setText(mLoadingTip);
	}


	/**
	 * Works only after onCreate has run; before that tipTextView is null and this call throws a
	 * NullPointerException.
	 */
	public void setContent(String str)
	{
		tipTextView.setText(str);
	}
	
	private void initView()
	{
		setContentView(R.layout.progress_dialog);
        spaceshipImage = (ImageView) findViewById(R.id.img_loading);
        tipTextView = (TextView) findViewById(R.id.tipTextView);

	}


}
