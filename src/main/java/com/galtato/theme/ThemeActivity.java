/*
 * Hosts two pages in a ViewPager, a RecommendedFragment at index 0 and a NewFragment at index 1,
 * under two title tabs. Tapping a tab moves the pager and swiping restyles the tabs, both through
 * toLeft and toRight, so the tab highlight follows the page either way. The image button opens
 * MyloadedThemeActivity. The nested Adapter builds theme grid cells with async icons and opens
 * ThemepreActivity on tap.
 */
package com.galtato.theme;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.AdAsyncImageLoader;
import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView iv_imageView_me;
	private TextView tv_textView_recommend;
	private TextView tv_textView_new;
	private GridView gv_gridView_re;
	private GridView gv_gridView_new;
	private List<themeson> listrecom;
	private List<themeson> listrenew;

	private LinearLayout ll_loading_re;
	private LinearLayout ll_loading_new;
	private NewFragment newFragment;
	private RecommendedFragment recommendedFragment;
	private ViewPager viewpager;
	/**
	 * Order fixes the page indexes: 0 is recommended, 1 is new; onPageSelected and onClick rely on
	 * it.
	 */
	private ArrayList<Fragment> fragmentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themeactivity);

		newFragment = new NewFragment();
		recommendedFragment = new RecommendedFragment();
		iv_imageView_me = (ImageView) findViewById(R.id.iv_imageView_me);
		tv_textView_recommend = (TextView) findViewById(R.id.tv_textView_recom);
		tv_textView_new = (TextView) findViewById(R.id.tv_textView_new);

		tv_textView_new.setOnClickListener(this);
		tv_textView_recommend.setOnClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.fragments);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(recommendedFragment);
		fragmentList.add(newFragment);
		viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewpager.setCurrentItem(0);
		// The page listener is attached only below, so the styling for page 0 is applied here
		// directly.
		toLeft();
		iv_imageView_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ThemeActivity.this, MyloadedThemeActivity.class);
				startActivity(i);
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Positions match fragmentList order; any other value leaves the tabs unchanged.
				switch (position) {
				case 0:
					toLeft();
					break;
				case 1:
					toRight();
					break;
				}

			}
		});
	}


	/**
	 * Returns the prebuilt fragments by index instead of creating new ones, so the page count is
	 * the list size, 2 here.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

	}
	static class ViewHolder {
		TextView downloadCount;
		ImageView icon;
		TextView name;
	}

	/**
	 * Grid adapter over a caller-supplied list and GridView; getItem returns null and getItemId 0,
	 * so getView and its click handler read items from list directly.
	 */
	private class Adapter extends BaseAdapter {
		List<themeson> list;
		GridView gridView;

		public Adapter(List<themeson> listrenew, GridView gv_gridView_new) {
			this.list = listrenew;
			this.gridView = gv_gridView_new;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(), R.layout.themereagment, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.imageView1);
				holder.name = (TextView) view.findViewById(R.id.textView1);
				holder.downloadCount = (TextView) view.findViewById(R.id.textView2);
				view.setTag(holder);
			}
			holder.name.setText(list.get(position).getName());
			holder.downloadCount.setText(list.get(position).getNumber() + getResources().getString(R.string.theme_loadingnum));
			// The icon is tagged with its URL so the callback can look it up in gridView; a cell
			// rebound to another item has a different tag and is left alone.
			holder.icon.setTag(list.get(position).getPic());
			Drawable drawable = AdAsyncImageLoader.getImgInstance(getApplicationContext()).loadDrawable(list.get(position).getPic(),
					new AdAsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							View v = gridView.findViewWithTag(imageUrl);
							if (v instanceof ImageView) {
								ImageView view = (ImageView) v;
								if (imageDrawable != null && view != null) {
									view.setImageDrawable(imageDrawable);
								}
							}

						}
					});
			// FIT_XY is set only when a drawable comes back at once; icons arriving through the
			// callback keep the layout's scale type.
			if (drawable != null) {
				holder.icon.setImageDrawable(drawable);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// The listener is replaced on every bind; the captured position picks the item, and
			// the intent carries its id, name and number.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), ThemepreActivity.class);
					i.putExtra("id", list.get(position).getId());
					i.putExtra("name", list.get(position).getName());
					i.putExtra("number", list.get(position).getNumber());

					startActivity(i);
				}
			});
			return view;
		}

	}

	@Override
	public void onClick(View view) {
		// Tabs restyle first, then move the pager; when the page actually changes, onPageSelected
		// applies the same styling again.
		switch (view.getId()) {
		case R.id.tv_textView_recom:
			toLeft();
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_textView_new:
			toRight();
			viewpager.setCurrentItem(1);
			break;
		}

	}

	/**
	 * Highlights the new tab and dims the recommend tab; toLeft is the mirror, and each sets
	 * background and text color of both tabs so either fully overrides the other.
	 */
	private void toRight() {
		tv_textView_new.setBackgroundResource(R.drawable.thheme_title_press);
		tv_textView_recommend.setTextColor(getResources().getColor(R.color.theme_bg));
		tv_textView_recommend.setBackgroundResource(R.drawable.thheme_title_no);
		tv_textView_new.setTextColor(getResources().getColor(R.color.theme_press));
	}

	private void toLeft() {
		tv_textView_new.setBackgroundResource(R.drawable.thheme_title_no);
		tv_textView_new.setTextColor(getResources().getColor(R.color.theme_bg));
		tv_textView_recommend.setBackgroundResource(R.drawable.thheme_title_press);
		tv_textView_recommend.setTextColor(getResources().getColor(R.color.theme_press));
	}

	/**
	 * super is not called, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
