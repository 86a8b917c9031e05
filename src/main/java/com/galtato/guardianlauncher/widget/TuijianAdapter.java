/*
 * Fills the recommendation grid of Widget_Layout from the JSON array returned by
 * Icon_json_data.getAppsICONdata(), one cell per entry. Each cell shows the entry's appname and,
 * at the first four positions, a fixed icon. A download badge stays visible only when no activity
 * is found for the entry's pkgname. A click reads the cell's position back from the view tag,
 * launches the app if it is installed or opens its store details page if not, and then finishes
 * the host activity.
 */
package com.galtato.guardianlauncher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.guardianlauncher.AllAppsList;
import com.galtato.guardianlauncher.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class TuijianAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater layoutInflater;
	private Context context;
	private Widget_Layout activity;
	private JSONArray data;
	
	/**
	 * getView() and onClick() both overwrite this field, so it holds only the most recent lookup.
	 */
	List<ResolveInfo> findresult;

	public TuijianAdapter(Context c,Widget_Layout activity) {
		this.context = c;
		this.activity=activity;
		layoutInflater = LayoutInflater.from(this.context);
		data=Icon_json_data.getAppsICONdata();
	}

	public int getCount() {
		return data.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is not reused.
		View view=layoutInflater.inflate(R.layout.mytools_layout_item, null);
		TextView tv=(TextView)view.findViewById(R.id.title);
		ImageView img=(ImageView)view.findViewById(R.id.icon);
		ImageView img_tag=(ImageView)view.findViewById(R.id.icon_dl);
		img_tag.setVisibility(View.VISIBLE);
		try {
			// If the entry has no appname, the exception is only printed and the title keeps its
			// layout text.
			tv.setText(data.getJSONObject(position).getString("appname"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Positions 4 and above keep whatever icon the layout defines.
		switch (position) {
		case 0:
			img.setImageResource(R.drawable.apk1);
			break;
		case 1:
			img.setImageResource(R.drawable.apk2);
			break;
		case 2:
			img.setImageResource(R.drawable.apk3);
			break;
		case 3:
			img.setImageResource(R.drawable.apk4);
			break;
		}
		try {
			findresult=AllAppsList.findActivitiesForPackage(this.context, data.getJSONObject(position).getString("pkgname"));
			if(findresult==null||findresult.size()==0){
			}else{
				img_tag.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	public void onClick(View v) {
		Intent i=new Intent();
		// The tag was set from the int position in getView(), so it parses back to the array
		// index.
		int tag=Integer.parseInt(v.getTag().toString());
		try {
			String pkgname=data.getJSONObject(tag).getString("pkgname");
			findresult=AllAppsList.findActivitiesForPackage(this.context, data.getJSONObject(tag).getString("pkgname"));
			// No activity found means the package is not installed, so the store details page for
			// pkgname opens; otherwise the first resolved activity starts.
			if(findresult==null||findresult.size()==0){
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id="+pkgname));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(i);
			}else{
				ResolveInfo info=findresult.get(0);
				i.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				this.context.startActivity(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when the JSON lookup failed, so any click closes the grid.
		this.activity.finish();
	}
}
