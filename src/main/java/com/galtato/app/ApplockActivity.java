/*
 * Shows a grid of installed apps whose lock state lives in a single ApplockDao, with no scene
 * mode. Each onResume reloads the list on a worker thread and installs a fresh adapter. Rows read
 * their state from the DAO, and a tap writes the change at once, so all three buttons only close
 * the screen.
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

import com.galtato.app.utils.AppInfoParser;
import com.galtato.app.utils.ApplockDao;
import com.galtato.app.utils.AppprivateInfos;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.R;

import java.util.List;

public class ApplockActivity extends Activity {
	private TextView textView_cancle;
	private TextView textView_ok;
	private ImageView imageView1_back;
	private GridView gv_gridView_lock;
	private LinearLayout ll_loading;
	private int lastposition;
	private AllBaseAdapter adapter;
	/**
	 * Created once in onCreate, before any row can be bound.
	 */
	private ApplockDao dao;
	private String mode;
	private List<AppprivateInfos> infos_lock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allappslock);
		dao = new ApplockDao(getApplicationContext());
		textView_ok = (TextView) findViewById(R.id.textView_ok);
		textView_cancle = (TextView) findViewById(R.id.textView_cancle);
		imageView1_back = (ImageView) findViewById(R.id.imageView1_back);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading_new);
		gv_gridView_lock = (GridView) findViewById(R.id.gv_gridView_lock);
		textView_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is pending, since each tap was already written through the DAO.
				finish();
			}

		});
		textView_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Here the list is assigned on the worker thread, before the UI-thread post that
				// creates the adapter, so getCount runs only after it is set.
				infos_lock = AppInfoParser.getAppInfos(getApplicationContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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
		// Each resume rescans apps and rebuilds the adapter, so the lock state shown comes from
		// the DAO afresh.
		init();
	}

	private class AllBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			// The state is queried from the DAO for each bind, so recycled views show the stored
			// state. The flag is synced for the tap handler.
			if (!dao.findapplock(info.getPackagename())) {
				holder.iv2.setImageResource(R.drawable.mathemegou);
				info.setOnclick(false);
			} else {
				holder.iv2.setImageResource(R.drawable.mathemegou_1);
				info.setOnclick(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle, e.g. tapping a locked app clears its mark, sets the flag false and
					// deletes the lock immediately.
					if (info.isOnclick()) {
						holder1.iv2.setImageResource(R.drawable.mathemegou);
						info.setOnclick(false);
						dao.deleteapplock(info.getPackagename());
					} else {
						holder1.iv2.setImageResource(R.drawable.mathemegou_1);
						info.setOnclick(true);
						dao.addapplock(info.getPackagename());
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
