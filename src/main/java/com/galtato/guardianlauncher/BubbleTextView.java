package com.galtato.guardianlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A desktop cell: the item's icon with its label under it, in the grid's text size and colour.
 */
public class BubbleTextView extends TextView {

	public BubbleTextView(Context context) {
		super(context);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void applyFromItem(ItemInfo info, Bitmap icon, int textColor) {
		setGravity(Gravity.CENTER_HORIZONTAL);
		setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
		setText(info.title);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, Launcher.grid.iconTextSize);
		setTextColor(textColor);
		setSingleLine();
		setTag(info);
	}
}
