package com.galtato.guardianlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtato.guardianlauncher.effect.EffectView;

/**
 * The desktop: pages of grid.numColumns x numRows cells, one shown at a time. A fling left or right
 * turns the page with the effect chosen in EffectSettingActivity, a fling up opens the control
 * centre, and a long press on an empty spot opens the menu.
 */
public class Workspace extends EffectView {
	private Launcher mLauncher;
	private final GestureDetector mGestureDetector;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy)) {
					snapToPage(getDisplayedChild() + (dx < 0 ? 1 : -1));
				} else if (dy < 0) {
					mLauncher.showIOSUpView(View.VISIBLE);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// a long press on an item is the item's own (its remove dialog)
				if (!isOnItem(e.getX(), e.getY())) {
					mLauncher.onLongClick(Workspace.this);
				}
			}
		});
	}

	private boolean isOnItem(float x, float y) {
		ViewGroup page = (ViewGroup) getCurrentView();
		for (int i = 0; page != null && i < page.getChildCount(); i++) {
			View child = page.getChildAt(i);
			if (x >= page.getLeft() + child.getLeft() && x < page.getLeft() + child.getRight()
					&& y >= page.getTop() + child.getTop() && y < page.getTop() + child.getBottom()) {
				return true;
			}
		}
		return false;
	}

	void setup(Launcher launcher) {
		mLauncher = launcher;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a fling that starts on an icon still turns the page
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mGestureDetector.onTouchEvent(ev);
			return false;
		}
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * Shows the page, playing the stored page-change effect (1..6, in the order of the rows of
	 * EffectSettingActivity).
	 */
	void snapToPage(int page) {
		if (page < 0 || page >= getChildCount() || page == getDisplayedChild()) {
			return;
		}
		int effect = getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
				Context.MODE_PRIVATE).getInt("TransEfftype", 6);
		setAnimation(effect, getWidth() / 2, getHeight() / 2);
		setDisplayedChild(page);
	}

	CellPage getPage(int index) {
		while (getChildCount() <= index) {
			addView(new CellPage(getContext()));
		}
		return (CellPage) getChildAt(index);
	}

	/** The item's view placed in its cells; its tag is the item. */
	void addInScreen(View child, ItemInfo info) {
		child.setTag(info);
		if (child.getParent() != null) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		getPage(info.screen).addView(child);
	}

	/**
	 * Puts the item in the first free cells of the pages from the current one on, adding a page
	 * when all are full.
	 */
	void findCellForItem(ItemInfo info) {
		int columns = (int) Launcher.grid.numColumns;
		int rows = (int) Launcher.grid.numRows;
		info.spanX = Math.min(info.spanX, columns);
		info.spanY = Math.min(info.spanY, rows);
		for (int screen = getDisplayedChild();; screen++) {
			boolean[][] occupied = getPage(screen).occupied();
			for (int y = 0; y + info.spanY <= rows; y++) {
				for (int x = 0; x + info.spanX <= columns; x++) {
					if (isFree(occupied, x, y, info.spanX, info.spanY)) {
						info.screen = screen;
						info.cellX = x;
						info.cellY = y;
						return;
					}
				}
			}
		}
	}

	private static boolean isFree(boolean[][] occupied, int x, int y, int spanX, int spanY) {
		for (int i = x; i < x + spanX; i++) {
			for (int j = y; j < y + spanY; j++) {
				if (occupied[i][j]) {
					return false;
				}
			}
		}
		return true;
	}

	boolean isSwitchingState() {
		return false;
	}

	void onDragStartedWithItem(View v) {
	}

	/**
	 * Drops the dragged app at once on the first free desktop cell, then tells the source the drop
	 * succeeded.
	 */
	void beginDragShared(View child, DragSource source) {
		Object tag = child.getTag();
		ShortcutInfo info;
		if (tag instanceof ShortcutInfo) {
			info = new ShortcutInfo();
			info.title = ((ShortcutInfo) tag).title;
			info.intent = ((ShortcutInfo) tag).intent;
			info.iconBitmap = ((ShortcutInfo) tag).iconBitmap;
		} else if (tag instanceof AppInfo) {
			info = new ShortcutInfo((AppInfo) tag);
		} else {
			return;
		}
		mLauncher.showWorkspace(false);
		mLauncher.addShortcut(info);
		DropTarget.DragObject d = new DropTarget.DragObject();
		d.dragInfo = info;
		d.dragSource = source;
		source.onDropCompleted(this, d, false, true);
	}

	void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
	}

	/**
	 * One desktop page. Each child sits in the cells its ItemInfo tag names.
	 */
	static class CellPage extends ViewGroup {
		CellPage(Context context) {
			super(context);
		}

		boolean[][] occupied() {
			boolean[][] occupied = new boolean[(int) Launcher.grid.numColumns][(int) Launcher.grid.numRows];
			for (int i = 0; i < getChildCount(); i++) {
				ItemInfo info = (ItemInfo) getChildAt(i).getTag();
				for (int x = info.cellX; x < info.cellX + info.spanX && x < occupied.length; x++) {
					for (int y = info.cellY; y < info.cellY + info.spanY && y < occupied[x].length; y++) {
						occupied[x][y] = true;
					}
				}
			}
			return occupied;
		}

		private int cellWidth() {
			return getMeasuredWidth() / (int) Launcher.grid.numColumns;
		}

		private int cellHeight() {
			return getMeasuredHeight() / (int) Launcher.grid.numRows;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				ItemInfo info = (ItemInfo) child.getTag();
				child.measure(MeasureSpec.makeMeasureSpec(cellWidth() * info.spanX, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cellHeight() * info.spanY, MeasureSpec.EXACTLY));
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				ItemInfo info = (ItemInfo) child.getTag();
				int left = info.cellX * cellWidth();
				int top = info.cellY * cellHeight();
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}
}
