/*
 * Lists third-party apps that receive the boot-completed broadcast and lets the user switch their
 * boot receivers on or off through root. updateAllowList builds one row per app, joining its
 * receivers' component names with ";". updateEnable then sets each row's state from PackageManager
 * before the adapter is attached. A row tap runs pm enable or pm disable through su for every
 * receiver of that app, and flips the row's state only when all the commands succeed.
 */
package com.galtato.sercurity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galtato.guardianlauncher.R;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BootActivity extends Activity {
	private ListView listview;
	private List<ResolveInfo> allowInfoList;
	private ArrayList<HashMap<String, Object>> allowList;
	private BootAdapter bootAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bootactivity);
		steupView();
	}

	private void steupView() {
		listview = (ListView) findViewById(R.id.listview);
		updateAllowList();
		bootAdapter = new BootAdapter(this, allowList);
		updateEnable();
		listview.setAdapter(bootAdapter);

		findViewById(R.id.layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Example: a row holding "a.b/.R1;a.b/.R2" gives two commands, one per receiver.
				String receiver[] = allowList.get(position).get("packageReceiver").toString().split(";");
				boolean isSuc = true;
				for(int j = 0; j<receiver.length; j++){
					String cmd;
					// 组件名整体用单引号引起来，避免其中的 $ 等字符被 shell 展开
					if (!bootAdapter.getSelectState(position)) {
						cmd = "pm enable "+shellQuote(receiver[j]);
					} else {
						cmd = "pm disable "+shellQuote(receiver[j]);
					}
					// One failed command marks the whole tap as failed, but the remaining commands
					// still run.
					if(!execCmd(cmd))isSuc=false;	
				}
				
				String appname = allowList.get(position).get("appName").toString();
				// Example: a 15-character name shows its first 12 characters followed by "..".
				if(appname.length()>12){
					appname = appname.substring(0,12)+"..";
				}
				
				// The state and the toggle change only when every command exited with status 0.
				if (isSuc) {
					if (!bootAdapter.getSelectState(position)) {
						bootAdapter.setSelectState(position, true);
						view.findViewById(R.id.toggleButton).setSelected(true);
						Toast.makeText(BootActivity.this, ""+appname, Toast.LENGTH_LONG).show();
					} else {
						bootAdapter.setSelectState(position, false);
						view.findViewById(R.id.toggleButton).setSelected(false);
						Toast.makeText(BootActivity.this, appname+" ", Toast.LENGTH_LONG).show();
					}
					bootAdapter.notifyDataSetChanged();
				} else {
					// Shown when any command failed, for example when su is refused.
					Toast.makeText(BootActivity.this, "ROOT, "+appname, Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}
	
	private void updateEnable(){
		if (allowList != null) {
			PackageManager mPackageManager = getPackageManager();
			// One state per row, read from the row's first receiver.
			for (int k = 0; k < allowList.size(); k++) {
				ComponentName mComponentName = ComponentName.unflattenFromString(
						allowList.get(k).get("packageReceiver").toString().split(";")[0]);
				// DEFAULT counts as on, since a receiver that was never switched keeps the state
				// its manifest declares.
				if ((mPackageManager.getComponentEnabledSetting(mComponentName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
						|| (mPackageManager.getComponentEnabledSetting(mComponentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
					bootAdapter.setSelectState(k, true);
				} else {
					bootAdapter.setSelectState(k, false);
				}
			}
		}
	}

	private void updateAllowList() {
		PackageManager mPackageManager = getPackageManager();
		// Disabled receivers are listed too, so they can be switched on again.
		allowInfoList = mPackageManager.queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED),
				PackageManager.GET_RECEIVERS | PackageManager.MATCH_DISABLED_COMPONENTS);
		// Walks backwards so that a removal does not shift entries not yet visited.
		for (int k = allowInfoList.size() - 1; k >= 0; k--) {
			if (((allowInfoList.get(k).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
					|| ((allowInfoList.get(k).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1))
				allowInfoList.remove(k);
		}

		allowList = new ArrayList<HashMap<String, Object>>();
		// Sorting by package name puts each app's receivers next to each other for the merge
		// below.
		Collections.sort(allowInfoList, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				return lhs.activityInfo.packageName
						.compareTo(rhs.activityInfo.packageName);
			}
		});
		if (allowInfoList.size() > 0) {
			String PrevAppName = null;
			// 同一应用的多个接收器合并为一项，以 ; 分隔
			for (int k = 0; k < allowInfoList.size(); k++) {
				String packageReceiver = allowInfoList.get(k).activityInfo.packageName
						+ "/" + allowInfoList.get(k).activityInfo.name;
				String appName = mPackageManager.getApplicationLabel(
						allowInfoList.get(k).activityInfo.applicationInfo).toString();
				Drawable icon = mPackageManager
						.getApplicationIcon(allowInfoList.get(k).activityInfo.applicationInfo);
				
				// Only consecutive entries with equal labels are merged, and the row keeps the
				// icon of its first receiver.
				if (PrevAppName!=null && PrevAppName.equals(appName)) {
					allowList.get(allowList.size()-1).put("packageReceiver", allowList.get(allowList.size()-1).get("packageReceiver")+";"+packageReceiver);
				} else {
					HashMap<String, Object> allowMap = new HashMap<String, Object>();
					allowMap.put("icon", icon);
					allowMap.put("appName", appName);
					allowMap.put("packageReceiver", packageReceiver);
					allowList.add(allowMap);
					PrevAppName = appName;
				}
			}
			// The ResolveInfo list is emptied once its data lives in allowList.
			allowInfoList.clear();
		}
	}

	private static String shellQuote(String arg) {
		// Wraps the argument in single quotes and turns each inner quote into '\''; for example
		// a'b becomes 'a'\''b'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	private boolean execCmd(String cmd) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// The command goes to the su shell's standard input, followed by exit, so the shell
			// ends and waitFor can return.
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			// A refused su or a failed pm gives a non-zero exit status.
			return process.waitFor() == 0;
		} catch (Exception e) {
			// Any exception, including a missing su binary, counts as a failure.
			return false;
		} finally {
			// Errors during cleanup are swallowed, including the null process left when exec
			// itself failed.
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listview = null;
		if (allowInfoList != null) {
			allowInfoList.clear();
			allowInfoList = null;
		}
		if (allowList != null) {
			allowList.clear();
			allowList = null;
		}
	}

}
