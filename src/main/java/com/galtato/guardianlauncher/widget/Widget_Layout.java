/*
 * Shows a grid picker whose contents depend on the loadType extra. With 0, the grid gets
 * GridviewAdapter and enter_sys opens the launcher's widget list; with 1, it gets TuijianAdapter
 * and enter_sys is hidden. Cancel finishes the activity in both modes.
 */
package com.galtato.guardianlauncher.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galtato.guardianlauncher.AppsCustomizePagedView;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

public class Widget_Layout extends Activity {
	public static Launcher launcher;
	private GridView gridview;
	private Button enter_sys;
	private Button cancel;
	public static void setLauncher(Launcher laun){
		launcher=laun;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytools_layout);
		TextView tv=(TextView)this.findViewById(R.id.title);
		Bundle data=this.getIntent().getExtras();
		if(data!=null){
			// Bundle.getInt returns 0 when loadType is absent, so extras without it open the
			// toolbox; with no extras at all, or any other value, only the layout and its default
			// title show and no adapter is set.
			int loadtype=data.getInt("loadType");
			switch (loadtype) {
			case 0:
				tv.setText(getResources().getString(R.string.add_mywidget));
				this.initToolBox();
				break;
			case 1:
				tv.setText(getResources().getString(R.string.app_push));
				this.initTuijian();
				break;
			}
		}
	}
	
	private void initTuijian(){
		this.gridview=(GridView)this.findViewById(R.id.mywidget_layout);
		this.enter_sys=(Button)this.findViewById(R.id.enter_sys);
		this.enter_sys.setVisibility(View.GONE);
		this.cancel=(Button)this.findViewById(R.id.cancel);
		this.cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		this.gridview.setAdapter(new TuijianAdapter(this, this));
	}
	
	private void initToolBox(){
		this.gridview=(GridView)this.findViewById(R.id.mywidget_layout);
		// Number of cells passed to GridviewAdapter.
		int num=8;
		this.gridview.setAdapter(new GridviewAdapter(this, num, this));
		this.enter_sys=(Button)this.findViewById(R.id.enter_sys);
		this.enter_sys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Needs setLauncher() to have run, because launcher is static and is not set in
				// this activity.
				launcher.showAllApps(true,AppsCustomizePagedView.ContentType.Widgets,true);
				finish();
			}
		});
		this.cancel=(Button)this.findViewById(R.id.cancel);
		this.cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
