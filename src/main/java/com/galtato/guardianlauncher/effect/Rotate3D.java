package com.galtato.guardianlauncher.effect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view in 3D from one angle to another around a centre point, moving it from one depth
 * to another on the way. rotateY true turns about the vertical axis, false about the horizontal
 * axis.
 */
public class Rotate3D extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mFromDepth;
	private final float mToDepth;
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mRotateY;
	private Camera mCamera;

	public Rotate3D(float fromDegrees, float toDegrees, float fromDepth, float toDepth,
			float centerX, float centerY, boolean rotateY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mFromDepth = fromDepth;
		mToDepth = toDepth;
		mCenterX = centerX;
		mCenterY = centerY;
		mRotateY = rotateY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		float depth = mFromDepth + (mToDepth - mFromDepth) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		if (mRotateY) {
			mCamera.rotateY(degrees);
		} else {
			mCamera.rotateX(degrees);
		}
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
