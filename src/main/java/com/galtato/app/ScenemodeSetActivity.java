/*
 * Lets the user switch five scene modes on and off, open an app picker for each mode, set a lock
 * pattern and clear the active scene. Each mode's on state is stored in RuiyouPre under
 * "<mode>_state" as 1 or 0, and a master "checkall" flag drives the checkbox. The activity keeps
 * none of these values itself, so onResume reads them back each time the screen shows. Clicks from
 * every control except the back arrow go through one onClick switch, which writes preferences
 * first and then refreshes the toggles from them. The active mode is stored under "modeofscene",
 * where "false" means none, and both places here that reset it also pass "false" to
 * Launcher.refulashdesk.
 */
package com.galtato.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.RuiyouPre;
import com.galtato.app.utils.SettingView;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

public class ScenemodeSetActivity extends Activity implements View.OnClickListener {
	/**
	 * The five mode rows: each shows its stored "_state" flag and opens the app picker for its
	 * mode when clicked.
	 */
	private SettingView  modetheirxia;
	private SettingView  modetheirshang,modetwohe;
	private SettingView modetwoxia,modetwoshang;
	private CheckBox bt_scenede;
	private ImageView imageView1_back;
	private LinearLayout ll_LinearLayout_def;//选择默认桌面
	private TextView textView_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenemodeactivity);
		modetwoxia = (SettingView) findViewById(R.id.modetwoxia);
		modetwoshang = (SettingView) findViewById(R.id.modetwoshang);
		modetheirxia = (SettingView) findViewById(R.id.modetheirxia);
		modetheirshang = (SettingView) findViewById(R.id.modetheirshang);
		modetwohe= (SettingView) findViewById(R.id.modetwohe);
		textView_password=(TextView) findViewById(R.id.textView_password);
		imageView1_back= (ImageView) findViewById(R.id.imageView1_back);
		ll_LinearLayout_def= (LinearLayout) findViewById(R.id.ll_LinearLayout_def);
		bt_scenede=(CheckBox) findViewById(R.id.bt_scenede);
		modetwoxia.setTitle(getResources().getString(R.string.modetwoxia));
		modetwoshang.setTitle(getResources().getString(R.string.modetwoshang));
		modetheirxia.setTitle(getResources().getString(R.string.modetheirxia));
		modetheirshang.setTitle(getResources().getString(R.string.modetheirshang));
		modetwohe.setTitle(getResources().getString(R.string.modetwohe));
		ll_LinearLayout_def.setOnClickListener(this);
		textView_password.setOnClickListener(this);
		modetwoxia.setOnClickListener(this);
		modetwoshang.setOnClickListener(this);
		modetheirxia.setOnClickListener(this);
		modetheirshang.setOnClickListener(this);
		modetwohe.setOnClickListener(this);
		bt_scenede.setOnClickListener(this);
		// The back arrow has its own listener and only closes the screen, so it never reaches the
		// shared onClick switch.
		imageView1_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate lets values written while this screen was hidden
		// show when it comes back.
		super.onResume();
		resumeinit();
		// Any value other than 0 counts as checked, so a missing key (default 0) shows the box
		// cleared.
		if (RuiyouPre.getInstance(ScenemodeSetActivity.this).getInt("checkall",0)==0) {
			bt_scenede.setChecked(false);
		}else {

			bt_scenede.setChecked(true);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_scenede:
			// The stored flag, not the CheckBox's own toggled state, decides the direction: 0
			// turns every mode on and stores 1, anything else turns every mode off and stores 0.
			if (RuiyouPre.getInstance(ScenemodeSetActivity.this).getInt("checkall",0)==0) {
				RuiyouPre.getInstance(ScenemodeSetActivity.this).saveInt("checkall",1);
				CheckAll();
			}else {
				RuiyouPre.getInstance(ScenemodeSetActivity.this).saveInt("checkall",0);
				CancleCheckAll();
				// With every mode off, none stays the active one.
				if (!RuiyouPre.getInstance(ScenemodeSetActivity.this).getString("modeofscene", "false").equals("false")) {
					RuiyouPre.getInstance(ScenemodeSetActivity.this).saveString("modeofscene", "false");
					Launcher.refulashdesk("false");
				}
			}
			// Redraws the five rows from the values CheckAll or CancleCheckAll just saved, because
			// those methods only write preferences.
			resumeinit();
			break;
		case 	R.id.modetwoxia:
			// Each mode row opens SceneAllappActivity with the same name in the "mode" extra that
			// prefixes its "_state" key, e.g. "modetwoxia" and "modetwoxia_state".
			Intent intenttwoxia= new Intent(ScenemodeSetActivity.this, SceneAllappActivity.class);
			intenttwoxia.putExtra("mode", "modetwoxia"); 
			startActivity(intenttwoxia);
			break;
		case 	R.id.modetwoshang:
			Intent intenttwoshang= new Intent(ScenemodeSetActivity.this, SceneAllappActivity.class);
			intenttwoshang.putExtra("mode", "modetwoshang"); 
			startActivity(intenttwoshang);
			break;
		case 	R.id.modetwohe:
			Intent intenttwohe= new Intent(ScenemodeSetActivity.this, SceneAllappActivity.class);
			intenttwohe.putExtra("mode", "modetwohe"); 
			startActivity(intenttwohe);
			break;
		case 	R.id.modetheirxia:
			Intent intenttheirxia= new Intent(ScenemodeSetActivity.this, SceneAllappActivity.class);
			intenttheirxia.putExtra("mode", "modetheirxia"); 
			startActivity(intenttheirxia);
			break;
		case 	R.id.modetheirshang:
			Intent intenttheirshang= new Intent(ScenemodeSetActivity.this, SceneAllappActivity.class);
			intenttheirshang.putExtra("mode", "modetheirshang"); 
			startActivity(intenttheirshang);
			break;
		case 	R.id.textView_password:
			// Built without an Intent, so after a pattern is saved the dialog just closes and
			// starts nothing else.
			SetPasswordDialog passwordDialog=new SetPasswordDialog(ScenemodeSetActivity.this, R.style.Theme);
			passwordDialog.show();
			
			break;
		case R.id.ll_LinearLayout_def:
			// The default "false" has 5 characters, so only a stored value of 8 or more characters
			// counts as an active scene; "false" or any shorter string shows the toast and leaves
			// everything as it is.
			if (RuiyouPre.getInstance(ScenemodeSetActivity.this).getString("modeofscene", "false").length()>7) {
				RuiyouPre.getInstance(ScenemodeSetActivity.this).saveString("modeofscene", "false");
				// The activity is finished before the launcher is told, so the user lands back on
				// the desktop.
				finish();
				Launcher.refulashdesk("false");
				
			}else {
				Toast.makeText(getApplicationContext(), "GuadianLauncher", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * Only a stored 1 marks a row checked; 0, a missing key or any other number leaves it
	 * unchecked.
	 */
	private void  resumeinit(){
		modetwoxia.setChecked(RuiyouPre.getInstance(getApplicationContext()).getInt("modetwoxia_state",0)==1? true:false);
		modetwoshang.setChecked(RuiyouPre.getInstance(getApplicationContext()).getInt("modetwoshang_state",0)==1? true:false);
		modetheirxia.setChecked(RuiyouPre.getInstance(getApplicationContext()).getInt("modetheirxia_state",0)==1? true:false);
		modetheirshang.setChecked(RuiyouPre.getInstance(getApplicationContext()).getInt("modetheirshang_state",0)==1? true:false);
		modetwohe.setChecked(RuiyouPre.getInstance(getApplicationContext()).getInt("modetwohe_state",0)==1? true:false);
	}
/**
 * Writes 0 for all five modes without touching "checkall"; the caller saves that flag itself.
 */
private void CancleCheckAll() {
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetwoxia_state",0);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetwoshang_state",0);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetheirxia_state",0);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetheirshang_state",0);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetwohe_state",0);
}
/**
 * Writes 1 for all five modes; like CancleCheckAll it changes preferences only and leaves the rows
 * unchanged until resumeinit runs.
 */
private void CheckAll() {
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetwoxia_state",1);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetwoshang_state",1);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetheirxia_state",1);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetheirshang_state",1);
	RuiyouPre.getInstance(getApplicationContext()).saveInt("modetwohe_state",1);
}

}
