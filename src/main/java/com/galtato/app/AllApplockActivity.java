/*
 * Shows a grid of installed apps and lets the user mark which ones are locked for one scene mode,
 * given by the "mode" extra. initdao picks the one DAO and preference key that match that mode,
 * and three helpers route add, delete and lookup calls to that DAO. Each onResume loads the app
 * list off the UI thread and installs a fresh adapter. Each row reads its checked state from the
 * DAO and writes every tap straight back. OK stores "true" under the mode's key, cancel stores
 * "false" and removes the locks of checked entries, and both set the mode's change flag before
 * closing.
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
import com.galtato.app.utils.AppprivateInfos;
import com.galtato.app.utils.AppsceneDaoTheirshang;
import com.galtato.app.utils.AppsceneDaoTheirxia;
import com.galtato.app.utils.AppsceneDaoTwohe;
import com.galtato.app.utils.AppsceneDaoTwoshang;
import com.galtato.app.utils.AppsceneDaoTwoxia;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.util.List;

public class AllApplockActivity extends Activity{
	/**
	 * Set by initdao to one of the five keys below; stays null when the mode matches none of the
	 * five scene names.
	 */
	private String ALLAPPLOCK;
	private final String ALLAPPLOCK1 = "ruiyou.allappslock1";
	private final String ALLAPPLOCK2 = "ruiyou.allappslock2";
	private final String ALLAPPLOCK3 = "ruiyou.allappslock3";
	private final String ALLAPPLOCK4 = "ruiyou.allappslock4";
	private final String ALLAPPLOCK5 = "ruiyou.allappslock5";
	private TextView textView_cancle;
	private TextView textView_ok;
	private ImageView imageView1_back;
	private GridView gv_gridView_lock;
	private LinearLayout ll_loading;
	private int lastposition;
	private AllBaseAdapter adapter;
	private String changeSuffix = "change";
	private String mode;
	/**
	 * Replaced wholesale on each load and null until the first load finishes, which is why the
	 * cancel loop checks it. Each entry's flag mirrors the check mark last shown for that app.
	 */
	private List<AppprivateInfos> infos_lock;
	private AppsceneDaoTheirshang dao1;
	private AppsceneDaoTheirxia dao2;
	private AppsceneDaoTwohe dao3;
	private AppsceneDaoTwoshang dao4;
	private AppsceneDaoTwoxia dao5;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allappslock);
        // The mode string selects the DAO and the preference key, and is also the prefix of the
        // change flag, e.g. "modetwohe" gives "modetwohechange".
        mode = getIntent().getExtras().getString("mode");
        initdao(mode);
        textView_ok = (TextView) findViewById(R.id.textView_ok);
        textView_cancle = (TextView) findViewById(R.id.textView_cancle);
        imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading_new);
        gv_gridView_lock = (GridView) findViewById(R.id.gv_gridView_lock);
        textView_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RuiyouPre.getInstance(getApplicationContext())
						.saveString(ALLAPPLOCK, "true");
				// The same flag is set by cancel too, so leaving through either button marks this
				// mode's lock set as changed.
				RuiyouPre.getInstance(getApplicationContext()).saveInt(mode.concat(changeSuffix), 1);
				finish();
			}
		});
        textView_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RuiyouPre.getInstance(getApplicationContext())
						.saveString(ALLAPPLOCK, "false");
				// Only entries whose flag is set are unlocked. Flags are written only by getView
				// and by row taps, so this works from the state the grid last showed.
				for (int i = 0; infos_lock != null && i < infos_lock.size(); i++) {
					if (infos_lock.get(i).isOnclick()) {
						deteleapplock(mode,infos_lock.get(i).getPackagename());
					}
				}
				RuiyouPre.getInstance(getApplicationContext()).saveInt(mode.concat(changeSuffix), 1);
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
	 * Only the DAO that initdao created for this mode is non-null, so this dispatch must match
	 * initdao's branches. An unknown mode matches no branch and nothing is deleted.
	 */
	private void deteleapplock(String mode,String packname){
		if (mode.equals("modetwoshang")) {
			dao4.deleteapplock(packname);
		} else if(mode.equals("modetwoxia")){
			dao5.deleteapplock(packname);
		} else if(mode.equals("modetheirxia")){
			dao2.deleteapplock(packname);
		} else if(mode.equals("modetheirshang")){
			dao1.deleteapplock(packname);
		} else if(mode.equals("modetwohe")){
			dao3.deleteapplock(packname);
		} 
	}
	private void addapplock(String mode,String packname){
		if (mode.equals("modetwoshang")) {
			dao4.addapplock(packname);
		} else if(mode.equals("modetwoxia")){
			dao5.addapplock(packname);
		} else if(mode.equals("modetheirxia")){
			dao2.addapplock(packname);
		} else if(mode.equals("modetheirshang")){
			dao1.addapplock(packname);
		} else if(mode.equals("modetwohe")){
			dao3.addapplock(packname);
		} 
	}
	/**
	 * An unknown mode reports false, so every row shows as unlocked.
	 */
	private boolean findapplock(String mode,String packname){
		if (mode.equals("modetwoshang")) {
			return dao4.findapplock(packname);
		} else if(mode.equals("modetwoxia")){
			return dao5.findapplock(packname);
		} else if(mode.equals("modetheirxia")){
			return dao2.findapplock(packname);
		} else if(mode.equals("modetheirshang")){
			return dao1.findapplock(packname);
		} else if(mode.equals("modetwohe")){
			return dao3.findapplock(packname);
		} else {
			return false;
		}
	}
	/**
	 * Creates just one of the five DAOs and leaves the others null. It runs in onCreate, before
	 * any row can be bound, because the adapter and the helpers dereference the chosen DAO.
	 */
	private void initdao(String mode){
		if (mode.equals("modetwoshang")) {
			dao4 = new AppsceneDaoTwoshang(getApplicationContext());
			ALLAPPLOCK=ALLAPPLOCK4;
		} else if(mode.equals("modetwoxia")){
			dao5 = new AppsceneDaoTwoxia(getApplicationContext());
			ALLAPPLOCK=ALLAPPLOCK5;
		} else if(mode.equals("modetheirxia")){
			dao2 = new AppsceneDaoTheirxia(getApplicationContext());
			ALLAPPLOCK=ALLAPPLOCK2;
		} else if(mode.equals("modetheirshang")){
			dao1 = new AppsceneDaoTheirshang(getApplicationContext());
			ALLAPPLOCK=ALLAPPLOCK1;
		} else if(mode.equals("modetwohe")){
			dao3 = new AppsceneDaoTwohe(getApplicationContext());
			ALLAPPLOCK=ALLAPPLOCK3;
		} 
	}
	/**
	 * The slow app scan runs on a worker thread. The list is assigned and the adapter built only
	 * inside the UI-thread post, so the grid never reads the field while it changes.
	 */
	private void init(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppprivateInfos> list = AppInfoParser.getAppInfos(getApplicationContext());
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						infos_lock = list;
						ll_loading.setVisibility(View.INVISIBLE);
						adapter = new AllBaseAdapter();
						gv_gridView_lock.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not once in onCreate, means lock changes made elsewhere show
		// up on return.
		init();
	}
	
	private class AllBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is created only after infos_lock is assigned, so this never reads a null
			// list.
			return infos_lock.size();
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
			// Recycled row views keep their holder in the view tag, so the lookups run once per
			// inflated view.
			final AppprivateInfos info = infos_lock.get(position);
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
			// The state is re-read from the DAO on every bind, so a recycled view never keeps the
			// previous row's mark. The flag is then synced, so the tap handler knows which way to
			// toggle.
			if(!findapplock(mode,info.getPackagename())){
				holder.iv2.setImageResource(R.drawable.mathemegou);
				info.setOnclick(false);
			}else{
				holder.iv2.setImageResource(R.drawable.mathemegou_1);
				info.setOnclick(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle, e.g. tapping an unlocked app shows the checked icon, sets the flag
					// and calls addapplock at once; no later save step is needed.
					if (info.isOnclick()) {
						holder1.iv2.setImageResource(R.drawable.mathemegou);
						info.setOnclick(false);
						deteleapplock(mode,info.getPackagename());
					} else {
						holder1.iv2.setImageResource(R.drawable.mathemegou_1);
						info.setOnclick(true);
						addapplock(mode,info.getPackagename());
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView tv;
		ImageView iv;
		ImageView iv2; 
	}
}
