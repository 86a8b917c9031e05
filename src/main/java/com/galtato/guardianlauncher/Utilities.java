package com.galtato.guardianlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws app icons into bitmaps of the grid's icon size.
 */
final class Utilities {

	static Bitmap createIconBitmap(Drawable icon, Context context) {
		int size = Launcher.grid.iconSizePx;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, size, size);
		icon.draw(canvas);
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * The theme's icon background with the app's icon drawn smaller in its middle.
	 */
	static Bitmap createIconBitmapforbackguroud(Drawable icon, Context context, Bitmap background) {
		int size = Launcher.grid.iconSizePx;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (background != null) {
			canvas.drawBitmap(background, null, new Rect(0, 0, size, size), null);
		}
		int inset = size * 15 / 100;
		icon.setBounds(inset, inset, size - inset, size - inset);
		icon.draw(canvas);
		canvas.setBitmap(null);
		return bitmap;
	}
}
