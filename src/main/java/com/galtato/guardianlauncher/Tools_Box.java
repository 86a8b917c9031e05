/*
 * Full-screen tool panel: onCreate inflates the layout, stretches the window, then binds a 30-cell
 * icon grid through the inner adapter. setLauncher must be called before open_chajian runs,
 * because that handler uses the static launcher reference to show the all-apps view in Widgets
 * mode and then closes the panel.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tools_Box extends Activity{
	private GridView girdview;
	private GridViewAdapter girdview_adapter;
	private List<HashMap<String, Object>> data_list;
	/**
	 * Static, so it is shared by every instance and stays null until setLauncher is called.
	 */
	private static Launcher mLauncher;
	
	public static void setLauncher(Launcher launcher) {
		mLauncher=launcher;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.tools_box_layout);
		// MATCH_PARENT for both width and height, so the window fills the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// findViews must run after setContentView, because findViewById searches the layout that
		// call inflated.
		findViews();
		setListeners();
	}
	
	private void findViews()
	{
		girdview=(GridView)findViewById(R.id.icon_gridview);
		data_list = new ArrayList<HashMap<String,Object>>();
		// The adapter keeps a reference to this list rather than a copy, so entries added to
		// data_list later are what getItem sees.
		girdview_adapter=new GridViewAdapter(this,data_list);
		girdview.setAdapter(girdview_adapter);
	}
	private void setListeners()
	{
		
	}
	
	/**
	 * Has the public void (View) shape that an XML onClick attribute needs, so renaming it would
	 * break any layout that names it.
	 */
	public void open_chajian(View v)
	{
		// A NullPointerException is thrown here if setLauncher was never called.
		mLauncher.showAllApps(true, AppsCustomizePagedView.ContentType.Widgets,true);
		finish();
	}
	
	public void close_tools_box(View v)
	{
		finish();		
	}
	/**
	 * Caches the two child views in the cell's tag, so a recycled cell skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder{
		TextView apps_title;
		ImageButton apps_icon;
	}
	private class GridViewAdapter extends BaseAdapter{
		private Context context;
		private List<HashMap<String, Object>> data_list;
		public GridViewAdapter(Context context,List<HashMap<String, Object>> data_list) {
			this.context=context;
			this.data_list=data_list;
		}
		@Override
		public int getCount() {
			// The cell count is fixed at 30 and does not depend on how many entries data_list
			// holds.
			return 30;
		}
		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView==null) {
				viewholder=new ViewHolder();
				// With a null root, the layout_* attributes on the item's root element are
				// ignored, and GridView applies its own cell params.
				convertView=LayoutInflater.from(context).inflate(R.layout.tools_box_layout_gridview_item, null);
				viewholder.apps_title=(TextView)convertView.findViewById(R.id.apps_title);
				viewholder.apps_icon=(ImageButton)convertView.findViewById(R.id.apps_icon);
				convertView.setTag(viewholder);
			}else {
				viewholder=(ViewHolder)convertView.getTag();
			}
			// The listener is replaced on every bind because a recycled cell gets a new position;
			// otherwise a reused cell would report the position it first held.
			viewholder.apps_icon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, "click position="+position, 50).show();
				}});
			return convertView;
		}
		
	}
	
}
