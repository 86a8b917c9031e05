/*
 * Horizontally scrolling strip of item views supplied by an adapter. It tracks one selected index
 * and reports the positions of clicked items to a listener. setAdapter registers an observer, so
 * every data change rebuilds the row, reusing cached views per index. changeSelectedState stores
 * the index and restyles the items, and onLayout repeats that styling and scrolling after each
 * layout so the selection survives rebuilds.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationHorizontalScrollView extends HorizontalScrollView
		implements android.view.View.OnClickListener {

	private BaseAdapter mBaseAdapter;
	/**
	 * Cache of item views keyed by adapter position; each view is passed back to the adapter as
	 * the convert view on a rebuild.
	 */
	private SparseArray<View> mSparseArray;
	private FrameLayout mFrameLayout;
	private LinearLayout linearLayout;
	private OnItemClickListener onItemClickListener;
	private List<Integer> xlist;
	public NavigationHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NavigationHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	/**
	 * Selected index, applied again on every layout; it defaults to 0.
	 */
	private int pos;

	private void init() {
		mFrameLayout = new FrameLayout(getContext());
		mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The frame is the scroll view's single direct child, and the item row is placed inside
		// it.
		addView(mFrameLayout);
		mSparseArray = new SparseArray<View>();
		linearLayout = new LinearLayout(getContext());

	}

	private void buildItemView() {

		// Both containers are emptied first, so cached views can be added again without still
		// having a parent.
		mFrameLayout.removeAllViews();
		linearLayout.removeAllViews();
		if (mBaseAdapter != null) {
			xlist = new ArrayList<Integer>();
			for (int i = 0; i < mBaseAdapter.getCount(); i++) {
				View view = mBaseAdapter.getView(i, mSparseArray.get(i), this);
				view.setOnClickListener(this);
				// Stores whatever view the adapter returned, replacing any cached view at that
				// index.
				mSparseArray.put(i, view);
				linearLayout.addView(mSparseArray.get(i));
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			mFrameLayout.addView(linearLayout);
		}
	}

	@Override
	public void onClick(View view) {
		if (onItemClickListener != null) {
			// Finds the position by the identity of the clicked view; a view that is not in the
			// cache gives -1, which is passed on unchanged.
			int position = mSparseArray.indexOfValue(view);
			onItemClickListener.click(position);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View view =  linearLayout.getChildAt(i);
			// Only TextView items are restyled: each is reset to the normal color at size 16, and
			// the selected one is then highlighted.
			if (view != null && view instanceof TextView) {
				TextView tv = (TextView) view;
				if (tv != null) {
					tv.setTextColor(getResources().getColor(R.color.folder_items_text_color));
					tv.setTextSize(16);
					if( i == pos){
						tv.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
						// Scrolls so the selected item's left edge sits at the start of the
						// viewport; an xlist entry for that index, when present, replaces that
						// offset.
						this.scrollTo((int) (linearLayout.getChildAt(i).getX()), 0);
						if(xlist != null && i< xlist.size()){
							this.scrollTo(xlist.get(i), 0);
						}
					}
				}
			}
		}
	}
	public void setAdapter(BaseAdapter adapter) {
		// A null adapter is ignored, leaving any previous adapter in place.
		if (adapter != null) {
			mBaseAdapter = adapter;
			mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					buildItemView();
					super.onChanged();
				}
			});
			// Notifying right away triggers the observer, so the row is built immediately.
			mBaseAdapter.notifyDataSetChanged();
		}
	}

	public View getItemView(int index) {
		View view = mSparseArray.get(index);
		return view;
	}

	public interface OnItemClickListener {
		public void click(int index);
	}

	public void changeSelectedState(int position) {
		pos = position;
		for (int i = 0; i < mSparseArray.size(); i++) {
			View view =  getItemView(i);
			if (view != null && view instanceof TextView) {
				TextView tv = (TextView) view;
				if (tv != null) {
					tv.setTextColor(getResources().getColor(R.color.folder_items_text_color));
					tv.setTextSize(16);
					if (i == position) {
						tv.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
						// Scrolling waits until the row actually holds a child at that index.
						if(linearLayout != null && linearLayout.getChildCount()>i) {
							this.scrollTo((int) (linearLayout.getChildAt(i).getX()), 0);
							if(xlist != null && i< xlist.size()){
								this.scrollTo(xlist.get(i), 0);
							}
						}
					}
				}
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
