/*
 * Shows a grid of recommended themes and an auto-advancing banner of top items, both filled from
 * one POST request made on a background thread. onCreateView wires the grid-click and page-change
 * listeners, then calls init only when ManagetUtil reports a network; otherwise it just shows
 * ll_loading. init parses the JSON "data" array into list and "tops" into listtops, then on the UI
 * thread builds the grid adapter, one banner ImageView and one indicator dot per top item, and
 * starts the banner. The static handlerpage re-posts itself every 5000 ms while the static
 * isRunning flag is true, each time moving the shared static viewPager forward one page.
 */
package com.galtato.theme;

import android.R;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.AdAsyncImageLoader;
import com.ad.HttpConnectWrapper;
import com.ad.ManagetUtil;
import com.galtato.guardianlauncher.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedFragment extends Fragment {
	private GridView gv_gridView_re;
	private List<themeson> list;
	private LinearLayout pointGroup;

	// 定义一个View对象
	private View view;

	/**
	 * Index of the indicator dot currently enabled; onPageSelected disables it and stores the new
	 * index. Starts at 0, matching the first dot that init enables.
	 */
	protected int lastPosition;
	private LinearLayout ll_loading;
	private List<themesontops> listtops;
	/**
	 * Shared by every instance through the static handler; set true once the banner has items and
	 * cleared in onResume, after which the next handled message still advances the page but no
	 * longer schedules another.
	 */
	private static boolean isRunning = false;

	/**
	 * Each message advances one page and, while isRunning is true, schedules the next one 5000 ms
	 * later, so the single send in init starts a chain that ends once the flag is cleared.
	 */
	private static Handler handlerpage = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			if (isRunning) {
				handlerpage.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	/**
	 * Static so the static handler can reach it; each onCreateView overwrites it with the newly
	 * inflated pager.
	 */
	private static ViewPager viewPager;
	private ArrayList<ImageView> imageList;
	private ArrayList<String> adimageUrlList;
	private ArrayList<R.integer> idimageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = getActivity().getLayoutInflater().inflate(com.galtato.guardianlauncher.R.layout.fragment_recommend, null);

		pointGroup = (LinearLayout) view.findViewById(com.galtato.guardianlauncher.R.id.point_group);
		gv_gridView_re = (GridView) view.findViewById(com.galtato.guardianlauncher.R.id.gv_gridView_re);
		ll_loading = (LinearLayout) view.findViewById(com.galtato.guardianlauncher.R.id.ll_loading_re);
		viewPager = (ViewPager) view.findViewById(com.galtato.guardianlauncher.R.id.viewpager1);

		gv_gridView_re.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// list stays null when init never ran (no network), and the size check covers taps
				// before the background parse has filled it; the preview is opened with the theme
				// id and type "1".
				if (list != null) {
					if (position < list.size()) {
						Intent i = new Intent(getActivity(), ThemepreActivity.class);
						i.putExtra("id", list.get(position).getId());
						i.putExtra("type", "1");
						startActivity(i);
					}

				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// 将页码映射到指示点的下标
				position = position % imageList.size();

				// Enable the dot for the new page, disable the previous one, then remember the new
				// index for the next change.
				pointGroup.getChildAt(position).setEnabled(true);
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;

			}
		});

		// A result of 0 from checkNetWorkInfo skips the request entirely, leaving only the loading
		// layout visible.
		if (ManagetUtil.checkNetWorkInfo(getActivity()) != 0) {
			init();
		} else {
			ll_loading.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void init() {
		// Fresh lists on each call; the worker thread appends to them and the UI runnable posted
		// afterwards reads them.
		list = new ArrayList<themeson>();
		listtops = new ArrayList<themesontops>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String urlStr = "http://203.0.113.10/launcherserver/service/launcher/theme!getTheme2";

					// Form-encoded request body; the response text is parsed as JSON below.
					String content = "type=1";

					String mString = HttpConnectWrapper.sendPostOne(urlStr, content);

					LogUtil.i("RecommendedFragment:" + mString.toString());
					if (mString != "" || !TextUtils.isEmpty(mString)) {
						// Any JSON problem, including a missing "data" or "tops" key, is logged
						// and whatever was already added to the lists is kept.
						try {
							JSONObject object = new JSONObject(mString);

							JSONArray arr = object.getJSONArray("data");
							// Each "data" entry becomes a themeson with name, downloadCount,
							// advertUrl and id; getString throws if any key is absent, which ends
							// both loops.
							for (int i = 0; i < arr.length(); i++) {
								themeson son = new themeson();
								JSONObject jb = (JSONObject) arr.get(i);
								son.setName(jb.getString("name"));
								son.setNumber(jb.getString("downloadCount"));
								son.setPic(jb.getString("advertUrl"));
								son.setId(jb.getString("id"));

								list.add(son);
							}
							// The "tops" array is read only after every "data" entry parsed; its
							// entries carry just the banner image URL and id.
							JSONArray arrtops = object.getJSONArray("tops");
							for (int i = 0; i < arrtops.length(); i++) {
								themesontops sontops = new themesontops();
								JSONObject jbtops = (JSONObject) arrtops.get(i);
								sontops.setPic(jbtops.getString("advertUrl"));
								sontops.setId(jbtops.getString("id"));

								listtops.add(sontops);
							}
						} catch (JSONException e) {
							LogUtil.i("RecommendedFragment:" + e);
						}

					} else {
						LogUtil.i("mString:null");
					}
					// The UI step runs even when parsing failed or the response was empty, so the
					// grid and banner are built from whatever the lists hold, possibly nothing.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ll_loading.setVisibility(View.INVISIBLE);
							// The adapter reads the fragment's list field directly, so it shows
							// exactly the entries parsed above.
							gv_gridView_re.setAdapter(new RecommendedAdapter());
							imageList = new ArrayList<ImageView>();

							int index = 0;
							for (int i = 0; i < listtops.size(); i++) {
								// One banner page per top item, filled by the async loader.
								final ImageView image = new ImageView(getActivity());
								// 异步加载
								Drawable drawable = AdAsyncImageLoader.getImgInstance(getActivity()).loadDrawable(listtops.get(i).getPic(),
										new AdAsyncImageLoader.ImageCallback() {

											@Override
											public void imageLoaded(Drawable imageDrawable, String imageUrl) {

												if (imageDrawable != null && image != null) {
													image.setImageDrawable(imageDrawable);
												}
											}
										});
								// A drawable returned at once is applied immediately; the callback
								// above covers one delivered later.
								if (drawable != null) {
									image.setImageDrawable(drawable);
								}
								image.setScaleType(ImageView.ScaleType.FIT_XY);

								imageList.add(image);
								// 添加指示点
								ImageView point = new ImageView(getActivity());
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.rightMargin = 10;
								point.setLayoutParams(params);
								point.setBackgroundResource(com.galtato.guardianlauncher.R.drawable.point_bg);
								// index is 0, so only the first dot starts enabled, which agrees
								// with lastPosition's initial value.
								if (i == index) {
									point.setEnabled(true);
								} else {
									point.setEnabled(false);
								}
								pointGroup.addView(point);
							}
							if (listtops != null && listtops.size() != 0) {
								viewPager.setAdapter(new IndexPagerAdapter(getActivity(), imageList, listtops));
								// Starts on a page that maps to dot 0: with 3 items, 50 - 50 % 3 =
								// 48 and 48 % 3 = 0, so the first image shown and the enabled dot
								// agree.
								viewPager.setCurrentItem(50 - (50 % imageList.size()));

								// The flag is set before the first send so the handler keeps
								// re-posting; without top items the pager gets no adapter and no
								// timer starts.
								isRunning = true;
								handlerpage.sendEmptyMessageDelayed(0, 5000);
							} else {
								viewPager.setAdapter(null);
							}

						}
					});

				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Cached child views of one grid cell, stored as the cell's tag so reused cells skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView downloadCount;
		ImageView icon;
		TextView name;
	}

	/**
	 * Backed directly by the fragment's list field; getItemId is simply the position.
	 */
	private class RecommendedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 复用旧View
			View view;
			ViewHolder holder;
			final themeson item = (themeson) this.getItem(position);
			// A recycled view is reused only if it is a LinearLayout, whose tag then supplies the
			// holder set when it was inflated.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), com.galtato.guardianlauncher.R.layout.themereagment, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(com.galtato.guardianlauncher.R.id.imageView1);
				holder.name = (TextView) view.findViewById(com.galtato.guardianlauncher.R.id.textView1);
				holder.downloadCount = (TextView) view.findViewById(com.galtato.guardianlauncher.R.id.textView2);
				view.setTag(holder);
			}
			holder.name.setText(item.getName());
			// Download count followed by the theme_loadingnum string, e.g. "120" plus that suffix.
			holder.downloadCount.setText(item.getNumber() + getResources().getString(com.galtato.guardianlauncher.R.string.theme_loadingnum));
			// Tagging the icon with its URL lets the async callback find it; if the cell has since
			// been rebound to another item its tag differs, so the late image for the old URL is
			// not found and doesn't overwrite it.
			holder.icon.setTag(item.getPic());
			Drawable drawable = AdAsyncImageLoader.getImgInstance(getActivity()).loadDrawable(item.getPic(), new AdAsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					View v = gv_gridView_re.findViewWithTag(imageUrl);
					if (v instanceof ImageView) {
						ImageView view = (ImageView) v;
						if (imageDrawable != null && view != null) {
							view.setImageDrawable(imageDrawable);
						}
					}

				}
			});
			if (drawable != null) {
				holder.icon.setImageDrawable(drawable);
			}
			return view;
		}

	}

	/**
	 * 恢复时停止自动轮播
	 */
	@Override
	public void onResume() {
		super.onResume();
		isRunning = false;
	}
}
