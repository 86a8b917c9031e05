/*
 * Fills a label view from an AppInfo: its icon bitmap becomes the top drawable, its title the
 * text, and the AppInfo itself the tag.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An app's icon with its label under it, tagged with the app.
 */
public class PagedViewIcon extends TextView {
	public interface PressedCallback {
		void iconPressed(PagedViewIcon icon);
	}

	public PagedViewIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void applyFromApplicationInfo(AppInfo info, boolean scaleUp, PressedCallback cb) {
		setCompoundDrawablesWithIntrinsicBounds(null,
				new BitmapDrawable(getResources(), info.iconBitmap), null, null);
		setText(info.title);
		// A tag of type AppInfo is what Workspace.beginDragShared turns into a new desktop
		// ShortcutInfo.
		setTag(info);
	}
}
