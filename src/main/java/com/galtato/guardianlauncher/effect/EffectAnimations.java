/*
 * Factory of view transition animations. Each getter builds a new AnimationSet whose children
 * share one interpolator. Most of them take their length from the shared static duration (300 ms
 * by default). The Rotate3D-based getters instead give their child a fixed 400 ms.
 */
package com.galtato.guardianlauncher.effect;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class EffectAnimations {
	private static int relativeToParent = Animation.RELATIVE_TO_PARENT;
	private static int relativeToSelf = Animation.RELATIVE_TO_SELF;
	/**
	 * The value is read when each set is built, so setDuration affects only sets created
	 * afterwards.
	 */
	private static int duration = 300;

	public static void setDuration(int ms){
		duration = ms;
	}

	/**
	 * Moves along X from one parent width to the right (1.0) back to its own place (0.0), so the
	 * view slides in from the right.
	 */
	public static AnimationSet getUpIn(){
		AnimationSet set = new AnimationSet(true);

		Animation ta = new TranslateAnimation( relativeToParent, 1.f, relativeToParent, 0.f,
				relativeToParent, 0.f, relativeToParent, 0.f
				);

		set.addAnimation(ta);
		set.setDuration(duration);
		
		return set;
	}
	/**
	 * Moves from its own place out to one parent width to the right.
	 */
	public static AnimationSet getUpIns(){
		AnimationSet set = new AnimationSet(true);

		Animation ta = new TranslateAnimation( relativeToParent, 0.f, relativeToParent, 1.f,
				relativeToParent, 0.f, relativeToParent, 0.f
				);

		set.addAnimation(ta);
		set.setDuration(duration);
		
		return set;
	}

	public static AnimationSet getUpOut(){
		AnimationSet set = new AnimationSet(true);

		// Moves from its own place to one parent width to the left (-1.0).
		Animation ta = new TranslateAnimation( relativeToParent, 0.f,
				relativeToParent, -1.f,
				relativeToParent, 0.f,
				relativeToParent, 0.f
				);

		set.setRepeatCount(1);
		set.setRepeatMode(Animation.REVERSE);

		// A duration set on an AnimationSet is pushed down to its children, so calling it before
		// addAnimation works the same as calling it after.
		set.setDuration(duration);
		set.addAnimation(ta);

		return set;
	}
	
	public static AnimationSet getUpOuts(){
		AnimationSet set = new AnimationSet(true);

		Animation ta = new TranslateAnimation( relativeToParent, -1.f,
				relativeToParent, 0.f,
				relativeToParent, 0.f,
				relativeToParent, 0.f
				);


		set.addAnimation(ta);
		set.setDuration(duration);
		return set;
	}

	public static AnimationSet getDownIn(){
		AnimationSet set = new AnimationSet(true);

		// Grows from 0 to full size around the view's centre (pivot 0.5, 0.5) while fading in,
		// after a 50 ms delay.
		ScaleAnimation sa = new ScaleAnimation( 0.f, 1.f, 0.f, 1.f,
				relativeToSelf, .5f, relativeToSelf, .5f
				);
		Animation aa = new AlphaAnimation(0f, 1f);

		set.addAnimation(sa);
		set.addAnimation(aa);

		set.setStartOffset(50);
		set.setDuration(duration);

		return set;
	}

	public static AnimationSet getDownOut(){
		AnimationSet set = new AnimationSet(true);
		Animation ta = new TranslateAnimation( relativeToParent, 0.f,
				relativeToParent, -1.f,
				relativeToParent, 0.f,
				relativeToParent, 0.f
				);


		set.addAnimation(ta);

		set.setDuration(duration);

		return set;
	}
	
	public static AnimationSet getLeftIn(){
		AnimationSet set = new AnimationSet(true);

		// The X pivot is 3.0 of the view's own width, so the view grows out of a point three
		// widths to its right.
		ScaleAnimation sa = new ScaleAnimation( 0.f, 1.f, 0.f, 1.f,
				relativeToSelf, 3.f, relativeToSelf, .5f
				);

		set.addAnimation(sa);
		set.setDuration(duration);

		return set;
	}
	public static AnimationSet getLeftOut(){
		AnimationSet set = new AnimationSet(true);

		// Shrinks to nothing toward a point two widths to the left of the view (pivot -2.0).
		ScaleAnimation sa = new ScaleAnimation( 1.f, 0.f, 1.f, 0.f,
				relativeToSelf, -2.f, relativeToSelf, .5f
				);

		set.addAnimation(sa);
		set.setDuration(duration);

		return set;
	}
	
	public static AnimationSet getRightIn(int mCenterX ,int mCenterY){
		AnimationSet set = new AnimationSet(true);
		Rotate3D leftAnimation = new Rotate3D(90, 0, 0.0f, 0.0f, mCenterX, mCenterY, true);
		// This duration is set on the child and not on the set, so the shared duration field does
		// not apply.
		leftAnimation.setDuration(400);
		set.addAnimation(leftAnimation);
		set.setStartOffset(200);
		return set;
	}
	
	public static AnimationSet getRightOut(int mCenterX ,int mCenterY){
		AnimationSet set = new AnimationSet(true);
		Rotate3D rightAnimation = new Rotate3D(0, -90, 0.0f, 0.0f, mCenterX, mCenterY, true);
		rightAnimation.setDuration(400);
		set.addAnimation(rightAnimation);
		return set;
	}


	public static AnimationSet getRotateIn(){
		AnimationSet set = new AnimationSet(true);
		// The pivot lies two heights below the view. Worked example: -305° points the same way as
		// +55°, and ending at -360° is upright again, so the view swings 55° back to rest;
		// getRotateOut covers the same 55° from 0 to -55.
		RotateAnimation ra = new RotateAnimation(-305, -360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, 2.f);

		set.addAnimation(ra);
		set.setDuration(duration);

		return set;
	}
	public static AnimationSet getRotateOut(){
		AnimationSet set = new AnimationSet(true);
		RotateAnimation ra = new RotateAnimation(0, -55, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, 2.f);

		set.addAnimation(ra);
		set.setDuration(duration);

		return set;
	}

	public static AnimationSet getFadeIn(){
		AnimationSet set = new AnimationSet(true);
		Animation aa = new AlphaAnimation(0f, 1f);

		set.addAnimation(aa);
		set.setDuration(duration);

		return set;
	}

	public static AnimationSet getFadeOut(){
		AnimationSet set = new AnimationSet(true);
		Animation aa = new AlphaAnimation(1f, 0f);

		set.addAnimation(aa);
		set.setDuration(duration);

		return set;
	}
	
	
	public static AnimationSet getScaleIn(int mCenterX ,int mCenterY){
		AnimationSet set = new AnimationSet(true);
		// Same angles and centre as getRightIn/getRightOut, but with false as the last Rotate3D
		// argument and no start offset.
		Rotate3D leftAnimation = new Rotate3D(90, 0, 0.0f, 0.0f, mCenterX, mCenterY, false);
		leftAnimation.setDuration(400);
		set.addAnimation(leftAnimation);
		return set;
	}
	
	public static AnimationSet getScaleOut(int mCenterX ,int mCenterY){
		AnimationSet set = new AnimationSet(true);
		Rotate3D rightAnimation = new Rotate3D(0, -90, 0.0f, 0.0f, mCenterX, mCenterY, false);
		rightAnimation.setDuration(400);
		set.addAnimation(rightAnimation);
		return set;
	}


	public static Animation getScaleIn1(){
		// These four getters build no animation, so callers must check for null before using the
		// result.
		return null;
	}

	public static Animation getScaleOut1(){
		return null;
	}

	public static Animation getScaleIn2(){
		return null;
	}

	public static Animation getScaleOut2(){
		return null;
	}

	public static Animation getScaleIn3(){
		AnimationSet set = new AnimationSet(true);

		// Starts one parent width to the right and one parent height below its place, then moves
		// diagonally in to (0, 0).
		Animation ta = new TranslateAnimation( relativeToParent, 1.f, relativeToParent, 0.f,
				relativeToParent, 1.f, relativeToParent, 0.f
				);

		set.addAnimation(ta);
		set.setDuration(duration);
		return set;
	}

	public static Animation getScaleOut3(){
		AnimationSet set = new AnimationSet(true);

		// Leaves toward the lower left, ending one parent width left and one parent height down.
		Animation ta = new TranslateAnimation( relativeToParent, 0.f,
				relativeToParent, -1.f,
				relativeToParent, 0.f,
				relativeToParent, 1.f
				);

		set.addAnimation(ta);

		set.setDuration(duration);

		return set;
	}
}
