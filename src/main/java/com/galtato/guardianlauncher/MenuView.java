/*
 * Side menu panel for the launcher. After inflation it sizes itself, wires each menu entry to one
 * shared click handler, and forwards any touch on the panel or its blank area to the launcher's
 * back handling. A click first goes to that back handling, then starts the chosen screen, intent
 * or dialog. The static settext fills three preview lines with the newest notes, using the static
 * views and context that steupView stores. setLauncher must be called before any touch or click
 * reaches this view.
 */
package com.galtato.guardianlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtato.app.LoginDialog;
import com.galtato.app.ScenemodeSetActivity;
import com.galtato.app.SetPasswordDialog;
import com.galtato.app.utils.StringUtil;
import com.galtato.guardianlauncher.widget.Widget_Layout;

public class MenuView extends LinearLayout implements View.OnClickListener {
	/**
	 * Static so the static settext can reach it; it holds the context of whichever MenuView last
	 * ran its setup.
	 */
	private static Context context;
	private Launcher mLauncher;
	private LinearLayout effect_setting_layout, whole_layout, wallpaper_layout, menu_layout_blank, system_layout, tools_layout
	, share_layout, ring_layout, changelayout_layout, app_layout, note_layout;
	/**
	 * Static preview lines for the three newest notes; each setup overwrites them, so settext
	 * writes to the most recently set-up instance.
	 */
	private static TextView tv1, tv2 ,tv3 ;
	private static final String DB_NAME = "note.db3";
	private static final String DB_TABLE = "note_record";


