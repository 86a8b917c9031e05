/*
 * Shows a grid of installed apps and lets the user mark which ones are hidden for a scene mode.
 * The mode comes from the "mode" extra or, failing that, from the saved "modeofscene" preference.
 * initdao then creates the matching DAO, with ApplockDao as the fallback for any other value, and
 * routing helpers send add, delete, lookup and list calls to it. Each onResume reloads the app
 * list in the background and installs a new adapter whose rows read hidden state through the DAO
 * and write each tap at once. OK asks Launcher to refresh its desktops for the mode before
 * closing; cancel and back only close.
 */
package com.galtato.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.RuiyouPre;
import com.galtato.app.utils.AppInfoParser;
import com.galtato.app.utils.ApplockDao;
import com.galtato.app.utils.AppprivateInfos;
import com.galtato.app.utils.AppsceneDaoTheirshang;
import com.galtato.app.utils.AppsceneDaoTheirxia;
import com.galtato.app.utils.AppsceneDaoTwohe;
import com.galtato.app.utils.AppsceneDaoTwoshang;
import com.galtato.app.utils.AppsceneDaoTwoxia;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.util.List;

public class ApphideActivity extends Activity {
	private final String ALLAPPHIDE1 = "ruiyou.allappshide1";
	private final String ALLAPPHIDE2 = "ruiyou.allappshide2";
	private final String ALLAPPHIDE3 = "ruiyou.allappshide3";
	private final String ALLAPPHIDE4 = "ruiyou.allappshide4";
	private final String ALLAPPHIDE5 = "ruiyou.allappshide5";
	/**
	 * Assigned by initdao, with "ruiyou.allappshide" for the fallback mode.
	 */
	private String ALLAPPHIDE ;
	private TextView textView_cancle;
	private TextView textView_ok;
	private ImageView imageView1_back;
	private GridView gv_gridView_hide;
	private LinearLayout ll_loading;
	private int lastposition;
	private AllBaseAdapter adapter;
	/**
	 * Fallback DAO, created only when the mode matches none of the five scene names.
	 */
	private ApplockDao dao;
	private AppsceneDaoTheirshang dao1;
	private AppsceneDaoTheirxia dao2;
	private AppsceneDaoTwohe dao3;
	private AppsceneDaoTwoshang dao4;
	private AppsceneDaoTwoxia dao5;
	private String mode;
	/**
	 * Null until the first background load completes; replaced on every resume.
	 */
	private List<AppprivateInfos> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allappshide);
		// Without a "mode" extra (started from a folder or the app list) it means the current mode.
		mode = getIntent().getStringExtra("mode");
		if (mode == null)
			mode = RuiyouPre.getInstance(getApplicationContext()).getString("modeofscene", "false");
		initdao(mode);
		textView_ok = (TextView) findViewById(R.id.textView_ok);
		textView_cancle = (TextView) findViewById(R.id.textView_cancle);
		imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading_new);
		gv_gridView_hide = (GridView) findViewById(R.id.gv_gridView_hide);
		textView_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RuiyouPre.getInstance(getApplicationContext()).getString("modeofscene", mode);
				// Passes the active mode and a title string from resources, so the launcher can
				// refresh its desktops after the hide changes.
				Launcher.refulashdesks(mode,getApplicationContext().getResources().getString(R.string.lockhidetiel));
				finish();
			}
			
		});
		textView_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hide changes were already stored as each row was tapped, so closing here keeps
				// them.
				finish();
			}
		});
		imageView1_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Unlike the lock screen's helpers, the else branch goes to the fallback DAO, so every mode
	 * value reaches some DAO. This works because initdao took the same branch and created it.
	 */
	private void deteleapphide(String mode,String packname){
		if (mode.equals("modetwoshang")) {
			dao4.deleteapphide(packname);
		} else if(mode.equals("modetwoxia")){
			dao5.deleteapphide(packname);
		} else if(mode.equals("modetheirxia")){
			dao2.deleteapphide(packname);
		} else if(mode.equals("modetheirshang")){
			dao1.deleteapphide(packname);
		} else if(mode.equals("modetwohe")){
			dao3.deleteapphide(packname);
		} else {
			dao.deleteapphide(packname);
		}
	}
	private void addapphide(String mode,String packname){
		if (mode.equals("modetwoshang")) {
			dao4.addapphide(packname);
		} else if(mode.equals("modetwoxia")){
			dao5.addapphide(packname);
		} else if(mode.equals("modetheirxia")){
			dao2.addapphide(packname);
		} else if(mode.equals("modetheirshang")){
			dao1.addapphide(packname);
		} else if(mode.equals("modetwohe")){
			dao3.addapphide(packname);
		} else {
			dao.addapphide(packname);
		}
	}
	private boolean findapphide(String mode,String packname){
		if (mode.equals("modetwoshang")) {
			return dao4.findapphide(packname);
		} else if(mode.equals("modetwoxia")){
			return dao5.findapphide(packname);
		} else if(mode.equals("modetheirxia")){
			return dao2.findapphide(packname);
		} else if(mode.equals("modetheirshang")){
			return dao1.findapphide(packname);
		} else if(mode.equals("modetwohe")){
			return dao3.findapphide(packname);
		} else {
			return dao.findapphide(packname);
		}
	}
	/**
	 * Returns every hidden package name for the mode, through the same dispatch as the other
	 * helpers.
	 */
	private List<String> findallapphide(String mode){
		if (mode.equals("modetwoshang")) {
			return dao4.findAllapphide();
		} else if(mode.equals("modetwoxia")){
			return dao5.findAllapphide();
		} else if(mode.equals("modetheirxia")){
			return dao2.findAllapphide();
		} else if(mode.equals("modetheirshang")){
			return dao1.findAllapphide();
		} else if(mode.equals("modetwohe")){
			return dao3.findAllapphide();
		} else {
			return dao.findAllapphide();
		}
	}
	/**
	 * Creates only the DAO for this mode, so the helpers above must branch exactly as this does or
	 * they would hit a null field.
	 */
	private void initdao(String mode){
		if (mode.equals("modetwoshang")) {
			dao4 = new AppsceneDaoTwoshang(getApplicationContext());
			ALLAPPHIDE=ALLAPPHIDE4;
		} else if(mode.equals("modetwoxia")){
			dao5 = new AppsceneDaoTwoxia(getApplicationContext());
			ALLAPPHIDE=ALLAPPHIDE5;
		} else if(mode.equals("modetheirxia")){
			dao2 = new AppsceneDaoTheirxia(getApplicationContext());
			ALLAPPHIDE=ALLAPPHIDE2;
		} else if(mode.equals("modetheirshang")){
			dao1 = new AppsceneDaoTheirshang(getApplicationContext());
			ALLAPPHIDE=ALLAPPHIDE1;
		} else if(mode.equals("modetwohe")){
			dao3 = new AppsceneDaoTwohe(getApplicationContext());
			ALLAPPHIDE=ALLAPPHIDE3;
		}else{
			dao = new ApplockDao(getApplicationContext());
			ALLAPPHIDE="ruiyou.allappshide";
		}
	}
	/**
	 * The app scan runs on a worker thread. The list and the adapter are set together on the UI
	 * thread, so the grid is bound only to a complete list.
	 */
	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppprivateInfos> list = AppInfoParser.getAppInfos(getApplicationContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						infos = list;
						ll_loading.setVisibility(View.INVISIBLE);
						adapter = new AllBaseAdapter();
						gv_gridView_hide.setAdapter(adapter);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns, so hidden state changed elsewhere is shown fresh.
		init();
	}

	private class AllBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Safe from null because the adapter only exists after infos has been assigned.
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views reuse the holder stored in their tag; new views are inflated and
			// tagged once.
			final AppprivateInfos info = infos.get(position);
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.allapp_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) view.findViewById(R.id.tv);
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.iv2 = (ImageView) view.findViewById(R.id.imageView2);
				view.setTag(holder);
			}
			holder.tv.setText(info.getName());
			holder.iv.setImageBitmap(Launcher.mIconCache.getIcon(info.getIntent()));
			final ViewHolder holder1 = holder;
			// Hidden state is read from the DAO on each bind rather than from the entry's old
			// flag, then copied into the flag for the tap handler.
			if(!findapphide(mode,info.getPackagename())){
				holder.iv2.setImageResource(R.drawable.mathemegou);
				info.setOnclick(false);
			}else{
				holder.iv2.setImageResource(R.drawable.mathemegou_1);
				info.setOnclick(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle, e.g. tapping a hidden app clears the mark, sets the flag false and
					// deletes it from the mode's hidden set immediately.
					if (info.isOnclick()) {
						holder1.iv2.setImageResource(R.drawable.mathemegou);
						info.setOnclick(false);
						deteleapphide(mode,info.getPackagename());
					} else {
						holder1.iv2.setImageResource(R.drawable.mathemegou_1);
						info.setOnclick(true);
						addapphide(mode, info.getPackagename());
					}
				}
			});
			return view;
		}
	}

	static class ViewHolder {
		TextView tv;
		ImageView iv;
		ImageView iv2;
	}
}
