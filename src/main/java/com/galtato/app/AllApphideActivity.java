package com.galtato.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Lets the user tick which apps are hidden in one scene mode. Each tick is written to that mode's
 * DAO at once.
 */
public class AllApphideActivity extends Activity {
	private String mode;	//模式类别
	private GridView gv_gridView_hide;
	private LinearLayout ll_loading;
	private List<AppprivateInfos> infos;
	private AllBaseAdapter adapter;
	private int lastposition;
	private AppsceneDaoTheirshang theirShangDao;
	private AppsceneDaoTheirxia theirXiaDao;
	private AppsceneDaoTwohe twoHeDao;
	private AppsceneDaoTwoshang twoShangDao;
	private AppsceneDaoTwoxia twoXiaDao;
	private final String ALLAPPHIDE1 = "ruiyou.allappshide1";
	private final String ALLAPPHIDE2 = "ruiyou.allappshide2";
	private final String ALLAPPHIDE3 = "ruiyou.allappshide3";
	private final String ALLAPPHIDE4 = "ruiyou.allappshide4";
	private final String ALLAPPHIDE5 = "ruiyou.allappshide5";
	private String ALLAPPHIDE;
	private TextView textView_ok,textView_cancle;
	private String changeSuffix = "change";
	private ImageView imageView1_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allappshide);
		// The "mode" extra must be one of the five mode strings handled in initdao. Otherwise no
		// DAO is created and ALLAPPHIDE stays null.
		mode = getIntent().getExtras().getString("mode");
		initdao(mode);
		textView_ok = (TextView) findViewById(R.id.textView_ok);
		textView_cancle = (TextView) findViewById(R.id.textView_cancle);
		imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading_new);
		gv_gridView_hide = (GridView) findViewById(R.id.gv_gridView_hide);
		textView_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK keeps every change already written by taps and records the mode's flag as
				// "true". mode + "change" set to 1 marks the mode as edited.
				RuiyouPre.getInstance(getApplicationContext()).saveString(ALLAPPHIDE,	"true");
				RuiyouPre.getInstance(getApplicationContext()).saveInt(mode.concat(changeSuffix), 1);
				finish();
			}
		});
		textView_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel removes every entry flagged isOnclick from this mode's hide list. The
				// flag is set from the database in getView and by taps.
				RuiyouPre.getInstance(getApplicationContext()).saveString(ALLAPPHIDE,	"flase");
					for (int i = 0; infos != null && i < infos.size(); i++) {
						if (infos.get(i).isOnclick()) {								
							deteleapphide(mode, infos.get(i).getPackagename());
						}
					}
					RuiyouPre.getInstance(getApplicationContext()).saveInt(mode.concat(changeSuffix), 1);
					finish();
			}
	  });
		imageView1_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves the hide list as the taps left it.
				finish();
			}
		});
	}
	/**
	 * Each helper below touches only the DAO for sqlmode. initdao creates only that one, so
	 * sqlmode must equal the mode passed to initdao. An unknown mode is a no-op, returns false, or
	 * returns null.
	 */
	private void deteleapphide(String sqlmode,String packageName){
	    if (sqlmode.equals("modetwoshang")) {
	    	 twoShangDao.deleteapphide(packageName);
		} else if (sqlmode.equals("modetwoxia")) {
			 twoXiaDao.deleteapphide(packageName);
		} else if (sqlmode.equals("modetheirxia")) {
			 theirXiaDao.deleteapphide(packageName);
		} else if (sqlmode.equals("modetheirshang")) {
			 theirShangDao.deleteapphide(packageName);
		} else if (sqlmode.equals("modetwohe")) {
			 twoHeDao.deleteapphide(packageName);
		}
}
	private void addapphide(String sqlmode,String packageName){
		    if (sqlmode.equals("modetwoshang")) {
		    	  twoShangDao.addapphide(packageName);
			} else if (sqlmode.equals("modetwoxia")) {
				 twoXiaDao.addapphide(packageName);
			} else if (sqlmode.equals("modetheirxia")) {
				  theirXiaDao.addapphide(packageName);
			} else if (sqlmode.equals("modetheirshang")) {
				  theirShangDao.addapphide(packageName);
			} else if (sqlmode.equals("modetwohe")) {
				  twoHeDao.addapphide(packageName);
			 }
	}
	
	private boolean findapphide(String sqlmode,String packageName){
		   if (sqlmode.equals("modetwoshang")) {
				 return  twoShangDao.findapphide(packageName);
			} else if (sqlmode.equals("modetwoxia")) {
				 return  twoXiaDao.findapphide(packageName);
			} else if (sqlmode.equals("modetheirxia")) {
				 return  theirXiaDao.findapphide(packageName);
			} else if (sqlmode.equals("modetheirshang")) {
				 return  theirShangDao.findapphide(packageName);
			} else if (sqlmode.equals("modetwohe")) {
				 return  twoHeDao.findapphide(packageName);
			}
		return false;
}
	
	private List<String> findallapphide(String sqlmode) {
			 
		   if (sqlmode.equals("modetwoshang")) {
				 return  twoShangDao.findAllapphide();
			} else if (sqlmode.equals("modetwoxia")) {
				 return  twoXiaDao.findAllapphide();
			} else if (sqlmode.equals("modetheirxia")) {
				 return  theirXiaDao.findAllapphide();
			} else if (sqlmode.equals("modetheirshang")) {
				 return  theirShangDao.findAllapphide();
			} else if (sqlmode.equals("modetwohe")) {
				 return  twoHeDao.findAllapphide();
			}
		return null;
	}
	
	
	
	/**
	 * Maps each mode to its DAO and to its preference key ALLAPPHIDE1 to ALLAPPHIDE5.
	 */
	private void initdao(String mode) {
	     if (mode.equals("modetwoshang")) {
	    	 twoShangDao = new AppsceneDaoTwoshang(getApplicationContext());
	    	 ALLAPPHIDE = ALLAPPHIDE4;
		} else if (mode.equals("modetwoxia")) {
			 twoXiaDao = new AppsceneDaoTwoxia(getApplicationContext());
			 ALLAPPHIDE = ALLAPPHIDE5;
		} else if (mode.equals("modetheirxia")) {
			theirXiaDao = new AppsceneDaoTheirxia(getApplicationContext());
			ALLAPPHIDE = ALLAPPHIDE2;
		} else if (mode.equals("modetheirshang")) {
			theirShangDao = new AppsceneDaoTheirshang(getApplicationContext());
			ALLAPPHIDE = ALLAPPHIDE1;
		} else if (mode.equals("modetwohe")) {
			twoHeDao = new AppsceneDaoTwohe(getApplicationContext());
			ALLAPPHIDE = ALLAPPHIDE3;
		}
	}
	/**
	 * Loads the app list off the UI thread, then attaches a new adapter on the UI thread so the
	 * grid only sees a filled infos.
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
		// Reloads the list on every resume, so returning to this screen shows fresh apps and hide
		// states.
		init();
	}

	

	private class AllBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			View view;
			ViewHolder holder1;
			final AppprivateInfos appInfo;
			appInfo = infos.get(position);
			if (convertView != null) {
				view = convertView;
				holder1 = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(), R.layout.allapp_item, null);
				holder1 = new ViewHolder();
				holder1.tv = (TextView) view.findViewById(R.id.tv);
				holder1.iv = (ImageView) view.findViewById(R.id.iv);
				holder1.iv2 = (ImageView) view.findViewById(R.id.imageView2);
				view.setTag(holder1);
			}
			holder1.tv.setText(appInfo.getName());
			holder1.iv.setImageBitmap(Launcher.mIconCache.getIcon(appInfo.getIntent()));
			final ViewHolder holder = holder1;
			// The tick state is re-read from the database on every bind. That keeps recycled rows
			// and isOnclick in step with what is stored.
			if (findapphide(mode, appInfo.getPackagename())) {
				holder1.iv2.setImageResource(R.drawable.mathemegou_1);
				appInfo.setOnclick(true);
			} else {
				holder1.iv2.setImageResource(R.drawable.mathemegou);
				appInfo.setOnclick(false);
			}
			// A tap flips the tick and writes the change straight to the database. OK and back
			// undo nothing.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (appInfo.isOnclick()) {
						holder.iv2.setImageResource(R.drawable.mathemegou);
						appInfo.setOnclick(false);
						deteleapphide(mode, appInfo.getPackagename());
					} else {
						holder.iv2.setImageResource(R.drawable.mathemegou_1);
						appInfo.setOnclick(true);
						addapphide(mode, appInfo.getPackagename());
					}
				}
			});
			return view;
		}
	}

	static class ViewHolder {
		TextView tv;
		ImageView iv,iv2;
	}

}
