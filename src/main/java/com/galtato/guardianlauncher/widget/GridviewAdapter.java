/*
 * Feeds a grid of tool tiles to the Widget_Layout screen and handles taps on them. getView maps
 * positions 0 to 7 to fixed icon and label pairs and tags each tile with its position. onClick
 * reads that tag, asks the static Widget_Layout.launcher to add the matching widget type, shows a
 * toast when that call returns false, and then finishes the Widget_Layout activity. The tile count
 * comes from the constructor, not from the cases listed.
 */
package com.galtato.guardianlauncher.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtato.guardianlauncher.R;

class GridviewAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater layoutInflater;
	private Widget_Layout activity;

	/**
	 * Tile count; positions at or above 8 get the placeholder icon and the "other" label.
	 */
	private int num;

	public GridviewAdapter(Context context, int num, Widget_Layout activity) {
		super();
		this.context = context;
		this.num = num;
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return num;
	}

	@Override
	public Object getItem(int position) {
		// There is no backing data: each tile is defined entirely by its position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused; a fresh tile is inflated on every call.
		convertView = layoutInflater.inflate(R.layout.mytools_layout_item, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.icon);
		TextView tv = (TextView) convertView.findViewById(R.id.title);

		switch (position) {

		case 0:
			img.setImageResource(R.drawable.recommend);
			tv.setText(context.getResources().getString(R.string.ad));
			break;
		case 1:
			img.setImageResource(R.drawable.clock);
			tv.setText(context.getResources().getString(R.string.clock));
			break;
		case 2:
			img.setImageResource(R.drawable.theme_icon);
			tv.setText(context.getResources().getString(R.string.themetopic));
			break;
		case 3:
			img.setImageResource(R.drawable.icon_speed);
			tv.setText(context.getResources().getString(R.string.appname_security));
			break;
		case 4:
			img.setImageResource(R.drawable.applock);
			tv.setText(context.getResources().getString(R.string.appoflock));
			break;
		case 5:
			img.setImageResource(R.drawable.apphide);
			tv.setText(context.getResources().getString(R.string.appofhide));
			break;
		case 6:
			img.setImageResource(R.drawable.tools);
			tv.setText(context.getResources().getString(R.string.tool_setting));
			break;
		case 7:
			img.setImageResource(R.drawable.apprecommend);
			tv.setText(context.getResources().getString(R.string.app_push));
			break;
		default:
			img.setImageResource(R.drawable.p);
			tv.setText("other");
			break;
		}

		convertView.setOnClickListener(this);
		// The position tag is how onClick tells tiles apart, since this one listener serves them
		// all.
		convertView.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position  = (Integer)v.getTag();
		switch(position){
		
		case 0:
			// Position 0 maps to type 1000 and 1 to 1001, while positions 2 to 7 map to 2000 to
			// 2005 in order. A false return from add_mywidget_VIEWS shows a toast instead of
			// adding.
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(1000,	null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 1:
			if(!Widget_Layout.launcher.add_mywidget_VIEWS(1001,null)){
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 2:
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(2000,null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 3:
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(2001,null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 4:
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(2002,null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 5:
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(2003,null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 6:
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(2004,	null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		case 7:
			if (!Widget_Layout.launcher.add_mywidget_VIEWS(2005,null)) {
				Toast.makeText(context, "已经添加过了", 1000)
				.show();
			}
			break;
		}
		
		
		// The activity closes after every tap, including a refused add or a position with no case.
		activity.finish();
	}
}
