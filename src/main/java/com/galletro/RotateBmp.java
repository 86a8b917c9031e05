package com.galletro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * View that spins bmpScan about the view centre, redrawn by its own background thread.
 */
public final class RotateBmp extends View implements Runnable {
	private Bitmap bmpIcon;
	private Bitmap bmpScan = null;
	private int centerX = 0;
	private int centerY = 0;
	private float rotateAngle = 0.0F;
	private Matrix rotateMatrix = new Matrix();
	private Thread rotateThread;
	private boolean rotating;

	public RotateBmp(Context context) {
		super(context);
	}

	public final void setBmpIcon(Bitmap pBitmap) {
		this.bmpIcon = pBitmap;
	}

	public final void setScanBmp(Bitmap pBitmap) {
		this.bmpScan = pBitmap;
	}

	/**
	 * Starts a new thread only if none exists or the current one is marked interrupted, so
	 * repeated calls don't stack threads. The thread runs only while the view is attached, so a
	 * call before that is kept until the view is attached.
	 */
	public final void startRotation() {
		this.rotating = true;
		if (!isAttachedToWindow()) {
			return;
		}
		if (this.rotateThread == null) {
			this.rotateThread = new Thread(this);
			this.rotateThread.start();
		} else if (this.rotateThread.isInterrupted()) {
			this.rotateThread = new Thread(this);
			this.rotateThread.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.rotating) {
			startRotation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.rotateThread != null) {
			this.rotateThread.interrupt();
			this.rotateThread = null;
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre is taken on the first draw after layout. While width is still 0 it is retried
		// on later draws.
		if (this.centerX == 0) {
			this.centerX = getWidth() / 2;
			this.centerY = getHeight() / 2;
		}

		if (this.bmpScan != null) {
			this.rotateAngle += 8.0F;
			this.rotateMatrix.reset();
			// The pivot is fixed at bitmap pixel (50,50), which is the bitmap's centre only for a
			// 100x100 bitmap.
			this.rotateMatrix.setRotate(this.rotateAngle, 50.0F, 50.0F);
			// Width is used for both offsets, so the bitmap is centred correctly only when it is
			// square.
			this.rotateMatrix.postTranslate(centerX - bmpScan.getWidth() / 2, centerY - bmpScan.getWidth() / 2);
			canvas.drawBitmap(this.bmpScan, this.rotateMatrix, null);
		}
	}

	@Override
	public void run() {
		// Asks for a redraw about every 3 ms. An interrupt during sleep sets the flag again, so
		// the loop ends after one more redraw.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(3L);
			} catch (Exception e) {
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
	}
}
