/*
 * Builds a grid of theme packages for the scene mode named in the launching intent and records
 * which one the user picks. onCreate reads the mode extra, and initsp turns it into a preference
 * name. onResume then calls init, which scans the installed packages on a worker thread and hands
 * the filled list to the UI thread. The built-in theme is always the first entry, followed by
 * every installed package whose name contains the theme prefix. A tap stores the tapped package,
 * moves the chosen flag to that entry and sets the mode's change marker in RuiyouPre.
 */
package com.galtato.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ad.RuiyouPre;
import com.galtato.app.utils.ThemesetSon;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;
import com.galtato.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed theme packages for one scene mode and lets the user pick one. The choice is
 * stored per mode, under a preferences name chosen by initsp.
 */
public class AppthemeActivity extends Activity {
	private ImageView imageView1_back;
	private GridView gv_gridView_themeloaded;
	private LinearLayout ll_loading;
	private PackageManager pm;
	private List<ThemesetSon> listapp;
	private MythemeAdapter adapter;
	/**
	 * Package of the built-in theme; it is the fallback that Getpackagename returns and the
	 * package of grid entry 0.
	 */
	private String LAUNCHER_PACKAGE_NAME = "com.galtato.guardianlauncher.theme";
	/**
	 * Serves as both the SharedPreferences file name and the key inside it for the current mode;
	 * stays null until initsp matches one of the five mode strings.
	 */
	private String LAUNCHER_PACKAGE_NAME_THEMEM = null;
	private String LAUNCHER_PACKAGE_NAME_THEMEM1 = "launcher_package_name_theme1";
	private String LAUNCHER_PACKAGE_NAME_THEMEM2 = "launcher_package_name_theme2";
	private String LAUNCHER_PACKAGE_NAME_THEMEM3 = "launcher_package_name_theme3";
	private String LAUNCHER_PACKAGE_NAME_THEMEM4 = "launcher_package_name_theme4";
	private String LAUNCHER_PACKAGE_NAME_THEMEM5 = "launcher_package_name_theme5";
	private String mode;
	/**
	 * Appended to mode to form the RuiyouPre key set to 1 after each pick, e.g. modetwohe gives
	 * modetwohechange.
	 */
	private String changeSuffix = "change";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mythemeloaded_layout);
		// The mode extra decides which stored choice this screen reads and writes.
		mode = getIntent().getExtras().getString("mode");
		initsp(mode);
		pm = getPackageManager();
		gv_gridView_themeloaded = (GridView) findViewById(R.id.gv_gridView_themeloaded);
		imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading_new);

		imageView1_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initsp(String mode) {
		// Maps each of the five mode strings to its own preference name; any other mode leaves
		// LAUNCHER_PACKAGE_NAME_THEMEM unchanged.
		if (mode.equals("modetwoshang")) {
			LAUNCHER_PACKAGE_NAME_THEMEM = LAUNCHER_PACKAGE_NAME_THEMEM4;
		} else if (mode.equals("modetwoxia")) {
			LAUNCHER_PACKAGE_NAME_THEMEM = LAUNCHER_PACKAGE_NAME_THEMEM5;
		} else if (mode.equals("modetheirxia")) {
			LAUNCHER_PACKAGE_NAME_THEMEM = LAUNCHER_PACKAGE_NAME_THEMEM2;
		} else if (mode.equals("modetheirshang")) {
			LAUNCHER_PACKAGE_NAME_THEMEM = LAUNCHER_PACKAGE_NAME_THEMEM1;
		} else if (mode.equals("modetwohe")) {
			LAUNCHER_PACKAGE_NAME_THEMEM = LAUNCHER_PACKAGE_NAME_THEMEM3;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescanning on every resume rebuilds the list, so packages added or removed meanwhile
		// show up and the flags follow the stored choice.
		init();
	}

	private void init() {
		final List<ThemesetSon> list = new ArrayList<ThemesetSon>();
		// The package scan runs off the UI thread. The list, adapter and click listener are
		// attached only after the list is filled, inside runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The stored choice is read before the scan so each entry can be compared with it;
				// with nothing stored it is LAUNCHER_PACKAGE_NAME, which flags entry 0.
				String themepacknames = Getpackagename();
				List<PackageInfo> listallapp = pm.getInstalledPackages(0);
				// The built-in theme is added first and unconditionally, which is why position 0
				// is handled specially in the click handler and in getView.
				ThemesetSon sondef = new ThemesetSon();
				sondef.setPackagename(LAUNCHER_PACKAGE_NAME);
				if (themepacknames.equals(LAUNCHER_PACKAGE_NAME)) {
					sondef.setIsdef(true);
				} else {
					sondef.setIsdef(false);
				}
				list.add(sondef);

				for (PackageInfo info : listallapp) {
					ThemesetSon sondefs = new ThemesetSon();
					String packageInfoString = info.packageName;
					// Substring match, so a package qualifies if the prefix appears anywhere in
					// its name; matches keep the order getInstalledPackages returns.
					if (packageInfoString.contains("com.galtato.theme.theme")) {
						sondefs.setPackagename(packageInfoString);
						if (themepacknames.equals(packageInfoString)) {
							sondefs.setIsdef(true);
						} else {
							sondefs.setIsdef(false);
						}
						list.add(sondefs);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Assigned on the UI thread before the adapter is created, because
						// getCount and getView read listapp.
						listapp = list;
						adapter = new MythemeAdapter();
						gv_gridView_themeloaded.setAdapter(adapter);
						ll_loading.setVisibility(View.INVISIBLE);
						gv_gridView_themeloaded
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// getView never reads this position, so the check marks
										// come only from the isdef flags set below.
										adapter.setSeclection(position);
										// Position 0 while the launcher's theme is not the
										// built-in one saves LAUNCHER_PACKAGE_NAME; any other tap
										// saves the tapped entry's package. Both branches then
										// flag only the tapped entry, e.g. tapping position 2 of 4
										// leaves false, false, true, false.
										if (position == 0
												&& !Launcher.themepackname.equals(
														"com.galtato.guardianlauncher.theme")) {
											Savepackagename(LAUNCHER_PACKAGE_NAME);
											for (int i = 0; i < listapp.size(); i++) {
												if (position == i) {
													listapp.get(i).setIsdef(true);
												} else {
													listapp.get(i).setIsdef(false);
												}
											}
										} else {
											Savepackagename(listapp
													.get(position)
													.getPackagename());
											for (int i = 0; i < listapp.size(); i++) {
												if (position == i) {
													listapp.get(i).setIsdef(true);
												} else {
													listapp.get(i).setIsdef(
															false);
												}
											}
										}
										// Set on every tap, even when the already chosen theme is
										// tapped again.
										RuiyouPre.getInstance(getApplicationContext()).saveInt(
												mode.concat(changeSuffix), 1);
										adapter.notifyDataSetChanged();
									}
								});
					}
				});
			}
		}).start();
	};

	/**
	 * 保存主题包名
	 */
	private void Savepackagename(String pack) {
		// commit writes synchronously before returning, so the choice is on disk when the click
		// handler continues.
		SharedPreferences sp = getSharedPreferences(
				LAUNCHER_PACKAGE_NAME_THEMEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(LAUNCHER_PACKAGE_NAME_THEMEM, pack);
		e.commit();
	}

	/**
	 * 获取当前主题包名
	 */
	private String Getpackagename() {
		SharedPreferences sp = getSharedPreferences(
				LAUNCHER_PACKAGE_NAME_THEMEM, Context.MODE_PRIVATE);
		return sp.getString(LAUNCHER_PACKAGE_NAME_THEMEM, LAUNCHER_PACKAGE_NAME);
	}

	/**
	 * Must be created only after listapp is set, since its count and every row come from listapp.
	 */
	private class MythemeAdapter extends BaseAdapter {
		private int clickTemp = -1;

		@Override
		public int getCount() {
			return listapp.size();
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handler reads listapp by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemesetSon themeson = listapp.get(position);
			View view = null;
			ViewHolder holder;
			// Reuses a recycled row only when it is a LinearLayout, taking its ViewHolder from the
			// tag; otherwise inflates a new row and tags it with a fresh holder.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.mythemeactlist, null);
				holder = new ViewHolder();
				holder.themepic = (ImageView) view.findViewById(R.id.imageView1);
				holder.iconch = (ImageView) view.findViewById(R.id.imageView2);
				view.setTag(holder);
			}
			// Entry 0 uses a bundled preview image; the other entries load their preview from the
			// theme package itself.
			if (position == 0) {
				holder.themepic
						.setImageResource(R.drawable.launcher_deftheme);
			} else {
				Drawable drawable = getthemepic(themeson.getPackagename());
				holder.themepic.setImageDrawable(drawable);
			}

			if (themeson.isIsdef()) {
				holder.iconch.setImageResource(R.drawable.mathemegou_1);
			} else {
				holder.iconch.setImageResource(R.drawable.mathemegou);
			}
			return view;
		}

		/**
		 * 获取主题预览图
		 */
		private Drawable getthemepic(String packagename) {
			Drawable drawable = null;
			try {
				// A context for the theme package gives access to its resources, from which the
				// theme_01 image is loaded.
				Context themecontext = createPackageContext(packagename,
						CONTEXT_IGNORE_SECURITY);
				drawable = ThemeUtils.GetChangeIconDrawable(
						themecontext.getResources(), "theme_01", packagename);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Null when the package cannot be found, e.g. if it was removed after the scan; the
			// ImageView then shows no image.
			return drawable;
		}
	}

	/**
	 * Keeps a row's two image views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView themepic;
		ImageView iconch;
	}
}
