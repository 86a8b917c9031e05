/*
 * Lists the themes the launcher can switch to in a grid: the built-in default first, then every
 * installed package whose name contains "com.galtato.theme.theme". Each onResume rescans the
 * packages on a background thread, then installs the adapter and click handler on the UI thread.
 * Tapping the default entry while another theme is active asks whether to restore the default, and
 * confirming saves its package name to preferences. Tapping any other entry launches that theme
 * package. The check mark on each cell follows the static Launcher.themepackname.
 */
package com.galtato.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.List;

public class MyloadedThemeActivity extends Activity {
	private List<String> listapp;
	private GridView gv_gridView_themeloaded;
	private ImageView imageView1_back;
	private LinearLayout ll_loading;
	private PackageManager pm;
	/**
	 * Package name of the built-in theme; it is both the first grid entry and the value saved when
	 * the default is restored.
	 */
	private String LAUNCHER_PACKAGE_NAME = "com.galtato.guardianlauncher.theme";
	/**
	 * Serves as both the preferences file name and the key inside that file.
	 */
	private String LAUNCHER_PACKAGE_NAME_THEMEM = "launcher_package_name_theme";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mythemeloaded_layout);
		pm=getPackageManager();
		gv_gridView_themeloaded=(GridView) findViewById(R.id.gv_gridView_themeloaded);
		imageView1_back=(ImageView) findViewById(R.id.imageView1_back);
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading_new);
		imageView1_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
     
	@Override
	protected void onResume() {
		super.onResume();
		// Rescanning on every resume picks up themes installed or removed while the activity was
		// in the background.
		init();
	}
	private void init() {
		final List<String> list=new ArrayList<String>();
		new Thread(new Runnable() {	
			@Override
			public void run() {
				// getInstalledPackages can be slow, so the scan runs off the UI thread; the
				// finished list is handed to listapp only on the UI thread.
				final List<PackageInfo> listallapp = pm.getInstalledPackages(0);
				// Index 0 is always the default theme, and both getView and the click handler rely
				// on that.
				list.add(LAUNCHER_PACKAGE_NAME);
				for (PackageInfo packageInfo : listallapp) {
					final String packageInfoString = packageInfo.packageName;
					if(packageInfoString.contains("com.galtato.theme.theme")){
						list.add(packageInfoString);				
	            }
	    }
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
		 // listapp stays null until this runs, and the adapter is created only afterwards, so
		 // getCount never sees a null list.
		 listapp=list;
		 gv_gridView_themeloaded.setAdapter(new MythemeAdapter());
		 ll_loading.setVisibility(View.INVISIBLE);
		 gv_gridView_themeloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 while the default is already active falls through to the else branch
				// and tries to launch LAUNCHER_PACKAGE_NAME.
				if(position==0&&!Launcher.themepackname.equals("com.galtato.guardianlauncher.theme")){
					showNormalDia();
				}else{
				strartApp(listapp.get(position));
				}
			}
		});
				}
			});
		 
			}
		}).start();
	}
	
	
	private void showNormalDia() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setMessage("还原成默认主题?");
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定
				Savepackagename();
				// The default name is committed before Launcher.refulashdesk runs, and the
				// activity finishes last.
				dialog.dismiss();
				Launcher.refulashdesk();
				finish();
			}
		});

		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = normalDia.create();
		alertDialog.show();
	}
	public void strartApp(String packageName) {
	    // getLaunchIntentForPackage returns null for a package without a launcher activity, and
	    // the tap is then ignored.
	    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
	    if (intent != null) {
	         startActivity(intent);
	    }
	}
	
	private void Savepackagename(){
		SharedPreferences sp = getSharedPreferences(LAUNCHER_PACKAGE_NAME_THEMEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(LAUNCHER_PACKAGE_NAME_THEMEM, LAUNCHER_PACKAGE_NAME);
		e.commit();
		}
	private class MythemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listapp.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String packagename = listapp.get(position);
			View view;
			ViewHolder holder;
			// Only a recycled LinearLayout is reused, and its tag holds the ViewHolder set when it
			// was inflated.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.mythemeactlist, null);
				holder = new ViewHolder();
				holder.themepic = (ImageView) view
						.findViewById(R.id.imageView1);
				holder.iconch = (ImageView) view.findViewById(R.id.imageView2);
				view.setTag(holder);
			}
			// The default entry uses a bundled drawable, while the others load the "theme_01"
			// image from the theme package's own resources.
			if(position==0){
				holder.themepic.setImageResource(R.drawable.launcher_deftheme);
			}else{
			Drawable drawable=getthemepic(packagename);
			holder.themepic.setImageDrawable(drawable);
			}
			// When the default is the only entry, it always gets mathemegou_1.
			if (listapp.size()==1) {
				holder.iconch.setImageResource(R.drawable.mathemegou_1);	
			} else {
				try{
					// Both branches give mathemegou_1 to the entry equal to the current theme and
					// mathemegou to the rest; when the default is current, that entry is
					// LAUNCHER_PACKAGE_NAME at position 0.
					if(Launcher.themepackname.equals("com.galtato.guardianlauncher.theme")){
						if(packagename.equals(LAUNCHER_PACKAGE_NAME)){
							holder.iconch.setImageResource(R.drawable.mathemegou_1);
						}else{
							holder.iconch.setImageResource(R.drawable.mathemegou); 
						}	
					}else{
						if(packagename.equals(Launcher.themepackname)){
							holder.iconch.setImageResource(R.drawable.mathemegou_1);
						}else{
							holder.iconch.setImageResource(R.drawable.mathemegou); 
						}
					}
				}catch(NullPointerException e){}
			}
			return view;
		}
		private Drawable getthemepic(String packagename) {
			Drawable drawable = null;
			try {
				// If the package was removed after the scan, NameNotFoundException is caught and
				// the method returns null, which clears the picture.
				Context themecontext = createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
				drawable = ThemeUtils.GetChangeIconDrawable(
						themecontext.getResources(), "theme_01", packagename);
			} catch (PackageManager.NameNotFoundException e) {

			}
			return drawable;
		}
	}

	/**
	 * Keeps a cell's two image views in the view tag so that recycled cells skip findViewById.
	 */
	static class ViewHolder {
		ImageView themepic;
		ImageView iconch;
	}
}
