/*
 * Shows a screen whose download_app view, when tapped, queues a download of the URL from the
 * launching intent's "url" extra with the system DownloadManager. It then shows a toast and closes
 * the activity.
 */
package com.galtato.guardianlauncher.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtato.guardianlauncher.R;

public class Icon_download_layout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_icon_open_layout);

		// 注册下载
		TextView tv = (TextView) findViewById(R.id.download_app);
		// Nothing is downloaded when the activity opens; the request is queued only when this view
		// is tapped.
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				download_app();
			}
		});
	}

	private void download_app() {
		// With no extras nothing is queued, but the activity still finishes below, so a tap always
		// closes the screen.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(data.getString("url"));
			DownloadManager.Request request = new DownloadManager.Request(uri);
			downloadManager.enqueue(request);
			Toast.makeText(this, "正在下载", 1000).show();
		}
		finish();
	}

}
