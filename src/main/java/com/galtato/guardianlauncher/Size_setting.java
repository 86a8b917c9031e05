/*
 * Activity offering three settings rows (icon text size, home grid size, label color), each of
 * which opens a dialog of radio buttons. On submit, the chosen index is saved in the launcher's
 * "setting" preferences and its label is updated. The matching Do* method then applies the change
 * to the static Launcher.grid and the "grid" preferences, sets Launcher.isRefresh and calls the
 * launcher's onBackPressed, and the activity finishes. The static launcher must be set through
 * setLauncher before this class is instantiated, because field initializers and every method read
 * from it.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Size_setting extends Activity {

	private LinearLayout font;
	private LinearLayout font_color;
	private LinearLayout layout;

	private RadioGroup font_group;
	private RadioGroup font_color_group;
	private RadioGroup layout_group;

	private TextView font_selected;
	private TextView font_color_selected;
	private TextView layout_selected;

	/**
	 * Stored index of the text size choice, 0 to 3, matching fontsize and the four radio buttons
	 * in order.
	 */
	int checkedid;
	int layout_select_id;
	int fontcolor_id;
	SharedPreferences sp;
	/**
	 * Shared by every instance; a null value makes construction fail, because the array
	 * initializers below call getResources on it.
	 */
	public static  Launcher mlauncher;

	public static void setLauncher(Launcher laun){
		mlauncher = laun;
	}
	/**
	 * Labels indexed by the stored "fontsize" value: small, default, big, very big.
	 */
	private String[] fontsize={
			mlauncher.getResources().getString(R.string.small_size),
			mlauncher.getResources().getString(R.string.default_size),
			mlauncher.getResources().getString(R.string.big_size),
			mlauncher.getResources().getString(R.string.verybig_size)
			
	};
	/**
	 * These literals are placeholders: initData overwrites all three entries from the stored
	 * default grid before any is shown.
	 */
	private String[] layoutsize={
			"4X4",
			"4X5(default)",
			"5x5"			
	};
	private String[] fontcolors={
			mlauncher.getResources().getString(R.string.font_color_white),
			mlauncher.getResources().getString(R.string.font_color_blue),
			mlauncher.getResources().getString(R.string.font_color_red)			
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.size_setting);
		initData();
		font = (LinearLayout) findViewById(R.id.font);
		layout = (LinearLayout) findViewById(R.id.layout);
		font_color = (LinearLayout) findViewById(R.id.font_color);

		font_selected = (TextView) findViewById(R.id.font_selected);
		layout_selected = (TextView) findViewById(R.id.layout_selected);
		font_color_selected = (TextView) findViewById(R.id.font_color_selected);

		// The defaults 1, 1 and 0 select the middle size, the middle grid and the first color when
		// nothing has been saved yet.
		sp = mlauncher.getSharedPreferences("setting",
				MODE_PRIVATE);
		checkedid = sp.getInt("fontsize", 1);
		layout_select_id = sp.getInt("layoutsize", 1);
		font_selected.setText(fontsize[checkedid]);
		layout_selected.setText(layoutsize[layout_select_id]);
		fontcolor_id = sp.getInt("fontcolor_id", 0);
		font_color_selected.setText(fontcolors[fontcolor_id]);
		init();
	}
	private void initData() {
		// Records the launcher's original text size and grid once, using -1 as the "absent"
		// marker, so later choices stay relative to the first values seen rather than to the
		// current ones.
		SharedPreferences spGrid = mlauncher.getSharedPreferences("grid", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = spGrid.edit();
		float defaultfontsize = spGrid.getFloat("defaultfontsize", -1);
		if (defaultfontsize == -1) {
			editor.putFloat("defaultfontsize", Launcher.grid.iconTextSize);
			editor.commit();
		}
		int xdefaultsize = spGrid.getInt("defaultx", -1);
		if (xdefaultsize == -1) {
			editor.putInt("defaultx", (int)Launcher.grid.numColumns);
			editor.putInt("defaulty", (int)Launcher.grid.numRows);
			editor.commit();
		}
		xdefaultsize = spGrid.getInt("defaultx", -1);
		int ydefaultsize = spGrid.getInt("defaulty", -1);
		// With a stored default of 4 columns by 5 rows, the labels become "4X4", "4X5" followed by
		// the default-size string, and "5X5", matching the cases in DoChangeLayout.
		layoutsize[0] = xdefaultsize + "X" + (ydefaultsize - 1);
		layoutsize[1] = xdefaultsize + "X" + ydefaultsize + mlauncher.getResources().getString(R.string.default_size);
		layoutsize[2] = (xdefaultsize + 1) + "X" + (ydefaultsize);
	}
	private void init() {
		font.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog d = new AlertDialog.Builder(Size_setting.this)
						.show();
				WindowManager.LayoutParams params = d.getWindow()
						.getAttributes();
				// Dialog size is given in dp and converted to pixels with the launcher's density
				// factor, e.g. 260 × 2.0 gives 520 px.
				params.width = (int) (260 * Launcher.DENDITY);
				params.height = (int) (300 * Launcher.DENDITY);
				d.getWindow().setAttributes(params);
				d.getWindow().setContentView(R.layout.font_select_layout);
				font_group = (RadioGroup) d.findViewById(R.id.font_group);
				final RadioButton small = (RadioButton) d
						.findViewById(R.id.small);
				final RadioButton standard = (RadioButton) d
						.findViewById(R.id.standard);
				final RadioButton big = (RadioButton) d.findViewById(R.id.big);
				final RadioButton verybig = (RadioButton) d
						.findViewById(R.id.verybig);
				// Each option is previewed at its real size: the current size minus 2, plus 0,
				// plus 2 and plus 4 dp.
				small.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Launcher.grid.iconTextSize
						- 2);
				standard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Launcher.grid.iconTextSize);
				big.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Launcher.grid.iconTextSize + 2);
				verybig.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Launcher.grid.iconTextSize
						+ 4);

				// Preselects the button for the saved choice; any out-of-range value leaves the
				// group unchecked.
				switch (checkedid) {
				case 0:
					small.setChecked(true);
					break;
				case 1:
					standard.setChecked(true);
					break;
				case 2:
					big.setChecked(true);
					break;
				case 3:
					verybig.setChecked(true);
					break;
				default:

					break;
				}
				d.findViewById(R.id.submit).setOnClickListener(
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkedTitle = "";
						// This local shadows the field and starts from the saved value, so the
						// previous choice is kept when no button is checked.
						int checkedid = sp.getInt("fontsize", 1);
						int checkid = font_group
								.getCheckedRadioButtonId();
						if (checkid == small.getId()) {
							checkedid = 0;
						}

						if (checkid == standard.getId()) {
							checkedid = 1;
						}

						if (checkid == big.getId()) {
							checkedid = 2;
						}

						if (checkid == verybig.getId()) {
							checkedid = 3;
						}
						// checkedTitle is empty, so the save runs whenever the label shows any
						// text.
						if (!font_selected.getText().toString()
								.equals(checkedTitle)) {
							font_selected.setText(fontsize[checkedid]);
							Editor ed = sp.edit();
							// The modulo keeps the stored index within 0 to 3.
							ed.putInt("fontsize", checkedid % 4);
							ed.commit();
						}
						// DoChangeFont has already sent the launcher back before this dialog and
						// activity are closed.
						DoChangeFont(checkedid % 4);
						d.dismiss();
						Size_setting.this.finish();
					}
				});
			}
		});
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog d = new AlertDialog.Builder(Size_setting.this)
						.show();
				WindowManager.LayoutParams params = d.getWindow()
						.getAttributes();
				params.width = (int) (260 * Launcher.DENDITY);
				params.height = (int) (250 * Launcher.DENDITY);
				d.getWindow().setAttributes(params);
				d.getWindow().setContentView(R.layout.layout_select_layout);
				layout_group = (RadioGroup) d.findViewById(R.id.layout_group);
				final RadioButton layout_fourfour = (RadioButton) d
						.findViewById(R.id.layout_fourfour);
				final RadioButton layout_fourfive = (RadioButton) d
						.findViewById(R.id.layout_fourfive);
				final RadioButton layout_fivefive = (RadioButton) d
						.findViewById(R.id.layout_fivefive);

				switch (layout_select_id) {
				case 0:
					layout_fourfour.setChecked(true);
					break;
				case 1:
					layout_fourfive.setChecked(true);
					break;
				case 2:
					layout_fivefive.setChecked(true);
					break;
				default:

					break;
				}
				d.findViewById(R.id.submit).setOnClickListener(
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkedTitle = "";
						// Starts from the saved grid index so that, with no button checked, the
						// previous layout is reapplied.
						int checkedid = sp.getInt("layoutsize", 1);
						int checkid = layout_group
								.getCheckedRadioButtonId();
						if (checkid == layout_fourfour.getId()) {
							checkedid = 0;
						}

						if (checkid == layout_fourfive.getId()) {
							checkedid = 1;
						}

						if (checkid == layout_fivefive.getId()) {
							checkedid = 2;
						}

						if (!layout_selected.getText().toString()
								.equals(checkedTitle)) {
							layout_selected.setText(layoutsize[checkedid]);
							Editor ed = sp.edit();
							ed.putInt("layoutsize", checkedid % 3);
							ed.commit();
						}
						// The index is kept within 0 to 2 before the grid is rebuilt.
						DoChangeLayout(checkedid % 3);
						d.dismiss();
						Size_setting.this.finish();
					}
				});

			}
		});

		font_color.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog d = new AlertDialog.Builder(Size_setting.this)
						.show();
				WindowManager.LayoutParams params = d.getWindow()
						.getAttributes();
				params.width = (int) (260 * Launcher.DENDITY);
				params.height = (int) (250 * Launcher.DENDITY);
				d.getWindow().setAttributes(params);
				d.getWindow().setContentView(R.layout.fontcolor_select_layout);
				font_color_group = (RadioGroup) d
						.findViewById(R.id.font_color_group);
				final RadioButton font_color_one = (RadioButton) d
						.findViewById(R.id.font_color_one);
				final RadioButton font_color_two = (RadioButton) d
						.findViewById(R.id.font_color_two);
				final RadioButton font_color_three = (RadioButton) d
						.findViewById(R.id.font_color_three);

				switch (fontcolor_id) {
				case 0:
					font_color_one.setChecked(true);
					break;
				case 1:
					font_color_two.setChecked(true);
					break;
				case 2:
					font_color_three.setChecked(true);
					break;
				default:

					break;
				}
				d.findViewById(R.id.submit).setOnClickListener(
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkedTitle = "";
						// The color index is also stored under the same key in the "grid"
						// preferences by DoChangeColor.
						int checkedid = sp.getInt(
								"fontcolor_id", 0);
						int checkid = font_color_group
								.getCheckedRadioButtonId();
						if (checkid == font_color_one.getId()) {
							checkedid = 0;
						}

						if (checkid == font_color_two.getId()) {
							checkedid = 1;
						}

						if (checkid == font_color_three.getId()) {
							checkedid = 2;
						}

						if (!font_color_selected.getText().toString()
								.equals(checkedTitle)) {
							font_color_selected
							.setText(fontcolors[checkedid]);
							Editor ed = sp.edit();
							ed.putInt(
									"fontcolor_id",
									checkedid % 3);
							ed.commit();
						}
						DoChangeColor(checkedid % 3);
						d.dismiss();
						Size_setting.this.finish();

					}
				});

			}
		});

	
	}
	/**
	 * Applies the chosen icon text size relative to the stored default size.
	 **/
	private void DoChangeFont(int id) {

		SharedPreferences sp = mlauncher
				.getSharedPreferences("grid", MODE_PRIVATE);
		Editor e = sp.edit();
		if(sp.getFloat("defaultfontsize", -1) == -1){
			// The stored default is cast to int, so a fractional text size such as 14.5 is saved
			// as 14.0.
			e.putFloat("defaultfontsize", (int) Launcher.grid.iconTextSize);
			e.commit();
		}
		float textsize = sp.getFloat("defaultfontsize", -1);
		// With a default of 14, indexes 0 to 3 give 12, 14, 16 and 18; if no positive default
		// exists, the current size is kept unchanged.
		if(textsize > 0){
			switch (id) {
			case 0:
				Launcher.grid.iconTextSize = textsize - 2;
				break;
			case 1:
				Launcher.grid.iconTextSize = textsize;
				break;
			case 2:
				Launcher.grid.iconTextSize = textsize + 2;
				break;
			case 3:
				Launcher.grid.iconTextSize = textsize + 4;
				break;
			}
		}

		// In the "grid" file, "fontsize" holds the resulting size in dp, while the "setting" file
		// holds the chosen index under the same key.
		e.putFloat("fontsize", Launcher.grid.iconTextSize);
		e.commit();

		// The flag is set before the launcher is sent back, which lets it rebuild with the new
		// value.
		Launcher.isRefresh = true;
		mlauncher.onBackPressed();

	}

	private void DoChangeLayout(int id) {
		SharedPreferences sp = mlauncher
				.getSharedPreferences("grid", MODE_PRIVATE);
		Editor e = sp.edit();
		if(sp.getInt("defaultx", -1) == -1){
			e.putInt("defaultx", (int)Launcher.grid.numColumns);
			e.putInt("defaulty", (int)Launcher.grid.numRows);
			e.commit();
		}
		int xdefaultsize = sp.getInt("defaultx", -1);
		int ydefaultsize = sp.getInt("defaulty", -1);
		// With defaults 4 by 5, index 0 gives 4 columns by 4 rows, 1 gives 4 by 5, and 2 gives 5
		// by 5; other indexes leave the grid as is.
		if(xdefaultsize != -1  || ydefaultsize != -1 ){
			switch (id) {
			case 0:
				Launcher.grid.numColumns = xdefaultsize; 
				Launcher.grid.numRows = ydefaultsize - 1; 
				break;
			case 1:
				Launcher.grid.numColumns = xdefaultsize; 
				Launcher.grid.numRows = ydefaultsize; 
				break;
			case 2:
				Launcher.grid.numColumns = xdefaultsize + 1; 
				Launcher.grid.numRows = ydefaultsize; 
				break;
			}
		}
		// Writes the "EMPTY_DATABASE_CREATED" flag as true into the preferences file named by
		// LauncherAppState.
		String spKey = LauncherAppState.getSharedPreferencesKey();
		SharedPreferences sp2 = mlauncher.getSharedPreferences(spKey ,
				MODE_PRIVATE);
		Editor editor2 = sp2.edit();
		editor2.putBoolean("EMPTY_DATABASE_CREATED", true);
		editor2.commit();
		// The resulting column and row counts are saved as "x" and "y" for later reads.
		e.putInt("x", (int)Launcher.grid.numColumns);
		e.putInt("y", (int)Launcher.grid.numRows);
		e.commit();
		Launcher.isRefresh = true;
		mlauncher.onBackPressed();

	}

	/**
	 * Persists only the color index; applying the color is left to the launcher once it sees the
	 * refresh flag.
	 */
	private void DoChangeColor(int i) {
		SharedPreferences sp = mlauncher
				.getSharedPreferences("grid", MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt("fontcolor_id", i);
		e.commit();
		Launcher.isRefresh = true;
		mlauncher.onBackPressed();
	}
}
