/*
 * Builds a folder page with two grids: the folder's apps, matched against the launcher's all-apps
 * list, and ad offers fetched one page at a time when the user pulls up from the bottom of the
 * scroll view. The constructor inflates the layout and wires the pull listener. load() fills the
 * app list and creates both adapters, and GetDataTask's completion notifies the ads adapter, so
 * load() has to run before any pull. Each pull starts a GetDataTask, whose offers are appended to
 * offerList on the UI thread before currentpage advances. Long-pressing an app starts a drag with
 * this object as source, and onDropCompleted then removes that shortcut from the folder and the
 * database on success.
 */
package com.galtato.guardianlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ad.AdAsyncImageLoader;
import com.ad.GetRadarAdRequest;
import com.ad.HttpConnectWrapper;
import com.ad.IOUtil;
import com.ad.ManagetUtil;
import com.ad.Offer;
import com.ad.RuiyouPre;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galtato.app.ApphideActivity;
import com.galtato.app.ApplockActivity;
import com.galtato.app.LoginDialog;
import com.galtato.theme.ThemeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AppsFolderView implements PagedViewIcon.PressedCallback,
		DragSource, View.OnLongClickListener {

	private Launcher mLauncher;
	private View view;
	private LinearLayout label_layout;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Folder whose contents are shown; its id is also sent to the offer server as the category.
	 */
	private FolderInfo folderInfo;
	/**
	 * Filled in step with applist by load(), so index i of both lists comes from the same match;
	 * it stays null until load() runs with a folder.
	 */
	private List<ShortcutInfo> shortcutInfoList;
	private ArrayList<AppInfo> applist;
	/**
	 * Appended to by each successful fetch and never cleared here, so pages accumulate.
	 */
	private List<Offer> offerList;
	private GridView appsGridView;
	private GridView adsGridView;
	private AppsGridViewAdapter appsGridViewAdapter;
	private AdsGridViewAdapter adsGridViewAdapter;
	/**
	 * Read once in load() and inserted into ad click URLs.
	 */
	private String user_id;
	/**
	 * Next page to request, starting at 1; it advances only after a reply parses, so a failed pull
	 * retries the same page.
	 */
	private int currentpage = 1;

	public AppsFolderView(Launcher mLauncher,FolderInfo folderInfo) {
		this.mLauncher = mLauncher;
		applist = new ArrayList<AppInfo>();
		offerList = new ArrayList<Offer>();
		this.folderInfo = folderInfo;
		view = mLauncher.getInflater().inflate(R.layout.apps_viewpager_layout,  null);
		steupView();
	}

	/**
	 * A shortcut that matches several all-apps entries adds one pair per match; a shortcut whose
	 * intent has no component is skipped.
	 */
	public void load() {
		if (folderInfo != null) {
			// only the shortcuts shown, so a grid position names its shortcut
			shortcutInfoList = new ArrayList<ShortcutInfo>();
			for (ShortcutInfo sinfo : folderInfo.contents) {
				for (AppInfo ai : mLauncher.getModel().mBgAllAppsList.data) {
					ComponentName key1 = sinfo.intent.getComponent();
					ComponentName key2 = ai.intent.getComponent();
					if (key1 != null && key1.getPackageName().equals(key2.getPackageName())
							&& key1.getClassName().equals(key2.getClassName())) {
						applist.add(ai);
						shortcutInfoList.add(sinfo);
					}
				}
			}
		}
		// Falls back to an empty string when no id is stored, so click URLs then carry an empty
		// value.
		user_id = RuiyouPre.getInstance(mLauncher).getString("userid", "");

		appsGridView = (GridView) view.findViewById(R.id.gridview_apps);
		appsGridViewAdapter = new AppsGridViewAdapter();
		appsGridView.setAdapter(appsGridViewAdapter);
		// Each grid's height is set explicitly from its row count right after its adapter is
		// attached.
		setListViewHeightBasedOnChildren(appsGridView, 0);

		adsGridView = (GridView) view.findViewById(R.id.gridview_ads);
		adsGridViewAdapter = new AdsGridViewAdapter();
		adsGridView.setAdapter(adsGridViewAdapter);
		// offerList is still empty here, so no offer rows are counted until a fetch completes.
		setListViewHeightBasedOnChildren(adsGridView, 1);
	}

	private void steupView() {
		label_layout = (LinearLayout) view.findViewById(R.id.label_layout);
		pull_refresh_scrollview = (PullToRefreshScrollView) view .findViewById(R.id.pull_refresh_scrollview);
		// 设置模式，仅上拉触发加载
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A new task is created per pull because an AsyncTask instance can be executed
				// only once.
				new GetDataTask().execute();
			}
		});
	}

	/**
	 * Serves applist entries; a grid position also indexes shortcutInfoList when a drag starts.
	 */
	class AppsGridViewAdapter extends BaseAdapter {

		class ViewHolder {
			PagedViewIcon tv_icon;
		}

		@Override
		public int getCount() {
			return applist.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return applist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLauncher.getInflater().inflate(
						R.layout.apps_pagerview_item, null);
				viewHolder.tv_icon = (PagedViewIcon) convertView
						.findViewById(R.id.tv_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final AppInfo info = getItem(position);
			if (info != null) {
				viewHolder.tv_icon.applyFromApplicationInfo(info, true,
						AppsFolderView.this);
				viewHolder.tv_icon.setOnLongClickListener(AppsFolderView.this);
				viewHolder.tv_icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Three activity classes of this app are opened directly.
								// Otherwise a package under app lock in the current scene shows a
								// login dialog carrying the target intent, and any other app is
								// launched normally.
								if("com.galtato.theme.ThemeActivity".equals(info.intent.getComponent().getClassName()))
								{
									mLauncher.startActivity(new Intent(mLauncher,ThemeActivity.class));
								}
								else if("com.galtato.app.ApphideActivity".equals(info.intent.getComponent().getClassName())){
									mLauncher.startActivity(new Intent(mLauncher,ApphideActivity.class));
								}
								else if("com.galtato.app.ApplockActivity".equals(info.intent.getComponent().getClassName())){
									mLauncher.startActivity(new Intent(mLauncher,ApplockActivity.class));
								}
								else if(mLauncher.findapplock(Launcher.getmodeofscene(), info.intent.getComponent().getPackageName())){
									LoginDialog mdialog=new LoginDialog(mLauncher,R.style.Theme,info.intent,mLauncher.getIcon(info.intent));
									mdialog.show();
								}
								else{
									mLauncher.startActivity(info.intent);
								}
							}
						});
				// Replaces the listener set just above. A drag starts only when the launcher is in
				// folder view, the workspace isn't switching state, and dragging is enabled.
				viewHolder.tv_icon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mLauncher.isFolderView() && !mLauncher.getWorkspace().isSwitchingState() && mLauncher.isDraggingEnabled()) {
							mLauncher.open_full_screen();
							if (shortcutInfoList != null && position < shortcutInfoList.size()) {
								// Remembered so that onDropCompleted knows which shortcut to take
								// out of the folder.
								shortcutInfo = shortcutInfoList.get(position);
								mLauncher.getWorkspace().onDragStartedWithItem(v);
								mLauncher.getWorkspace().beginDragShared(v, AppsFolderView.this);
								// After 150 ms the launcher enters spring-loaded mode only if the
								// drag is still running, so a quick release doesn't switch modes.
								view.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (mLauncher.getDragController().isDragging()) {
													mLauncher.enterSpringLoadedDragMode();
												}
											}
										}, 150);
							}
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Serves offerList entries, showing each offer's name and icon; a tap opens the offer URL in a
	 * viewer.
	 */
	class AdsGridViewAdapter extends BaseAdapter {

		class AdsGridViewViewHolder {
			RelativeLayout layout;
			ImageView tv_icon;
			TextView tv_label;
		}

		@Override
		public int getCount() {
			return offerList.size();
		}

		@Override
		public Offer getItem(int position) {
			return offerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			AdsGridViewViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new AdsGridViewViewHolder();
				convertView = mLauncher.getInflater().inflate(R.layout.ads_pagerview_item, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.tv_icon = (ImageView) convertView.findViewById(R.id.tv_icon);
				viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AdsGridViewViewHolder) convertView.getTag();
			}
			String title = getItem(position).getName();
			viewHolder.tv_label.setText(title);
			// Titles longer than 12 characters are cut to their first 12 plus "...", so a
			// 20-character name shows 12 characters and an ellipsis.
			if(!TextUtils.isEmpty(title)&&title.length()>12){
				viewHolder.tv_label.setText(title.substring(0, 12)+"...");
			}

			// The URL tag lets the async callback find the view that still shows this offer. A
			// recycled view gets a new tag, so a late image for its old offer no longer matches
			// it.
			viewHolder.tv_icon.setTag(getItem(position).getIconUrl());
			// load image
			Drawable cacheImage = AdAsyncImageLoader.getImgInstance(mLauncher).loadDrawable(getItem(position).getIconUrl(),
							new AdAsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable result,
										String iconUrl) {
									View iconViewByTag = adsGridView
											.findViewWithTag(iconUrl);
									if (iconViewByTag instanceof ImageView
											&& result != null) {
										((ImageView) iconViewByTag).setImageDrawable(result);
									}
								}
							});

			// The loader's return value is used when the image is already available; otherwise the
			// launcher logo shows until the callback replaces it.
			if (cacheImage != null) {
				viewHolder.tv_icon.setImageDrawable(cacheImage);
			} else {
				viewHolder.tv_icon.setImageResource(R.drawable.launcher_logo);
			}
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The stored id is inserted after "user_id=", so with id 42
							// "...&user_id=&x=1" becomes "...&user_id=42&x=1". For one named
							// network, the raw URL instead gets "&aff_sub=" plus the id appended.
							String url = getItem(position).getUrl() .replace("user_id=", "user_id=" + user_id);
							if (!TextUtils.isEmpty(getItem(position).getNetwork())&& ("yeahmobi").equals(getItem(position).getNetwork().toLowerCase())) {
								url = getItem(position).getUrl() + "&aff_sub=" + user_id;
							}
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							mLauncher.startActivity(it);
						}
					});
			return convertView;
		}
	}

	/*
	 * 将 dp 转换为 px
	 */
	public int dip2px(float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		final float scale = mLauncher.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public View getView() {
		return view;
	}

	/**
	 * Also ends any refresh in progress, so the pull indicator resets along with the scroll
	 * position.
	 */
	public void scrollTop() {
		if (pull_refresh_scrollview != null) {
			pull_refresh_scrollview.scrollTo(0, 0);
			pull_refresh_scrollview.onRefreshComplete();
		}
	}

	/**
	 * Assumes four columns: 9 items give 3 rows. It measures the first item of each count as a row
	 * sample with unspecified constraints and adds vertical spacing between rows, so three 100 px
	 * rows with 10 px spacing give 320 px.
	 */
	public void setListViewHeightBasedOnChildren(GridView gridView,int view_type) {
		if (gridView == null) {
			return;
		}
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int itemCount = listAdapter.getCount();
		int lines = itemCount % 4 == 0 ? itemCount / 4 : itemCount / 4 + 1;
		int item_hight = 0;
		for (int i = 0; i < lines; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			if (listItem != null) {
				listItem.measure(0, 0);
				if (item_hight == 0) {
					item_hight = listItem.getMeasuredHeight();
				}
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getVerticalSpacing() * (lines - 1);
		gridView.setLayoutParams(params);
	}

	@Override
	public void iconPressed(PagedViewIcon icon) {
	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	private ShortcutInfo shortcutInfo;

	/**
	 * On success, the shortcut captured at drag start is removed from the folder and deleted from
	 * the database; the workspace is notified in every case.
	 */
	@Override
	public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
		if (success) {// long pressed folderv,success need move remove
			if (folderInfo != null && shortcutInfo != null) {
				// update db
				folderInfo.remove(shortcutInfo);
				LauncherModel.deleteItemFromDatabase(mLauncher, shortcutInfo);
			}
		}
		if (mLauncher != null) {
			mLauncher.getWorkspace().onDropCompleted(target, d,isFlingToDelete, success);
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	/**
	 * Fetches one page of offers off the UI thread; offers stays null on any failure, so
	 * onPostExecute leaves the list and the page unchanged.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		// the answer joins the list on the UI thread, which reads it
		private List<Offer> offers;

		@Override
		protected Void doInBackground(Void... params) {
			// No request is made when the network check returns 0.
			if (ManagetUtil.checkNetWorkInfo(mLauncher) != 0) {
				String country_code = Locale.getDefault().getCountry();
				long category = folderInfo.id;
				// Asks for four offers per page.
				int limit = 4;
				String sort = "payout";
				// The query carries the locale's country, the folder id as category, the page, the
				// sort key and the stored user id.
				String result = ("?country_code=" + country_code + "&category=" + category + "&limit=" + limit + "&page=" + currentpage + "&sort=" + sort + "&userId=" + RuiyouPre.getInstance(mLauncher).getString("userid", ""));
				GetRadarAdRequest radarAd = new GetRadarAdRequest((int) category,
								"http://203.0.113.10/launcherserver/service/offer/galtatoOffer" + result, null);
				InputStream inS = null;
				try {
					HttpConnectWrapper wrapper = new HttpConnectWrapper();
					Hashtable<String, String> mHeads = new Hashtable<String, String>();
					mHeads.put("accept-encoding", "gzip");
					// Posts the request's JSON body and asks for a gzip reply.
					inS = wrapper.httpPost(radarAd.URL, radarAd.toJson().getBytes(), mHeads);
					if (inS != null) {
						String jsons = IOUtil.InputStream2String(inS);
						if (!TextUtils.isEmpty(jsons)) {
							boolean isSuc = true;
							List<Offer> ll = null;
							// A malformed reply only clears isSuc, which keeps offers null.
							try{
							ll = ManagetUtil.JsonToRaderAdList(jsons);
							}catch (JsonSyntaxException jsone) {
								isSuc = false;
							} finally {
								if (isSuc) {
									offers = ll;
								}
							}
						}
					}
				} catch (Exception e) {
					// Any other failure is logged, and offers stays null.
					LogUtil.i("hel: " + radarAd.CommandID + " get Exception: " + e);
				} finally {
					if (inS != null)
						try {
							inS.close();
						} catch (IOException e) {
							LogUtil.i("hel: close operation get Exception: " + e);
						}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The pull indicator is reset whether or not the fetch succeeded.
			pull_refresh_scrollview.onRefreshComplete();
			if (offers != null) {
				offerList.addAll(offers);
				currentpage++;
			}
			// The header and grid are refreshed only when at least one offer exists; the height is
			// recomputed for the new row count.
			if (offerList != null && offerList.size() > 0) {
				label_layout.setVisibility(View.VISIBLE);
				adsGridViewAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(adsGridView, 1);
			}
			super.onPostExecute(result);
		}

	}
}
