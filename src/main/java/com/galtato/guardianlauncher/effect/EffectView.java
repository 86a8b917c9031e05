package com.galtato.guardianlauncher.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * Flips its children one after another with one of six page-change effects. The ANI_* values
 * are the numbers stored under "TransEfftype", 1 to 6 in the order of the rows of
 * EffectSettingActivity.
 */
public class EffectView extends ViewFlipper {
	public static final int ANI_UP = 1;
	public static final int ANI_DOWN = 2;
	public static final int ANI_LEFT = 3;
	public static final int ANI_RIGHT = 4;
	public static final int ANI_ROTATE = 5;
	public static final int ANI_SCALE = 6;

	public EffectView(Context context) {
		super(context);
	}

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the in and out animations of the effect; the centre is the pivot of the 3D turns. Any
	 * other number keeps the animations set before.
	 */
	public void setAnimation(int type, int centerX, int centerY) {
		switch (type) {
		case ANI_UP:
			setInAnimation(EffectAnimations.getUpIn());
			setOutAnimation(EffectAnimations.getUpOut());
			break;
		case ANI_DOWN:
			setInAnimation(EffectAnimations.getDownIn());
			setOutAnimation(EffectAnimations.getDownOut());
			break;
		case ANI_LEFT:
			setInAnimation(EffectAnimations.getLeftIn());
			setOutAnimation(EffectAnimations.getLeftOut());
			break;
		case ANI_RIGHT:
			setInAnimation(EffectAnimations.getRightIn(centerX, centerY));
			setOutAnimation(EffectAnimations.getRightOut(centerX, centerY));
			break;
		case ANI_ROTATE:
			setInAnimation(EffectAnimations.getRotateIn());
			setOutAnimation(EffectAnimations.getRotateOut());
			break;
		case ANI_SCALE:
			setInAnimation(EffectAnimations.getScaleIn(centerX, centerY));
			setOutAnimation(EffectAnimations.getScaleOut(centerX, centerY));
			break;
		default:
			break;
		}
	}

	/**
	 * Starts flipping the children at the flip interval.
	 */
	public void start() {
		startFlipping();
	}
}
