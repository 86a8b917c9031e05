/*
 * Binds running processes to list rows showing the app icon, the app label and a size in MB. Each
 * row looks up its package by the process name. The size for row i is pidSize key i, so the map
 * needs an entry for each list position. Rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.galtato.sercurity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedAdapter extends BaseAdapter{

	private List<RunningAppProcessInfo> mList;
	private Context mContext;
	private Map<Integer, Integer> pidSize;
	/**
	 * Adopts the caller's list and map only when they are non-empty; otherwise it keeps private
	 * empty ones, so later additions to the caller's collections are not seen and a new adapter is
	 * needed.
	 */
	public SpeedAdapter(Context mConetext,List<RunningAppProcessInfo> list,Map<Integer, Integer> pidSize) {
		this.mContext = mConetext;
		this.mList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		this.pidSize = new HashMap<Integer, Integer>();
		if (list != null && list.size() > 0) {
			this.mList = list;
		} 
		if (pidSize != null && pidSize.size() > 0) {
			this.pidSize = pidSize;
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public RunningAppProcessInfo getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.sercurity_speed_item, null);
			holder = new ViewHolder();
			holder.tv_icon = (ImageView) convertView.findViewById(R.id.tv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The process name is used as the package name; when it matches no package, the label
		// falls back to the name itself and the icon to the default app icon.
		String packagename = mList.get(position).processName;

		holder.tv_icon.setImageDrawable(getAppIcon(packagename));
		holder.tv_name.setText(getLabelByPackageName(packagename));
		holder.tv_desc.setVisibility(View.GONE);
		// Assumes pidSize has an entry for every position, keyed by list index.
		holder.tv_size.setText(String.valueOf(pidSize.get(position))+" MB");

		return convertView;
	}
	class ViewHolder {
		ImageView tv_icon;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_size;
	}
	/**
	 * Returns the application label, or packageName unchanged when getApplicationInfo throws.
	 */
	private String getLabelByPackageName(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		String label = packageName;
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			label = pm.getApplicationLabel(applicationInfo).toString();
		} catch (NameNotFoundException e) {
			if (TextUtils.isEmpty(packageName)) {
				label = packageName;
			}
		}finally{
			if (TextUtils.isEmpty(packageName)) {
				label = packageName;
			}
		}
		return label;
	}

	/**
	 * Falls back to the platform's default app icon when the package is unknown or no info is
	 * returned.
	 */
	private Drawable getAppIcon(String packname) {
		PackageManager pm = mContext.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packname, 0);
			if (applicationInfo != null) {
				return applicationInfo.loadIcon(pm);
			}
		} catch (NameNotFoundException e) {
		}
		return mContext.getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
	}
}
