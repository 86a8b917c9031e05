/*
 * Shows the settings for one scene mode, named by the mode extra. A switch turns the mode on or
 * off, three entries open the lock, hide and theme screens for that mode, and a wallpaper switch
 * picks an image from the gallery. initsp maps the mode to the RuiyouPre keys for the switch
 * state, wallpaper flag and wallpaper path, and to a title string. onResume reloads both switches
 * and enables or greys out the other entries to match. Turning the mode on stores it as
 * modeofscene and calls Launcher.refulashdesk; turning it off clears modeofscene only if it held
 * this mode.
 */
package com.galtato.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.RuiyouPre;
import com.galtato.app.utils.SettingView;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

public class SceneAllappActivity extends Activity implements View.OnClickListener {
	private ImageView imageView1_back;
	private SettingView textView_sceneset;
	private TextView textView_allapplock, textView_allapptheme, textView_allapphide;
	private SettingView textView_allwallpaper;
	private TextView tv_themedeloaded;
	/**
	 * Request code by which onActivityResult recognises the gallery pick.
	 */
	private final int ACTIVITY_SELECT_IMAGE = 100;
	private final String LAUNCHER_PACKAGE_NAME_WALLPAPER1 = "launcher_package_name_wallpaper1";
	private final String LAUNCHER_PACKAGE_NAME_WALLPAPER2 = "launcher_package_name_wallpaper2";
	private final String LAUNCHER_PACKAGE_NAME_WALLPAPER3 = "launcher_package_name_wallpaper3";
	private final String LAUNCHER_PACKAGE_NAME_WALLPAPER4 = "launcher_package_name_wallpaper4";
	private final String LAUNCHER_PACKAGE_NAME_WALLPAPER5 = "launcher_package_name_wallpaper5";
	/**
	 * Key under which the chosen image path is stored for the current mode; set by initsp.
	 */
	private String LAUNCHER_PACKAGE_NAME_WALLPAPER = null;
	private final String SET_WALLPAPER1 = "textView_allwallpaper1";
	private final String SET_WALLPAPER2 = "textView_allwallpaper2";
	private final String SET_WALLPAPER3 = "textView_allwallpaper3";
	private final String SET_WALLPAPER4 = "textView_allwallpaper4";
	private final String SET_WALLPAPER5 = "textView_allwallpaper5";
	/**
	 * Key of the current mode's wallpaper switch, stored as 1 for on and 0 for off; set by initsp.
	 */
	private String SET_WALLPAPER = null;
	/**
	 * Key of the scene switch, formed as the mode plus _state, e.g. modetwohe_state.
	 */
	private String SWITCHSTATE = null;
	private String mode;
	/**
	 * String resource id of the mode's title, shown on the scene switch by onResume.
	 */
	private int stringname;
	/**
	 * Appended to mode to form the change marker key, e.g. modetwoxia becomes modetwoxiachange.
	 */
	private String changeSuffix = "change";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applockactivity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取当前状态
		textView_allwallpaper.setChecked(RuiyouPre.getInstance(
				getApplicationContext()).getInt(SET_WALLPAPER, 0) == 1);
		textView_sceneset.setTitle(getResources().getString(stringname));
		// A missing value reads as 0, so a mode starts off with its entries disabled;
		// setclickfalse then also clears a wallpaper choice left switched on.
		if (RuiyouPre.getInstance(getApplicationContext()).getInt(SWITCHSTATE,
				0) == 1) {
			textView_sceneset.setChecked(true);
			setclicktrue();
		} else {
			textView_sceneset.setChecked(false);
			setclickfalse();
		}
	}

	private void init() {
		// The same mode string is passed on to each sub-screen opened from here.
		mode = getIntent().getExtras().getString("mode");
		textView_allwallpaper = (SettingView) findViewById(R.id.textView_allwallpaper);
		textView_allapplock = (TextView) findViewById(R.id.textView_allapplock);
		textView_allapptheme = (TextView) findViewById(R.id.textView_alltheme);
		textView_allapphide = (TextView) findViewById(R.id.textView_allapphide);
		textView_sceneset = (SettingView) findViewById(R.id.textView_sceneset);
		textView_allwallpaper.setTitle(getResources().getString(R.string.appofwallpaper));
		imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
		
		textView_sceneset.setOnClickListener(this);
		textView_allapplock.setOnClickListener(this);
		textView_allwallpaper.setOnClickListener(this);
		textView_allapptheme.setOnClickListener(this);
		textView_allapphide.setOnClickListener(this);
		// Runs before onResume, which is the first reader of the keys it sets.
		initsp(mode);
		
		imageView1_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initsp(String mode) {
		if (mode.equals("modetwoshang")) {
			LAUNCHER_PACKAGE_NAME_WALLPAPER = LAUNCHER_PACKAGE_NAME_WALLPAPER4;
			SET_WALLPAPER = SET_WALLPAPER4;
			SWITCHSTATE = "modetwoshang_state";
			stringname = R.string.modetwoshang;
		} else if (mode.equals("modetwoxia")) {
			LAUNCHER_PACKAGE_NAME_WALLPAPER = LAUNCHER_PACKAGE_NAME_WALLPAPER5;
			SET_WALLPAPER = SET_WALLPAPER5;
			SWITCHSTATE = "modetwoxia_state";
			stringname = R.string.modetwoxia;
		} else if (mode.equals("modetheirxia")) {
			LAUNCHER_PACKAGE_NAME_WALLPAPER = LAUNCHER_PACKAGE_NAME_WALLPAPER2;
			SET_WALLPAPER = SET_WALLPAPER2;
			SWITCHSTATE = "modetheirxia_state";
			stringname = R.string.modetheirxia;
		} else if (mode.equals("modetheirshang")) {
			LAUNCHER_PACKAGE_NAME_WALLPAPER = LAUNCHER_PACKAGE_NAME_WALLPAPER1;
			SET_WALLPAPER = SET_WALLPAPER1;
			SWITCHSTATE = "modetheirshang_state";
			stringname = R.string.modetheirshang;
		} else if (mode.equals("modetwohe")) {
			LAUNCHER_PACKAGE_NAME_WALLPAPER = LAUNCHER_PACKAGE_NAME_WALLPAPER3;
			SET_WALLPAPER = SET_WALLPAPER3;
			SWITCHSTATE = "modetwohe_state";
			stringname = R.string.modetwohe;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_sceneset:
			// The switch toggles against its displayed state, and the stored value is written to
			// match.
			if (textView_sceneset.isChecked()) {
				textView_sceneset.setChecked(false);
				RuiyouPre.getInstance(getApplicationContext()).saveInt(
						SWITCHSTATE, 0);
				setclickfalse();
				// modeofscene holds the active mode, or the string false when none is active;
				// turning off a mode that is not the active one leaves the launcher untouched.
				if(RuiyouPre.getInstance(getApplicationContext()).getString("modeofscene", "false").equals(mode)){
					RuiyouPre.getInstance(getApplicationContext()).saveString(
							"modeofscene", "false");
					Launcher.refulashdesk("false");
				}
			} else {
				textView_sceneset.setChecked(true);
				RuiyouPre.getInstance(getApplicationContext()).saveInt(
						SWITCHSTATE, 1);
				setclicktrue();
				// Turning this mode on makes it the active one.
				RuiyouPre.getInstance(getApplicationContext()).saveString(
						"modeofscene", mode);
				Launcher.refulashdesk(mode);
			}
			break;
		case R.id.textView_allapplock:
			// Each sub-screen receives the same mode extra so it works on this mode's settings.
			Intent intent = new Intent(this, AllApplockActivity.class);
			intent.putExtra("mode", mode);
			startActivity(intent);
			break;
		case R.id.textView_allapphide:
			Intent hideintent = new Intent(this, AllApphideActivity.class);
			hideintent.putExtra("mode", mode);
			startActivity(hideintent);
			break;
		case R.id.textView_alltheme:
			Intent themeintent = new Intent(this, AppthemeActivity.class);
			themeintent.putExtra("mode", mode);
			startActivity(themeintent);
			break;
		case R.id.textView_allwallpaper:
			// Turning the wallpaper off clears the flag and the stored path at once. Turning it on
			// only opens the gallery; the flag becomes 1 in onActivityResult once an image comes
			// back, so a cancelled pick leaves it off. Both branches set the mode's change marker
			// to 1.
			if (textView_allwallpaper.isChecked()) {
				textView_allwallpaper.setChecked(false);
				RuiyouPre.getInstance(getApplicationContext()).saveInt(
						SET_WALLPAPER, 0);
				RuiyouPre.getInstance(getApplicationContext()).saveInt(
						mode.concat(changeSuffix), 1);
				RuiyouPre.getInstance(getApplicationContext()).saveString(
						LAUNCHER_PACKAGE_NAME_WALLPAPER, null);
			} else {
				RuiyouPre.getInstance(getApplicationContext()).saveInt(
						mode.concat(changeSuffix), 1);
				// The picked image comes back to onActivityResult under ACTIVITY_SELECT_IMAGE.
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
			}
			break;
		default:
			break;
		}
	}

	// 情景开启时启用各项设置
	private void setclicktrue() {
		// Black with alpha 0x88 (about 53% opaque) marks the entries as active, against 0x55
		// (about 33%) in setclickfalse.
		textView_allapplock.setTextColor(0x88000000);
		textView_allapphide.setTextColor(0x88000000);
		textView_allapptheme.setTextColor(0x88000000);
		textView_allwallpaper.setTitlecol(0x88000000);
		textView_allapplock.setEnabled(true);
		textView_allapphide.setEnabled(true);
		textView_allapptheme.setEnabled(true);
		textView_allwallpaper.setEnabled(true);
	}

	// 情景关闭时禁用各项设置
	private void setclickfalse() {
		textView_allapplock.setTextColor(0x55000000);
		textView_allapphide.setTextColor(0x55000000);
		textView_allapptheme.setTextColor(0x55000000);
		textView_allwallpaper.setTitlecol(0x55000000);
		textView_allapplock.setEnabled(false);
		textView_allapphide.setEnabled(false);
		textView_allapptheme.setEnabled(false);
		textView_allwallpaper.setEnabled(false);
		
		// onResume calls this whenever the mode is off, so the wallpaper flag and path are cleared
		// then too, not only when the switch is turned off.
		if (textView_allwallpaper.isChecked()) {
			// 在情景取消的情况下,取消壁纸的设置
			textView_allwallpaper.setChecked(false);
			RuiyouPre.getInstance(getApplicationContext()).saveInt(SET_WALLPAPER, 0);
			// 清除图片来源
			RuiyouPre.getInstance(getApplicationContext()).saveString(
					LAUNCHER_PACKAGE_NAME_WALLPAPER, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case ACTIVITY_SELECT_IMAGE:
			// A cancelled pick does not return RESULT_OK and stores nothing, so the wallpaper
			// switch stays off.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				// The content URI is resolved to a file path through the DATA column of the first
				// row of the query.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				// 保存开关状态
				RuiyouPre.getInstance(getApplicationContext()).saveInt(
						SET_WALLPAPER, 1);
				// 保存图片来源
				RuiyouPre.getInstance(getApplicationContext()).saveString(
						LAUNCHER_PACKAGE_NAME_WALLPAPER, filePath);
			}
			break;
		default:
			break;
		}
	}

}
