package com.galtato.guardianlauncher;

/**
 * Drags end at once (the item is dropped on the first free desktop cell), so none is ever in
 * progress.
 */
class DragController {
	boolean isDragging() {
		return false;
	}
}
