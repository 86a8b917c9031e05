/*
 * Feeds a ViewPager with a fixed set of image views that repeat across many pages. Tapping a page
 * opens ThemepreActivity with the matching entry of listtops. Each page index maps to an image and
 * to a list entry by taking it modulo the image count.
 */
package com.galtato.theme;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class IndexPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> imageList;
	private Context fragmentActivity;
	private List<themesontops> listtops;
	
	public IndexPagerAdapter(Context fragmentActivity,
			ArrayList<ImageView> images,List<themesontops> listtops) {
		imageList = images;
		this.listtops=listtops;
		this.fragmentActivity=fragmentActivity;
		
	}

	// fixed page count so the pager cycles through the images
	@Override
	public int getCount() {
		// 100 pages let the user swipe well past the image count; a null or empty list gives zero
		// pages, so the modulo below never divides by zero.
		return imageList == null || imageList.isEmpty() ? 0 : 100;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// With 3 images, page 7 uses image 7 % 3 = 1, and that same view serves pages 1, 4, 7 and
		// so on.
		ImageView child = imageList.get(position % imageList.size());
		// A view still attached for another page must be detached first, because addView rejects a
		// view that already has a parent.
		if (child.getParent() != null) {
			((ViewPager) container).removeView(child);
		}
		container.addView(imageList.get(position % imageList.size()));

		imageList.get(position % imageList.size()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v!=null){
					Intent i=new Intent(fragmentActivity, ThemepreActivity.class);
					// listtops needs at least as many entries as imageList, since it is indexed by
					// the same modulo.
					i.putExtra("id", listtops.get(position % imageList.size()).getId());
					i.putExtra("type", "1");
					fragmentActivity.startActivity(i);
					
				}
				
			}
		});
		
		return imageList.get(position % imageList.size());
	}
}
