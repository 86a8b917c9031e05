/*
 * Adapts a JSON array of ad objects to item views. Each getView call inflates a fresh item, fills
 * the title and image from the entry at that position, and attaches the tap and long-press
 * handlers. The item count and getItem come straight from the array, and the position doubles as
 * the item id.
 */
package com.galtato.guardianlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.AdAsyncImageLoader;
import com.galtato.guardianlauncher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the AD flipper per entry of "scrollViews": the ad's image and title. A tap opens the
 * ad's "ad_url"; a long press hands the whole widget to the launcher.
 */
public class AD_Adapter extends BaseAdapter {
	private Context context;
	private JSONArray arr;

	public AD_Adapter(Context context, JSONArray arr) {
		this.context = context;
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.length();
	}

	@Override
	public Object getItem(int position) {
		return arr.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adpush_layout_item, parent, false);
		final ImageView img = (ImageView) view.findViewById(R.id.adpust_layout_item_img);
		TextView tv = (TextView) view.findViewById(R.id.adpust_layout_item_tv);
		// url stays null when the entry is not an object or lacks ad_title or ad_url, since
		// getString throws before url is set; a tap then does nothing. A missing ad_img leaves url
		// already set.
		String url = null;
		try {
			JSONObject ad = arr.getJSONObject(position);
			tv.setText(ad.getString("ad_title"));
			url = ad.getString("ad_url");
			Drawable cachedImage = AdAsyncImageLoader.getImgInstance(context).loadDrawable(ad.getString("ad_img"),
					new AdAsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							img.setImageDrawable(imageDrawable);
						}
					});
			// A drawable already in the loader's cache is shown at once; otherwise the callback
			// sets it on the same ImageView once loading ends.
			if (cachedImage != null)
				img.setImageDrawable(cachedImage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String ad_url = url;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad_url != null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_url));
					// Starting an activity from a context that is not an Activity throws without
					// FLAG_ACTIVITY_NEW_TASK.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press is reported for the whole AD widget view, reached through the
				// static launcher field, not for this single item.
				AD_widget.launcher.onLongClick(AD_widget.getInstance().getView());
				return true;
			}
		});
		return view;
	}
}
