/*
 * Shows the notes stored in SQLite in two switchable views: a ListView fed by the inner adapter,
 * and a two-column float layout of inflated cards. getDataFromLocation loads the rows, newest
 * first, into data_list as string maps, and both views read from that list. onResume reloads the
 * data and rebuilds both views, so notes changed in Note_Write appear on return. A long press
 * starts selection mode, where taps toggle items in selected_array instead of opening Note_Write.
 * The list view stores positions and the float view stores note_id values, and makeSureDel turns
 * either kind into deletes.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteRecord extends Activity{
	private Cursor result_cursor;
	private SQLiteDatabase db;
	private final int DB_VERSION = 1;
	private final String DB_NAME = "note.db3";
	private final String DB_TABLE = "note_record";
	/**
	 * Each map holds one row's five column values as strings, keyed by column name; both views and
	 * the click handlers index it by position.
	 */
	private List<HashMap<String,String>> data_list;
	private Note_adapter note_adapter;
	/**
	 * While true, taps select or deselect items instead of opening the editor, and the top bar is
	 * replaced by the selection bar.
	 */
	private boolean is_Select_Status;
	private LinearLayout all,float_left,float_right,selected_bar,top_bar;
	private View item;
	private ImageButton img_btn;
	private ScrollView note_biantiao;
	private ListView list;
    /**
     * Holds list positions in list mode and note_id strings in float mode, both as strings.
     */
    private ArrayList<String> selected_array;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_record);
		initDB();
		getDataFromLocation(); //从数据库去数据
		init();//初始化布局
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter reads the data_list field on every call, so the new list that
		// getDataFromLocation assigns is what notifyDataSetChanged shows.
		data_list.clear();
		getDataFromLocation();
		note_adapter.notifyDataSetChanged();
		init_float_layout();
	}
	//初始化数据库
	private void initDB(){
		Note_DBHelper helper = new Note_DBHelper(getApplicationContext(), DB_NAME, null, DB_VERSION);
		// The helper creates the note_record table on first open, so the query below always has a
		// table to read.
		db = helper.getReadableDatabase();
	}
	//从数据库取数据
	private void getDataFromLocation(){
		// These keys match the table's column order, because the loop reads "select *" columns by
		// index 0 to 4.
		String[] idx_str = {"note_id","note_title","note_context","note_time","note_style_color"};
		data_list = new ArrayList<HashMap<String,String>>();
		String sql = "select * from "+ DB_TABLE + " ORDER BY note_time DESC";
		result_cursor = db.rawQuery(sql, null);
		// On an empty table moveToFirst returns false and data_list stays empty, which leaves both
		// views with no items.
		if (result_cursor.moveToFirst()) {
			HashMap<String,String> map = new HashMap<String,String>();
			for (int i = 0; i < 5; i++) {
				map.put(idx_str[i],result_cursor.getString(i));
			}
			data_list.add(map);
			while (result_cursor.moveToNext()) {
				HashMap<String,String> map1 = new HashMap<String,String>();
				for (int i = 0; i < 5; i++) {
					map1.put(idx_str[i],result_cursor.getString(i));
				}
				data_list.add(map1);
			}
		}
	}
	//初始化布局
	private void init(){
		img_btn = (ImageButton)findViewById(R.id.float_style);
		is_Select_Status = false;
		selected_array = new ArrayList<String>();//存放选中的数字
		list = (ListView)findViewById(R.id.note_list);
		note_adapter = new Note_adapter(this);
		list.setAdapter(note_adapter);//listview设置适配器
		init_float_layout();//浮动布局初始化
		selected_bar = (LinearLayout)findViewById(R.id.top_selected_bar);
		top_bar = (LinearLayout)findViewById(R.id.top_bar);
		top_bar.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!is_Select_Status){
					// When not selecting, a long press on the top bar scrolls both views back to
					// the top.
					note_biantiao.fullScroll(ScrollView.FOCUS_UP);
					list.setSelection(0);
				}
				return false;
			}
		});
	}
	//初始化浮动布局
	private void init_float_layout(){
		// Containers are looked up only once, but their children are removed on every call so a
		// rebuild does not duplicate cards.
		if(note_biantiao == null)
			note_biantiao = (ScrollView)findViewById(R.id.note_biantiao);
		if(all == null)
			all = (LinearLayout)findViewById(R.id.float_layout);
		if(float_left == null)
			float_left = (LinearLayout)findViewById(R.id.float_left);
		float_left.removeAllViews();
		if(float_right == null)
			float_right = (LinearLayout)findViewById(R.id.float_right);
		float_right.removeAllViews();
		// flag cycles 1 to 4 and places cards left, right, right, left. With the short/long
		// alternation this gives i=0 short left, i=1 long right, i=2 short right, i=3 long left,
		// so each column alternates card heights.
		int flag = 1;
		for(int i=0;i<data_list.size();i++){
			// Copied into a final local so the listeners can read this card's index in data_list.
			final int pos = i;
			if(i%2 ==0){ //短条布局
				item = LayoutInflater.from(this).inflate(
						R.layout.note_record_item, null);
				TextView tv2 = (TextView)item.findViewById(R.id.note_context);
				tv2.setText(data_list.get(i).get("note_context").toString());
				TextView tv3 = (TextView)item.findViewById(R.id.note_time);
				tv3.setText(data_list.get(i).get("note_time").toString());
				final LinearLayout layout = (LinearLayout)item.findViewById(R.id.note_item_normal);
				// parseInt needs a numeric string; the column is NOT NULL with a default of 1.
				// Values outside 1 to 4 leave the inflated layout's own background.
				int note_style_color = Integer.parseInt(data_list.get(i).get("note_style_color").toString());
				//设置笔记样式颜色
				set_note_style_color(note_style_color,layout); 
				//点击查看
				final int note_style_color1 = note_style_color;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!is_Select_Status){
							Bundle data = new Bundle();
							Intent i = new Intent(NoteRecord.this,Note_Write.class);
							data.putString("note_id",data_list.get(pos).get("note_id").toString());
							data.putString("note_context",data_list.get(pos).get("note_context").toString());
							data.putString("note_style_color",data_list.get(pos).get("note_style_color").toString());
							i.putExtras(data);
							startActivity(i);
						}
						else{
							// Selection here is keyed by note_id. Tapping a selected card restores
							// its color and removes it; otherwise the card turns yellow and is
							// added. The count in the title is then refreshed.
							if(selected_array.contains(data_list.get(pos).get("note_id").toString())){
								set_note_style_color(note_style_color1, layout);
								selected_array.remove(data_list.get(pos).get("note_id").toString());
							}
							else {
								layout.setBackgroundResource(R.drawable.note__item_radius_yellow);
								selected_array.add(data_list.get(pos).get("note_id").toString());
							}
							TextView tv = (TextView)selected_bar.findViewById(R.id.note_selected_title);
							tv.setText("你已经选中" + selected_array.size() + "条");
						}
					}
				});
				//长按选择删除项
				item.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						// Only the first long press starts selection mode; it also selects this
						// card and shows the count.
						if(!is_Select_Status){
							is_Select_Status = true;
							selected_bar.setVisibility(View.VISIBLE);
							top_bar.setVisibility(View.GONE);
							selected_array.add(data_list.get(pos).get("note_id").toString());
							layout.setBackgroundResource(R.drawable.note__item_radius_yellow);
							TextView tv = (TextView)selected_bar.findViewById(R.id.note_selected_title);
							tv.setText("你已经选中" + selected_array.size() + "条");
						}
						return false;
					}
				});
				
			}
			else {//长条布局
				item = LayoutInflater.from(this).inflate(
						R.layout.note_record_item_long, null);
				TextView tv2 = (TextView)item.findViewById(R.id.note_context);
				tv2.setText(data_list.get(i).get("note_context").toString());
				TextView tv3 = (TextView)item.findViewById(R.id.note_time);
				tv3.setText(data_list.get(i).get("note_time").toString());
				final LinearLayout layout = (LinearLayout)item.findViewById(R.id.note_item_long);
				int note_style_color = Integer.parseInt(data_list.get(i).get("note_style_color").toString());
				set_note_style_color(note_style_color,layout); //设置笔记样式颜色
				final int note_style_color1 = note_style_color;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!is_Select_Status){
							Bundle data = new Bundle();
							Intent i = new Intent(NoteRecord.this,Note_Write.class);
							data.putString("note_id",data_list.get(pos).get("note_id").toString());
							data.putString("note_context",data_list.get(pos).get("note_context").toString());
							data.putString("note_style_color",data_list.get(pos).get("note_style_color").toString());
							i.putExtras(data);
							startActivity(i);
						}
						else{
							if(selected_array.contains(data_list.get(pos).get("note_id").toString())){
								set_note_style_color(note_style_color1, layout);
								selected_array.remove(data_list.get(pos).get("note_id").toString());
							}
							else {
								layout.setBackgroundResource(R.drawable.note__item_radius_yellow);
								selected_array.add(data_list.get(pos).get("note_id").toString());
							}
							TextView tv = (TextView)selected_bar.findViewById(R.id.note_selected_title);
							tv.setText("你已经选中" + selected_array.size() + "条");
						}
					}
				});
				item.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						// Unlike the short card, this starts selection mode without adding the
						// card to selected_array, and it shows a prompt instead of a count.
						if(!is_Select_Status){
							is_Select_Status = true;
							selected_bar.setVisibility(View.VISIBLE);
							top_bar.setVisibility(View.GONE);
							TextView tv = (TextView)selected_bar.findViewById(R.id.note_selected_title);
							tv.setText("请选择你的要删除的记录");
						}	
						return false;
					}
				});
			}
			// flag is one of 1 to 4 here, so every card lands in exactly one column.
			switch (flag) {
			case 1:
				float_left.addView(item);
				break;
			case 2:
				float_right.addView(item);
				break;
			case 3:
				float_right.addView(item);
				break;
			case 4:
				float_left.addView(item);
				break;
			}
			flag = flag == 4 ? 1:flag + 1;
		}
	}
	
	/**
	 * Adapter for the list mode: every row uses the short card layout and reads straight from
	 * data_list.
	 */
	private class Note_adapter extends BaseAdapter{
		private Context context;
			
		public Note_adapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int pos) {
			return data_list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final int pos = position;
			ViewHolder viewholder;
			// Rows are inflated only when no recycled view is offered; otherwise the holder stored
			// in the tag gives the child views without another lookup.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.note_record_item, null);
				viewholder = new ViewHolder();
				viewholder.note_context = ((TextView)convertView.findViewById(R.id.note_context));
				viewholder.note_time = ((TextView)convertView.findViewById(R.id.note_time));
				viewholder.note_style_color = ((LinearLayout)convertView.findViewById(R.id.note_item_normal));
				convertView.setTag(viewholder);
			}
			else viewholder = (ViewHolder)convertView.getTag();
			HashMap<String, String> item = data_list.get(position);
			viewholder.note_context.setText(item.get("note_context"));
			viewholder.note_time.setText(item.get("note_time"));
			// Uses the same code-to-drawable mapping as set_note_style_color, so both views color
			// notes alike.
			switch(Integer.parseInt(item.get("note_style_color"))){
				case 1:viewholder.note_style_color.setBackgroundResource(R.drawable.note__item_radius_orange);break;
				case 2:viewholder.note_style_color.setBackgroundResource(R.drawable.note__item_radius_blue);break;
				case 3:viewholder.note_style_color.setBackgroundResource(R.drawable.note__item_radius_green);break;
				case 4:viewholder.note_style_color.setBackgroundResource(R.drawable.note__item_radius_pink);break;
			}
			// List-mode selection is keyed by position as a string, for example position 3 as "3".
			// Recycled rows are re-highlighted here after scrolling.
			if(is_Select_Status && selected_array.contains(""+pos)){
				viewholder.note_style_color.setBackgroundResource(R.drawable.note__item_radius_yellow);
				selected_bar.setVisibility(View.VISIBLE);
				top_bar.setVisibility(View.GONE);
			}
			// Captured for the listeners so a toggle recolors this row's card.
			final LinearLayout layout = viewholder.note_style_color;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!is_Select_Status){
						Bundle data = new Bundle();
						Intent i = new Intent(NoteRecord.this,Note_Write.class);
						data.putString("note_id",data_list.get(pos).get("note_id").toString());
						data.putString("note_context",data_list.get(pos).get("note_context").toString());
						data.putString("note_style_color",data_list.get(pos).get("note_style_color").toString());
						i.putExtras(data);
						startActivity(i);
					}
					else{
						// Toggles the position string in selected_array and recolors the row, then
						// updates the count in the title.
						if(selected_array.contains(""+pos)){
							set_note_style_color(Integer.parseInt(data_list.get(pos).get("note_style_color")), layout);
							selected_array.remove(""+pos);
						}
						else {
							layout.setBackgroundResource(R.drawable.note__item_radius_yellow);
							selected_array.add(""+pos);
						}
						TextView tv = (TextView)selected_bar.findViewById(R.id.note_selected_title);
						tv.setText("你已经选中" + selected_array.size() + "条");
					}
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Starts selection mode and shows the current count, which is zero right after
					// the previous selection was cleared.
					if(!is_Select_Status){
						is_Select_Status = true;
						selected_bar.setVisibility(View.VISIBLE);
						top_bar.setVisibility(View.GONE);
						TextView tv = (TextView)selected_bar.findViewById(R.id.note_selected_title);
						tv.setText("你已经选中" + selected_array.size() + "条");
					}
					return false;
				}
			});
			return convertView;
		}
		private class ViewHolder{
			private TextView note_title;
			private TextView note_context;
			private TextView note_time;
			private LinearLayout note_style_color;
		}
	}
	//设置笔记样式颜色
	private void set_note_style_color(int note_style_color,LinearLayout linearlayout){
		// Maps style codes 1 to 4 to orange, blue, green and pink. Any other code leaves the
		// background unchanged.
		switch(note_style_color){
			case 1:linearlayout.setBackgroundResource(R.drawable.note__item_radius_orange);break;
			case 2:linearlayout.setBackgroundResource(R.drawable.note__item_radius_blue);break;
			case 3:linearlayout.setBackgroundResource(R.drawable.note__item_radius_green);break;
			case 4:linearlayout.setBackgroundResource(R.drawable.note__item_radius_pink);break;
		}
	}
	//切换布局
	public void change_layout(View v){
		// Cleared because the two views key selections differently, positions in one and note_id
		// in the other, so entries must not carry over.
		selected_array.clear();
		if(list.getVisibility() == View.GONE){
			list.setVisibility(View.VISIBLE);
			all.setVisibility(View.GONE);
			img_btn.setImageResource(R.drawable.note_float_style);
		}
		else{
			list.setVisibility(View.GONE);
			all.setVisibility(View.VISIBLE);
			img_btn.setImageResource(R.drawable.note_list_style);
		}
	}
	//添加笔记按钮
	public void open_note_edit(View v){
		startActivity(new Intent(this,Note_Write.class));
	}
	//选择操作完成时
	public void finish_selected(View v){
		// Rebuilding both views redraws every card in its own color, which drops the yellow
		// selection highlights.
		is_Select_Status = false;
		selected_bar.setVisibility(View.GONE);
		top_bar.setVisibility(View.VISIBLE);
		note_adapter.notifyDataSetChanged();
		init_float_layout();
		selected_array.clear();
	}
	public void del_note_item(View v){
		// Cleared before the dialog, so either button leaves the screen in normal mode.
		is_Select_Status = false;
		makeSureDel();
	}
	private void makeSureDel(){
		new AlertDialog.Builder(this)
		.setTitle("你确定要删除")
		.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//列表模式下选中的是位置，浮动模式下选中的是note_id
				if(list.getVisibility() == View.VISIBLE){
					// Positions are turned into note_id values through data_list, which must still
					// hold the rows as they were listed; it is reloaded only after the loop.
					int idx;
					for(int i=0;i<selected_array.size();i++){
						idx = Integer.parseInt(selected_array.get(i).toString());
						db.execSQL("delete from note_record where note_id=" + data_list.get(idx).get("note_id").toString());
					}
				}else{
					for(int i=0;i<selected_array.size();i++){
						db.execSQL("delete from note_record where note_id=" + selected_array.get(i).toString());
					}
				}
				// After the deletes, the bars are restored and both views are rebuilt from a fresh
				// query, so removed notes disappear.
				selected_bar.setVisibility(View.GONE);
				top_bar.setVisibility(View.VISIBLE);
				data_list.clear();
				getDataFromLocation();
				note_adapter.notifyDataSetChanged();
				init_float_layout();
				selected_array.clear();
				dialog.cancel();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel deletes nothing but still restores the bars, reloads the data and drops
				// the selection.
				selected_bar.setVisibility(View.GONE);
				top_bar.setVisibility(View.VISIBLE);
				data_list.clear();
				getDataFromLocation();
				note_adapter.notifyDataSetChanged();
				init_float_layout();
				selected_array.clear();
				dialog.cancel();
			}
		})
		.show();
	}
	@Override
	public void onBackPressed() {
		// Back leaves selection mode first and only closes the screen when nothing is being
		// selected.
		if(is_Select_Status)finish_selected(null);
		else super.onBackPressed();
	}

}
