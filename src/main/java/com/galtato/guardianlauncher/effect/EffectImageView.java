/*
 * Adds two image views to this view, one for each bitmap, in the order bm0 then bm1. Each view is
 * parent-wide, as tall as its content, and stretches its bitmap to fit. Every call adds two more
 * children without removing earlier ones.
 */
package com.galtato.guardianlauncher.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class EffectImageView extends EffectView{
	public EffectImageView(Context context) {
		super(context);
	}

	public EffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResources(Bitmap bm0, Bitmap bm1) {
		Context ctx = getContext();

		// The loop runs twice: i = 0 builds the bm0 view and i = 1 builds the bm1 view, so bm1's
		// view is the later child.
		for (int i = 0; i < 2; i++) {
			if(i == 0){
				ImageView iv = new ImageView(ctx);
				
				FrameLayout.LayoutParams tvParam = new FrameLayout.LayoutParams(  
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
				iv.setLayoutParams(tvParam);  

				iv.setImageBitmap(bm0);
				// FIT_XY scales the width and height separately, so a bitmap whose aspect ratio
				// differs from the view's is distorted.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(iv);

			}else{
				ImageView ivs = new ImageView(ctx);
				FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(  
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
				ivs.setLayoutParams(tvParams);  

				ivs.setImageBitmap(bm1);
				ivs.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(ivs);
			}
		}
	}
}