	public MenuView(Context context) {
		super(context);

	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);


	}



	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children exist only once inflation has finished, so the id lookups happen here rather
		// than in the constructors.
		steupView();

	}

	public void setLauncher(Launcher lancher) {
		this.mLauncher = lancher;

	}


	private void steupView() {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		// Touches that reach the menu view itself are consumed and sent to the launcher's back
		// handling, so mLauncher must already be set.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mLauncher.onBackPressed();
				return true;
			}
		});

		effect_setting_layout = (LinearLayout) findViewById(R.id.effect_setting_layout);
		effect_setting_layout.setOnClickListener(this);

		app_layout=(LinearLayout) findViewById(R.id.applock_layout);
		app_layout.setOnClickListener(this);



		whole_layout = (LinearLayout) findViewById(R.id.l_menu_bg);

		LinearLayout.LayoutParams whole_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The panel width is 65% of Launcher.WIDTH, truncated to an int; for a width of 1080 this
		// gives 702 pixels.
		whole_params.width = (int) (Launcher.WIDTH * 6.5f / 10);

		whole_layout.setLayoutParams(whole_params);


		wallpaper_layout = (LinearLayout) findViewById(R.id.wallpaper_layout);
		wallpaper_layout.setOnClickListener(this);

		system_layout = (LinearLayout) findViewById(R.id.system_layout);
		system_layout.setOnClickListener(this);

		tools_layout = (LinearLayout) findViewById(R.id.tools_layout);
		tools_layout.setOnClickListener(this);

		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(this);

		ring_layout = (LinearLayout) findViewById(R.id.ring_layout);
		ring_layout.setOnClickListener(this);


		changelayout_layout=(LinearLayout) findViewById(R.id.changelayout_layout);
		changelayout_layout.setOnClickListener(this);

		note_layout = (LinearLayout) findViewById(R.id.layout_note);
		note_layout.setOnClickListener(this);

		tv1=(TextView) findViewById(R.id.layout_note_item_1);
		tv2=(TextView) findViewById(R.id.layout_note_item_2);
		tv3=(TextView) findViewById(R.id.layout_note_item_3);
		context = this.getContext();


		menu_layout_blank=(LinearLayout)findViewById(R.id.menu_layout_blank);
		// The blank area beside the panel behaves like the panel background: it consumes the touch
		// and triggers back handling.
		menu_layout_blank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mLauncher.onBackPressed();
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	public static void settext(){
		// Opens the note database at version 1 on each call; steupView must have run first so that
		// context and the three text views are non-null.
		Note_DBHelper nDBHlper = new Note_DBHelper(context, DB_NAME, null, 1);
		SQLiteDatabase sqLiteDatabase = nDBHlper.getReadableDatabase();
		// Returns at most three rows, newest first; column 0 is the note text that the previews
		// show.
		Cursor c= sqLiteDatabase.rawQuery("select note_context,note_time from note_record ORDER BY note_time DESC limit 3",null);
		// With one or two rows, only the matching previews are set and the later ones keep their
		// earlier text; with no rows, the first preview shows the hint string.
		if(c.moveToFirst()){
			tv1.setText((c.getString(0)).toString());
			if(c.moveToNext()){
				tv2.setText((c.getString(0)).toString());
				if(c.moveToNext()){
					tv3.setText((c.getString(0)).toString());
				}
			}
		}else{
			tv1.setText(context.getResources().getString(R.string.note_hint));
		}
		// The cursor and the database are both closed once the previews are filled.
		c.close();
		sqLiteDatabase.close();
	}
	
	@Override
	public void onClick(View v) {
		// Every click, including one with an unknown id, goes to the launcher's back handling
		// before the selected action runs.
		mLauncher.onBackPressed();
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.layout_note:
			mLauncher.startActivity(new Intent(mLauncher, NoteRecord.class));
			break;

		case R.id.effect_setting_layout:
			Intent ins=new Intent(mLauncher,EffectSettingActivity.class);
			mLauncher.startActivity(ins);
			break;

		case R.id.wallpaper_layout:

			mLauncher.startWallpaper();

			break;


		case R.id.ring_layout:

			Intent in = new Intent("android.settings.SOUND_SETTINGS");
			mLauncher.startActivity(in);

			break;
		case R.id.tools_layout:

			// The widget screen reads its launcher from a static field; it is set only while still
			// null, so an existing value is kept.
			if (Widget_Layout.launcher == null) {
				Widget_Layout.setLauncher(mLauncher);
			}
			Bundle type = new Bundle();
			type.putInt("loadType", 0);
			i.putExtras(type);
			// The explicit component names the widget activity by package and class strings, so
			// renaming either one breaks this launch.
			ComponentName cn = new ComponentName("com.galtato.guardianlauncher", "com.galtato.guardianlauncher.widget.Widget_Layout");
			i.setComponent(cn);
			mLauncher.startActivity(i);

			break;

		case R.id.share_layout:

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, "Hey, I have a great app to share with you.");
			// NEW_TASK is added to the share chooser intent before it is started from the
			// launcher.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mLauncher.startActivity(intent);

			break;


		case R.id.changelayout_layout:
			// Size_setting gets the launcher through a static setter before its activity is
			// started.
			Size_setting.setLauncher(mLauncher);
			i.setClass(mLauncher, Size_setting.class);
			mLauncher.startActivity(i);
			break;
		case R.id.applock_layout:

			SharedPreferences sp2 = getContext().getSharedPreferences("com.galtato.app", Context.MODE_PRIVATE);
			Intent insa=new Intent(mLauncher,ScenemodeSetActivity.class);
			// An empty or absent stored password opens the set-password dialog, otherwise the
			// login dialog opens; both receive the same intent for the scene mode settings screen.
			if(StringUtil.isEmpty(sp2.getString("password", ""))){
				SetPasswordDialog dialog = new SetPasswordDialog(mLauncher, R.style.Theme,insa);
				dialog.show();
			}else{
				LoginDialog dialog1=new LoginDialog(mLauncher,R.style.Theme,insa);
				dialog1.show();
			}
			break;
		case R.id.system_layout:
			mLauncher.startSettings();
			break;
		default:
			Log.d("DEFAULT click", "click other");
			break;
		}


	}


}
