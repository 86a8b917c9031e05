/*
 * Feeds the boot-receiver list. Each row shows an app's icon and label from its map, plus a toggle
 * whose state is kept in a position-keyed map. The activity writes states with setSelectState and
 * calls notifyDataSetChanged to redraw the rows.
 */
package com.galtato.sercurity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BootAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, Object>> mList;
	/**
	 * Keyed by row position; a position that was never set reads as off.
	 */
	private HashMap<Integer, Boolean> isSelected;

	public BootAdapter(Context mConetext, ArrayList<HashMap<String, Object>> list) {
		this.mContext = mConetext;
		isSelected = new HashMap<Integer, Boolean>();
		mList = new ArrayList<HashMap<String, Object>>();
		// A null or empty list leaves the adapter on its own empty list, so getCount returns zero.
		if (list != null && list.size() > 0) {
			mList = list;
		}
	}
	
	/**
	 * Any int key is stored; positions are not checked against the list.
	 */
	public void setSelectState(int position, boolean flag){
		if(isSelected!=null)isSelected.put(position, flag);
	}
	
	public boolean getSelectState(int position){
		if(isSelected!=null && isSelected.containsKey(position))return isSelected.get(position);
		else return false;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		// A recycled row reuses the holder kept in its tag instead of looking up its views again.
		if (view == null) {
			view = View.inflate(mContext, R.layout.boot_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_icon = (ImageView) view.findViewById(R.id.tv_icon);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv_icon
				.setImageDrawable((Drawable) getItem(position).get("icon"));
		viewHolder.tv_name.setText(getItem(position).get("appName").toString());
		// The state is applied again on every bind, so a recycled row does not show another row's
		// toggle.
		viewHolder.toggleButton.setChecked(getSelectState(position));
		return view;
	}

	class ViewHolder {
		ImageView tv_icon;
		TextView tv_name;
		ToggleButton toggleButton;
	}

}
