package com.galtato.guardianlauncher;

/**
 * Where a dragged item lands.
 */
public interface DropTarget {
	class DragObject {
		public Object dragInfo;
		public DragSource dragSource;
	}
}
