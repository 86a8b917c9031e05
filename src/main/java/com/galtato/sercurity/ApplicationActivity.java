/*
 * Lists the installed non-system apps with checkboxes and lets the user uninstall the ticked ones.
 * appInfos holds the apps and appsSelected the tick for each index. A row tap flips the tick,
 * keeps selectedCount in step, and shows the uninstall button with the count while it is above
 * zero. The button opens the system uninstall screen for each ticked app in turn. A
 * package-removal broadcast drops that app and its tick, updates the button, and posts message 1
 * from a short thread so mHandler refreshes the adapter.
 */
package com.galtato.sercurity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationActivity extends Activity {

	private ListView listview;
	private AppInstallReceiver appInstallReceiver;
	private List<ApplicationInfo> appInfos;
	private List<Boolean> appsSelected;
	private ApplicationAdapter appAdapter;
	/**
	 * Number of ticked rows; it drives the uninstall button's text and visibility.
	 */
	private int selectedCount = 0;
	/**
	 * Message 1 is the only case acted on; it hands the same lists back to the adapter and redraws
	 * the rows.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				appAdapter.refresh(appInfos, appsSelected);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sercurity_application_activity);
		steupView();

		appInstallReceiver = new AppInstallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		intentFilter.addDataScheme("package");
		// Package actions carry a package: data URI, so the filter needs that scheme to match
		// them; the receiver is unregistered in onDestroy.
		registerReceiver(appInstallReceiver, intentFilter);

	}

	private void steupView() {
		listview = (ListView) findViewById(R.id.listview);
		appInfos = new ArrayList<ApplicationInfo>();
		appsSelected = new ArrayList<Boolean>();

		// The lists are filled before the adapter is built, so the first draw already shows every
		// listed app.
		listAllApps();

		findViewById(R.id.layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The adapter gets the same list objects, so removals made in these lists show up once it
		// is notified.
		listview.setAdapter(appAdapter = new ApplicationAdapter(this, appInfos,
				appsSelected));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The tag is the ViewHolder set in getView, so the checkbox is updated directly
				// without a full redraw.
				ViewHolder mHolder = (ViewHolder) view.getTag();
				// A position past the end of appsSelected leaves the ticks and the count
				// unchanged.
				if (appsSelected.size() > position) {
					appsSelected.set(position, !appsSelected.get(position));
					if (appsSelected.get(position))
						selectedCount++;
					else
						selectedCount--;
					mHolder.checkbox.setChecked(appsSelected.get(position));
				}

				// Example: ticking two rows sets the count to 2 and the button shows
				// uninstall_button formatted with 2; unticking both hides it.
				if (selectedCount > 0) {
					((TextView) findViewById(R.id.uninstall_tv))
							.setText(String.format(getResources().getString(
									R.string.uninstall_button), selectedCount));
					findViewById(R.id.uninstall_tv).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.uninstall_tv).setVisibility(View.GONE);
				}
			}
		});

		findViewById(R.id.uninstall_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// One delete screen is started per ticked app; the lists change only
						// later, through the removal broadcast once an uninstall completes.
						for (int i = 0; i < appsSelected.size(); i++) {
							if (appsSelected.get(i))
								unInstallApp(appInfos.get(i).packageName);
						}
					}
				});
	}

	private void unInstallApp(String pkgname) {
		// Builds a package: URI such as package:com.example.app, from which ACTION_DELETE picks
		// the app.
		Uri packageURI = Uri.parse("package:" + pkgname);
		Intent uninstall = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstall);
	}

	private void listAllApps() {
		// GET_UNINSTALLED_PACKAGES also returns apps that were removed but kept their data.
		List<ApplicationInfo> tempList = getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo aInfo : tempList) {
			// Apps carrying FLAG_SYSTEM are left out of the list.
			if (!((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0))
				appInfos.add(aInfo);
			appsSelected.add(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appInstallReceiver != null)
			unregisterReceiver(appInstallReceiver);
		listview = null;
		if (appInfos != null) {
			appInfos.clear();
			appInfos = null;
		}
		// appsSelected is cleared and dropped only when it holds entries.
		if (appsSelected != null && appsSelected.size() > 0) {
			appsSelected.clear();
			appsSelected = null;
		}
	}

	class AppInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			context.getPackageManager();
			// Added and replaced packages are only read; the list does not change for them.
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				intent.getData().getSchemeSpecificPart();
				
			} else if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REMOVED")
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// A removal that is part of an update carries EXTRA_REPLACING set to true and is
				// skipped by the condition above.
				String packageName = intent.getData().getSchemeSpecificPart();
				// The same index is removed from both lists so they stay parallel. Only the first
				// match, scanning from the end, is removed, and a ticked one lowers the count.
				for (int i = appInfos.size() - 1; i >= 0; i--) {
					if (appInfos.get(i).packageName.equals(packageName)) {
						appInfos.remove(i);
						if (appsSelected.remove(i))
							selectedCount --;
						break;
					}
				}
				// At zero the button is hidden, otherwise it shows the new count.
				if (selectedCount <= 0) {
					findViewById(R.id.uninstall_tv).setVisibility(View.GONE);
					selectedCount = 0;
				} else {
					((TextView) findViewById(R.id.uninstall_tv))
							.setText(String.format(getResources().getString(
									R.string.uninstall_button), selectedCount));
				}

				// The thread only posts message 1, so the adapter refresh itself runs on the
				// thread that created mHandler, the main thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				});
				t.start();
			} else if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REPLACED")) {
				intent.getData().getSchemeSpecificPart();
			}
		}
	}

	/**
	 * ListView的Adapter
	 * 
	 */
	class ApplicationAdapter extends BaseAdapter {

		private Context mContext;
		private List<ApplicationInfo> mList;
		private List<Boolean> appsSel;

		public ApplicationAdapter(Context mConetext, List<ApplicationInfo> list,
				List<Boolean> apps) {
			this.mContext = mConetext;
			this.appsSel = apps;
			// A null or empty list leaves the adapter on its own empty list, so its count is zero.
			mList = new ArrayList<ApplicationInfo>();
			if (list != null && list.size() > 0) {
				mList = list;
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ApplicationInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces both lists and redraws every visible row.
		 */
		public void refresh(List<ApplicationInfo> list, List<Boolean> apps) {
			mList = list;
			appsSel = apps;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled; the holder kept in the tag saves repeated
			// findViewById calls.
			if (view == null) {
				view = View.inflate(mContext,
						R.layout.sercurity_application_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_icon = (ImageView) view
						.findViewById(R.id.tv_icon);
				viewHolder.tv_name = (TextView) view
						.findViewById(R.id.tv_name);
				viewHolder.checkbox = (CheckBox) view
						.findViewById(R.id.checkbox);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.tv_icon.setImageDrawable(getAppIcon(mList.get(position)));
			viewHolder.tv_name.setText(getLabelByPackageName(mList
					.get(position)));
			// The tick is read from the list on each bind, so a recycled row does not keep another
			// app's state.
			viewHolder.checkbox.setChecked(appsSel.get(position));

			return view;
		}

		/**
		 * The label is read through PackageManager on every bind; nothing is cached.
		 */
		private String getLabelByPackageName(ApplicationInfo info) {
			String label = "";
			PackageManager pm = mContext.getPackageManager();
			label = pm.getApplicationLabel(info).toString();
			return label;
		}

		private Drawable getAppIcon(ApplicationInfo info) {
			PackageManager pm = mContext.getPackageManager();
			return info.loadIcon(pm);
		}
	}

	/**
	 * 列表项的ViewHolder
	 * 
	 */
	class ViewHolder {
		ImageView tv_icon;
		TextView tv_name;
		CheckBox checkbox;
	}

}
