/*
 * Shows a grid of themes fetched from a remote service. A background thread sends "type=2", parses
 * the JSON "data" array into themeson items, and then signals the handler, which hides the loading
 * view and installs the adapter. Cells load their preview images through AdAsyncImageLoader, and a
 * tap opens ThemepreActivity with the item's id.
 */
package com.galtato.theme;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFragment extends Fragment {

	private View views;
	private GridView gv_gridView_new;
	private List<themeson> lists;
	private LinearLayout ll_loading;
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the fragment; the
	 * empty message only signals that lists has been filled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ll_loading.setVisibility(View.INVISIBLE);
			gv_gridView_new.setAdapter(new NewAdapter());
			gv_gridView_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Ignores taps beyond the parsed items.
					if(lists!=null&&position<lists.size()){
					Intent i = new Intent(getActivity(), ThemepreActivity.class);
					i.putExtra("id", lists.get(position).getId());
					// Type "2" tells ThemepreActivity that the request came from this grid, while
					// IndexPagerAdapter sends "1".
					i.putExtra("type", "2");
					startActivity(i);
					}
				}
			});
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_new, null);
		gv_gridView_new=(GridView) views.findViewById(R.id.gv_gridView_new);
		ll_loading=(LinearLayout) views.findViewById(R.id.ll_loading_new);
		// When checkNetWorkInfo returns 0, nothing is fetched and the loading view simply stays
		// visible.
		if(ManagetUtil.checkNetWorkInfo(getActivity())==0){
			ll_loading.setVisibility(View.VISIBLE);
		}else{
			init();
		}
		return views;
	}

	private void init() {
		// A fresh list is created before the thread starts, so the adapter always gets a non-null
		// list even when the request fails.
		lists = new ArrayList<themeson>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String curl = "type=2";
					String mString=HttpConnectWrapper.sendPostOne("http://203.0.113.1/launcherserver/service/launcher/theme!getTheme2", curl);

					// A null or empty response leaves lists empty, and the grid then shows no
					// cells.
					if(!TextUtils.isEmpty(mString)){

						JSONObject obj = new JSONObject(mString);
						JSONArray arr=obj.getJSONArray("data");
	                   LogUtil.i("NewFragment:" + arr.toString());
						for (int i = 0; i < arr.length(); i++) {
							themeson son=new themeson();
							JSONObject jb = (JSONObject) arr.get(i);
							son.setName(jb.getString("name"));
							// The JSON "downloadCount" goes into number and "advertUrl" into pic.
							son.setNumber(jb.getString("downloadCount"));
							son.setPic(jb.getString("advertUrl"));
							son.setId(jb.getString("id"));
							lists.add(son);
						}
					}else{
						LogUtil.i("mString:null");
					}

				} catch (JSONException e1) {
				}
				// Sent after both success and failure, so the loading view is hidden once the
				// request ends.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	private class NewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used, because clicks read items by position from lists.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			themeson item=(themeson) getItem(position);
			View view;
			ViewHolder holder;
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.themereagment, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.imageView1);
				holder.name = (TextView) view.findViewById(R.id.textView1);
				holder.downloadCount=(TextView) view.findViewById(R.id.textView2);
				view.setTag(holder);
			}
			holder.name.setText(item.getName());
			// Shows the count followed by the theme_loadingnum string.
			holder.downloadCount.setText(item.getNumber()+getResources().getString(R.string.theme_loadingnum));
			// Tagging the icon with its URL lets the callback find the cell that still shows that
			// URL; a recycled cell retagged with another URL is not found, so a late image does
			// not land in the wrong cell.
			holder.icon.setTag(item.getPic());
			Drawable drawable = AdAsyncImageLoader.getImgInstance(
					getActivity()).loadDrawable(item.getPic(),
					new AdAsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							View v = gv_gridView_new.findViewWithTag(imageUrl);
							if(v instanceof ImageView){
							   ImageView view=(ImageView) v;
								if (imageDrawable != null) {
									if(view!=null){
										 view.setImageDrawable(imageDrawable);
									}
								}
							}

						}
					});
			// A non-null return is shown at once; otherwise the cell waits for imageLoaded.
			if (drawable != null) {
				holder.icon.setImageDrawable(drawable);
			}
			return view;
		}

	}
	/**
	 * Keeps a cell's views in its tag so that recycling skips findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView downloadCount;
	}

}
