package com.galletro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtils {
	/**
	 * Rounds half up: 75 dp at density 1.5 gives 112.5 + 0.5, truncated to 113 px.
	 */
	public static int dp2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (0.5F + dpValue * density);
	}

	/**
	 * Returns a NinePatchDrawable when the decoded bitmap carries a nine-patch chunk, otherwise a
	 * plain BitmapDrawable. Returns null for a null context or empty name.
	 */
	public static Drawable loadDrawable(Context context, String drawableFileName) {
		Drawable drawable = null;
		if (context != null && !TextUtils.isEmpty(drawableFileName)) {
			drawable = new BitmapDrawable(context.getResources(), getBmp(context, drawableFileName));
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			byte[] chunk = bitmap.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				drawable = new NinePatchDrawable(context.getResources(),
						bitmap, chunk, new Rect(), null);
			}
		}
		return drawable;
	}
	
	/**
	 * Reads fileName from the app's assets. Returns null when the context is null, the name is
	 * empty, or the asset can't be opened.
	 */
	static Bitmap getBmp(Context context, String fileName) {
		if (context != null && !TextUtils.isEmpty(fileName)) {
			Bitmap bitmap = null;
			try {
				InputStream in = context.getResources().getAssets().open(fileName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Tags the decoded bitmap as 320 dpi.
				options.inDensity = 320;
				bitmap = BitmapFactory.decodeStream(in, new Rect(), options);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		return null;
	}
}
