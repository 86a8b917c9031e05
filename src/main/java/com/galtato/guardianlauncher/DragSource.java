package com.galtato.guardianlauncher;

import android.view.View;

/**
 * A view an item can be dragged out of onto the desktop.
 */
public interface DragSource {
	boolean supportsFlingToDelete();

	void onFlingToDeleteCompleted();

	void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success);
}
