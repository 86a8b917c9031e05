/*
 * Builds, once until cleared, the launcher view that rotates through ads taken from the cached ad
 * JSON. getInstance(context, item) creates the single instance, whose constructor inflates the
 * layout, fills an AdapterViewFlipper from the scrollViews array and wires a refresh button to
 * show the next ad; getInstance() just returns that instance or null. setLauncher must be called
 * first, because the static launcher is the Context handed to AD_getFromNetwork.
 */
package com.galtato.guardianlauncher.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;

import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.LauncherAppWidgetInfo;
import com.galtato.guardianlauncher.MyWidget;
import com.galtato.guardianlauncher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AD_widget {
	private MyWidget v;
	private Context context;
	private AD_Adapter adapter;
	private LauncherAppWidgetInfo item;
	public static Launcher launcher;

	public static void setLauncher(Launcher laun) {
		launcher = laun;
	}

	public static AD_widget ad_widget = null;

	public static AD_widget getInstance() {
		if (ad_widget == null) {
			return null;
		}
		return ad_widget;
	}

	public static AD_widget getInstance(Context context,
			LauncherAppWidgetInfo item) {
		if (ad_widget == null) {
			ad_widget = new AD_widget(context, item);
		}

		return ad_widget;
	}

	public AD_widget(Context context, LauncherAppWidgetInfo item) {
		super();
		this.context = context;
		this.item = item;

		initView();
	}

	public MyWidget getView() {
		return v;
	}

	public void initView() {

		AD_getFromNetwork data = new AD_getFromNetwork(launcher);

		String json_data_str;
		
		// read the cached json data, then refresh the cache from the network
		synchronized (data) {
			json_data_str = data.getData();
		}
		// The background refresh only updates the disk cache; this view keeps the data read above,
		// so new ads appear when the widget is next built.
		data.start();
		
		JSONObject jsonobject = null;
		JSONArray ad_arr = null;
		try {
			jsonobject = new JSONObject(json_data_str);
			jsonobject = jsonobject.getJSONObject("data");
			// ad_arr ends up as the scrollViews array whenever data has at least one key; an empty
			// data object or a missing array leaves it null.
			for (int i = 0; i < jsonobject.length(); i++) {
				ad_arr = jsonobject.getJSONArray("scrollViews");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		v = (MyWidget) LayoutInflater.from(context).inflate(
				R.layout.adpush_layout, null);
		final AdapterViewFlipper avf = (AdapterViewFlipper) v
				.findViewById(R.id.viewFlipper);

		// With no array the flipper is left without an adapter.
		if (ad_arr != null) {
			adapter = new AD_Adapter(context, ad_arr);
			avf.setAdapter(adapter);
		}
		final ImageView iv = (ImageView) v.findViewById(R.id.reflash);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv.clearAnimation();
				iv.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.xuanzhuan));
				avf.showNext();
			}
		});
		// Tagging the view with its item lets code holding only the view find its
		// LauncherAppWidgetInfo.
		v.setTag(item);
	}

	public LauncherAppWidgetInfo getItem() {
		return item;
	}

	public void clear() {
		// After clearing, the next two-argument getInstance builds a fresh widget and rereads the
		// cache.
		ad_widget = null;
	}

}
