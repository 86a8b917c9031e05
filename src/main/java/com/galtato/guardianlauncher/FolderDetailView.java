/*
 * Shows one launcher folder at a time as a full page: a tab strip of folder titles, a grid of that
 * folder's apps, and a grid of remote offers that grows by four when the page is pulled up.
 * setLauncher must run first to bind views, adapters and listeners. After that, init marks the
 * folder list for rebuilding and empties the offer cache. load(page) then reads
 * LauncherModel.sBgFolders sorted by id, fills applist and shortcutInfoList for that folder, and
 * restores offers cached for the page. Tab clicks and horizontal swipes change mCurrentPage
 * through load, and a long-pressed app starts a drag whose successful drop removes the shortcut
 * from the folder.
 */
package com.galtato.guardianlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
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
import com.galtato.app.LoginDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FolderDetailView  extends FrameLayout implements Insettable,
	LauncherTransitionable, PagedViewIcon.PressedCallback,DragSource, View.OnLongClickListener
{

	static final String LOG_TAG = "AppsCustomizeTabHost";

    private NavigationHorizontalScrollView mHorizontalScrollView;
    /**
     * One tab entry per folder, in the same order as keys, so a tab index is also a page number.
     */
    private Navigation[] navigations;
    private NavigationAdapter navigationAdapter;
    
    private GridView appsGridView;
    /**
     * Apps of the current folder, cleared and refilled by every load; index i matches
     * shortcutInfoList index i.
     */
    private ArrayList<AppInfo> applist;
    private AppsGridViewAdapter appsGridViewAdapter;
    
    private GridView adsGridView;
    /**
     * Offers shown in the ads grid for the current page; load rebuilds it from offerListMap and
     * GetDataTask appends to it.
     */
    private ArrayList<Offer> offerList;
    private AdsGridViewAdapter adsGridViewAdapter;
    
    private LinearLayout mContent;
    /**
     * Index into keys and navigations, and the key under which offers are cached in offerListMap.
     */
    private int mCurrentPage;
    /**
     * Server page to ask for on the next pull-up; set by load from the offers already held and
     * advanced by one per accepted batch.
     */
    private int mAdsCurrentPage;
    
    private Launcher mLauncher;
    /**
     * Read from preferences only while empty, then inserted into offer URLs when an offer is
     * clicked.
     */
    private String user_id;
    
    private final Rect mInsets = new Rect();
    private final LayoutInflater mLayoutInflater;

    /**
     * Parallel to applist, so a grid position picks the shortcut to drag.
     */
    private List<ShortcutInfo> shortcutInfoList;
    /**
     * Shortcut of the drag in progress; onDropCompleted removes it from folderInfo on success.
     */
    private ShortcutInfo shortcutInfo;
    /**
     * True while the rename field replaces the tab strip; cancelEdit or the Done key clears it.
     */
    public boolean isEditting;
    
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout label_layout;
    
    /**
     * Set by init and cleared by the next load; while false, load reuses the existing keys and
     * tabs.
     */
    private boolean isReload;
    
    public FolderDetailView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Empties and drops the app list, the shown offers and the per-page offer cache; init creates
     * new ones.
     */
    public void reclyce(){
    	if(applist != null){
    		applist.clear();
    	}
    	applist = null;
    	if(offerList != null){
    		offerList.clear();
    	}
    	offerList = null;
    	
    	if(offerListMap != null){
    		offerListMap.clear();
    	}
    	offerListMap = null;
    }
    
    @Override
    public void setInsets(Rect insets) {
    	// Keeps a copy of the insets and applies them as margins on mContent, so the content sits
    	// inside the given area.
    	mInsets.set(insets);
    	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
    	flp.topMargin = insets.top;
    	flp.bottomMargin = insets.bottom;
    	flp.leftMargin = insets.left;
    	flp.rightMargin = insets.right;
    	mContent.setLayoutParams(flp);
    }
    @Override
    protected void onFinishInflate()
    {
    	super.onFinishInflate();
    	// mContent is bound here, so setInsets and getContent work only after inflation has
    	// finished.
    	mContent = (LinearLayout) findViewById(R.id.apps_customize_content);
    	mContent.setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	// a mostly horizontal swipe switches to the neighbouring folder page
    	switch (ev.getAction())
		{
    	// The start point is recorded and isSwiping is reset, so each gesture can switch at most
    	// one page.
    	case MotionEvent.ACTION_DOWN:
    		isSwiping = false;
    		x = ev.getX();
    		y = ev.getY();
			break;
    	case MotionEvent.ACTION_MOVE:
    		
    		// A gesture that has already switched pages, or has drifted 50 px or more vertically,
    		// changes nothing, so vertical scrolling does not flip pages.
    		if(isSwiping || Math.abs(ev.getY() - y) >= 50){
    			
    		}else{
    			// A move more than 50 px to the right goes to the previous folder; for example,
    			// down at x=100 and move to x=160 passes because 160 > 150. On the first page it
    			// leaves through onBackPressed.
    			if(ev.getX() > x + 50){
    				if(mCurrentPage == 0){
    					mLauncher.onBackPressed();
    				}else{
    					isSwiping = true;
    					mCurrentPage--;
    					load(mCurrentPage);
    				}
    				    				
    			}else if(x > ev.getX() + 50){
    				// A leftward swipe advances only when a later folder exists, so the last page
    				// stays put.
    				if(mCurrentPage < keys.length-1){
    					isSwiping = true;
        				mCurrentPage ++;
        				load(mCurrentPage);
    				}
    			}
    		}
    		
			break;
			default:
				break;
		}
    	// The parent's result is returned, so the children still receive the gesture while pages
    	// change.
    	return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * Must run once after inflation and before load, because load and the adapters use the
     * launcher and the views bound here.
     */
    public void setLauncher(Launcher launcher){
    	this.mLauncher = launcher;
    	
    	mHorizontalScrollView = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
    	navigationAdapter = new NavigationAdapter();
    	mHorizontalScrollView.setAdapter(navigationAdapter);
    	mHorizontalScrollView.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener(){
			@Override
			public void click(int position) {
				// Clicking the tab already selected opens the rename popup under it; any other tab
				// loads that page.
				if(mCurrentPage == position){
					if(popupWindow != null && !popupWindow.isShowing()){
			    		popupWindow.showAsDropDown(mHorizontalScrollView.getItemView(position));
			    		popupWindow.setFocusable(true);
			    		popupWindow.setOutsideTouchable(true);
			    		popupWindow.update();
			    	}
				}else{
					mCurrentPage = position;
    				load(mCurrentPage);
				}
			}
    	});
    	
    	layout_rename = (LinearLayout) findViewById(R.id.layout_rename);
    	
    	label_layout = (LinearLayout) findViewById(R.id.label_layout);
    	
    	pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
    	// Only pulling up at the bottom refreshes, and each refresh fetches the next batch of
    	// offers.
    	pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}
    	});
    	
    	setPopuptWindow();
    	
    	// The lists start empty so that both adapters have data before the first load.
    	offerList = new ArrayList<Offer>();
    	
    	applist = new ArrayList<AppInfo>();
    	
    	appsGridView = (GridView) this.findViewById(R.id.gridview_apps);
    	appsGridViewAdapter = new AppsGridViewAdapter();
    	appsGridView.setAdapter(appsGridViewAdapter);
    	setListViewHeightBasedOnChildren(appsGridView);
    	
    	adsGridView = (GridView) this.findViewById(R.id.gridview_ads);
    	adsGridViewAdapter = new AdsGridViewAdapter();
    	adsGridView.setAdapter(adsGridViewAdapter);
    	setListViewHeightBasedOnChildren(adsGridView);
    	
    }
    
    /**
     * Folder ids sorted ascending; page i shows folder keys[i].
     */
    private Long[] keys;
    /**
     * Offers fetched so far for each page index, kept across tab switches until init or reclyce.
     */
    private Map<Integer,ArrayList<Offer>> offerListMap;

    /**
     * Call before load whenever the folders may have changed: the next load then rebuilds keys and
     * tabs, and the offer cache starts empty.
     */
    public void init(){
    	isReload = true;
    	offerList = new ArrayList<Offer>();
    	applist = new ArrayList<AppInfo>();
    	offerListMap = new HashMap<Integer, ArrayList<Offer>>();
    }
    
    /**
     * Switches to the given page: rebuilds tabs if flagged, restores cached offers, gathers the
     * folder's apps, then resizes both grids.
     */
    public void load(int page){
    	mCurrentPage = page;
    	if(mLauncher != null){
    		
        	if(isReload){
        		isReload = false;
        		map = LauncherModel.sBgFolders;
            	if (map != null && map.size()>0){
            		Set<Long> set = map.keySet();
                	// Sorting keeps page order stable across reloads; for example, ids {7, 3, 12}
                	// give keys [3, 7, 12], so page 1 shows folder 7.
                	keys = set.toArray(new Long[set.size()]);
                	Arrays.sort(keys);
                	navigations = new Navigation[keys.length];
                	for (int i = 0; i < keys.length; i++) {
                		// a folder whose title is empty gets its tab too, so that it can be renamed
                		if(i < keys.length && map.containsKey(keys[i])){
                			// The id goes through Integer.parseInt, so an id outside the int range
                			// throws NumberFormatException here.
                			navigations[i] = new Navigation(Integer.parseInt(keys[i] + ""),TextUtils.isEmpty(map.get(keys[i]).title) ? "" : map.get(keys[i]).title + "");
            			}
    				}
                	navigationAdapter.notifyDataSetChanged();
            	}
        	}
        	
    		
    		// An empty preference value leaves user_id empty, so the read repeats on the next
    		// load.
    		if(TextUtils.isEmpty(user_id)){
    			user_id = RuiyouPre.getInstance(mLauncher).getString("userid", "");
    		}
    		
    		if(mHorizontalScrollView != null){
    			mHorizontalScrollView.changeSelectedState(page);
    		}
    		
    		// The page's cached offers are copied into a fresh list, so later appends do not
    		// change the cache entry itself. With the held count c, the next server page is (c +
    		// 3) / 4: for example, 0 offers gives page 0 and 5 offers gives page 2.
    		if(offerList != null){
    			offerList.clear();
    		}
    		if(offerListMap != null && offerListMap.containsKey(mCurrentPage)){
    			offerList = new ArrayList<Offer>(offerListMap.get(mCurrentPage));
    		}
    		// 上拉请求本文件夹分类的下一页（每页4个）
    		mAdsCurrentPage = (offerList.size() + 3) / 4;
    		
    		if(applist != null){
        		applist.clear();
    		}

    		// If keys is missing or the page is out of range, folderInfo keeps the previous
    		// folder.
    		if(map != null && keys != null && mCurrentPage < keys.length){
    			folderInfo = map.get(keys[mCurrentPage]);
    		}
    		
    		if(folderInfo != null){
    			// only the shortcuts shown (hidden apps are left out), so a grid position names its shortcut
    			shortcutInfoList = new ArrayList<ShortcutInfo>();
        		// Every shortcut is compared with every app by package and class name. A shortcut
        		// that matches more than one app adds one entry per match, and both lists keep
        		// their parallel order.
        		for (ShortcutInfo shortcutInfo : folderInfo.contents) {
        			for(AppInfo info :mLauncher.getModel().mBgAllAppsList.data){
            			ComponentName cn1 = shortcutInfo.intent.getComponent();
                		ComponentName cn2 = info.intent.getComponent();
                		// Shortcuts whose intent has no component are skipped.
                		if (cn1 != null && cn1.getPackageName().equals(cn2.getPackageName())
    							&& cn1.getClassName().equals(cn2.getClassName()))
    					{
                			applist.add(info);
                			shortcutInfoList.add(shortcutInfo);
                		}
            		}
        		}
    		}
    		
    		if(applist == null){
    			applist = new ArrayList<AppInfo>();
    		}
    		if(offerList== null){
    			offerList = new ArrayList<Offer>();
    		}
    		// The offers label is shown only when the page has at least one offer.
    		if(label_layout != null && offerList != null && offerList.size() != 0){
    			label_layout.setVisibility(View.VISIBLE);
    		}else if(label_layout != null){
    			label_layout.setVisibility(View.GONE);
    		}
    		
    		appsGridViewAdapter.notifyDataSetChanged();
    		// The grids get fixed heights from their item counts, so the height must be recomputed
    		// after every data change.
    		setListViewHeightBasedOnChildren(appsGridView);
    		
    		adsGridViewAdapter.notifyDataSetChanged();
    		setListViewHeightBasedOnChildren(adsGridView);
    	}
    }
    
    /**
     * The folder shown on the current page; the target of renames and of shortcut removal after a
     * drop.
     */
    private FolderInfo folderInfo;
    private PopupWindow popupWindow;
    private LinearLayout layout_rename;

    /**
     * Fetched when rename opens; the Done handler uses it to hide the keyboard.
     */
    private InputMethodManager mInputMethodManager = null;
    
    /**
     * Builds the popup menu whose rename entry swaps the tab strip for an edit field filled with
     * the folder title.
     */
    private void setPopuptWindow(){
    	View popView = mLayoutInflater.inflate(R.layout.appscustormtabhost_popwindow, null);
    	popView.findViewById(R.id.tv_rename).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit field is looked up in this view, not in the popup, because it belongs
				// to layout_rename.
				final EditText editText = (EditText) findViewById(R.id.editext_rename);
				editText.requestFocus();
				if(folderInfo != null){
					isEditting = true;
					editText.setText(folderInfo.title);
					editText.setSelection(folderInfo.title.length());
					
					// A new listener is set each time rename opens. On Done it hides the keyboard,
					// stores the title on the folder and in the database, and updates the tab
					// label of the current page.
					editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if(actionId == EditorInfo.IME_ACTION_DONE){
								isEditting = false;
								layout_rename.setVisibility(View.GONE);
								mHorizontalScrollView.setVisibility(View.VISIBLE);
								 mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
								folderInfo.setTitle(editText.getText());
								LauncherModel.updateItemInDatabase(mLauncher, folderInfo);
								navigations[mCurrentPage].setTitle(editText.getText().toString());
								navigationAdapter.notifyDataSetChanged();
							}
							// Returning false leaves the Done action unconsumed, so the default
							// editor handling still runs.
							return false;
						}
					});
					
					mInputMethodManager = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
					
					layout_rename.setVisibility(View.VISIBLE);
    				mHorizontalScrollView.setVisibility(View.GONE);
				}
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				
			}
    	});
    	// The popup is 180 dp wide and as tall as its content.
    	popupWindow = new PopupWindow(popView, dip2px(180), ViewGroup.LayoutParams.WRAP_CONTENT);
    	popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
    
    /**
     * Closes the rename field without saving; the folder title stays unchanged.
     */
    public void cancelEdit(){
    	isEditting = false;
    	layout_rename.setVisibility(View.GONE);
    	mHorizontalScrollView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Rounds to the nearest pixel; for example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
     */
    private int dip2px(float dpValue) {
        final float scale =mLauncher.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getContent() {
    	return mContent;
    }
    
    /**
     * Reads applist live, so any change to it needs notifyDataSetChanged and a height update.
     */
    class AppsGridViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return applist == null ? 0:applist.size();
		}
		@Override
		public AppInfo getItem(int position) {
			return applist == null?null:applist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mLauncher.getInflater().inflate(R.layout.apps_pagerview_item, null);
				viewHolder.tv_icon = (PagedViewIcon) convertView.findViewById(R.id.tv_icon);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final AppInfo info = getItem(position);
			if(info != null){
				// Passes this view as the pressed callback, whose iconPressed does nothing.
				viewHolder.tv_icon.applyFromApplicationInfo(info, true,FolderDetailView.this);
				viewHolder.tv_icon.setOnLongClickListener(FolderDetailView.this);
				viewHolder.tv_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Three activities of this app are started directly by class; any other
						// app first closes the folder page.
						if("com.galtato.theme.ThemeActivity".equals(info.intent.getComponent().getClassName())){
							mLauncher.startActivity(new Intent(mLauncher, com.galtato.theme.ThemeActivity.class));
						}else if("com.galtato.app.ApphideActivity".equals(info.intent.getComponent().getClassName())){
							mLauncher.startActivity(new Intent(mLauncher, com.galtato.app.ApphideActivity.class));
						}else if("com.galtato.app.ApplockActivity".equals(info.intent.getComponent().getClassName())){
							mLauncher.startActivity(new Intent(mLauncher, com.galtato.app.ApplockActivity.class));
						}else{
							mLauncher.onBackPressed();
				    		// A package that findapplock reports for the current scene mode opens
				    		// the password dialog instead of the app.
				    		if(mLauncher.findapplock(Launcher.getmodeofscene(),info.intent.getComponent().getPackageName())){
				    			LoginDialog dialog=new LoginDialog(getContext(), R.style.Theme,
										info.intent, mLauncher.getIcon(info.intent));
				    			dialog.show();
				    		}else{
					    		mLauncher.startActivity(info.intent);
				    		}
						}
			    	}
			    });
				
				viewHolder.tv_icon.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// A drag starts only in folder view, while the workspace is not changing
						// state and dragging is enabled.
						if (mLauncher.isFolderView() && !mLauncher.getWorkspace().isSwitchingState() &&
								mLauncher.isDraggingEnabled())
						{
							mLauncher.open_full_screen();
							// The position indexes shortcutInfoList, which runs parallel to
							// applist; the chosen shortcut is kept for onDropCompleted.
							if (shortcutInfoList != null && position < shortcutInfoList.size()){
								shortcutInfo = shortcutInfoList.get(position);
								mLauncher.getWorkspace().onDragStartedWithItem(v);
								mLauncher.getWorkspace().beginDragShared(v, FolderDetailView.this);
								// After 150 ms, spring-loaded mode is entered only if the drag is
								// still in progress.
								postDelayed(new Runnable()
				                {
				                    @Override
				                    public void run()
				                    {
				                        if (mLauncher.getDragController().isDragging()) 
				                        	mLauncher.enterSpringLoadedDragMode();
				                    }
				                }, 150);
							}
						}
						return false;
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder{
			PagedViewIcon tv_icon;
		}
    }
	   
    /**
     * Reads offerList live; each cell shows the offer's icon and name and opens its URL on click.
     */
    class AdsGridViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return offerList == null ? 0:offerList.size();
		}
		@Override
		public Offer getItem(int position) {
			return offerList == null?null:offerList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			AdsGridViewViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new AdsGridViewViewHolder();
				convertView = mLauncher.getInflater().inflate(R.layout.ads_pagerview_item, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.tv_icon = (ImageView) convertView.findViewById(R.id.tv_icon);
				viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (AdsGridViewViewHolder) convertView.getTag();
			}
			
			String label = getItem(position).getName();
			viewHolder.tv_label.setText(label);
			// Names longer than 12 characters are cut to 12 followed by "..."; a 15-character name
			// shows its first 12.
			if(!TextUtils.isEmpty(label) && label.length() > 12){
        		viewHolder.tv_label.setText(label.substring(0, 12) + "...");
        	}
			// Tagging the icon with its URL lets the load callback find the view that still shows
			// that URL; a recycled view with a different tag is left alone.
			viewHolder.tv_icon.setTag(getItem(position).getIconUrl());
			Drawable drawable = AdAsyncImageLoader.getImgInstance(mLauncher).loadDrawable(getItem(position).getIconUrl(), new AdAsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					View v = adsGridView.findViewWithTag(imageUrl);
					if(v instanceof ImageView){
						ImageView view = (ImageView) v;
						if (imageDrawable != null && view != null) {
							view.setImageDrawable(imageDrawable);
						}	
					}
				}
			});
			// Until an image is set, the launcher logo is shown.
			if(drawable != null){
				viewHolder.tv_icon.setImageDrawable(drawable);
			}else{
				viewHolder.tv_icon.setImageResource(R.drawable.launcher_logo);
			}
			
			viewHolder.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				    // The user id is inserted after "user_id=" in the URL; for example,
				    // "a?user_id=&b=1" with id 42 becomes "a?user_id=42&b=1".
				    String url = getItem(position).getUrl().replace("user_id=", "user_id=" + user_id);
				    // For one network name, compared without case, the id is instead appended as
				    // an aff_sub parameter to the unmodified URL.
				    if(!TextUtils.isEmpty(getItem(position).getNetwork()) && "yeahmobi".equals(getItem(position).getNetwork().toLowerCase(Locale.US))){
				    	url = getItem(position).getUrl() + "&aff_sub=" + user_id;
				    }
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					mLauncher.startActivity(it);
				}
			});
			return convertView;
		}
		
		class AdsGridViewViewHolder{
			RelativeLayout layout;
			ImageView tv_icon;
			TextView tv_label;
		}
    }
	  
    
    /**
     * One tab per folder, labelled with the folder title.
     */
    class NavigationAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return navigations == null ? 0:navigations.length;
		}
		@Override
		public Object getItem(int position) {
			return navigations == null?null:navigations[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if(convertView == null){
				convertView = LayoutInflater.from(mLauncher).inflate(R.layout.navigation_item, null);
				viewHodler = new ViewHodler();
				viewHodler.tv = (TextView) convertView;
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			// Titles longer than 6 characters are cut to 6 followed by ".."; an empty title sets
			// no text.
			if(position < navigations.length && navigations[position] != null && !TextUtils.isEmpty(navigations[position].getTitle())){
				String title = navigations[position].getTitle();
				if(title.length() > 6){
					title = title.substring(0, 6) + "..";
				}
				viewHodler.tv.setText(title);
			}
			return convertView;
		}
		
		class ViewHodler{
			TextView tv;
		}
    }
    
    /**
     * Sets the grid height to the sum of its rows. For 9 items there are 3 rows, so items 0 to 2
     * are measured and two vertical spacings are added.
     */
    private void setListViewHeightBasedOnChildren(GridView gridview) {
		if(gridview != null){
			ListAdapter adapter = gridview.getAdapter();
	        if (adapter == null) {
	            return;
	        }
	        int totalHeight = 0;
	        int listSize = adapter.getCount();
	        // the grids have four columns, so measure one item per row
	        int  listMaxColumn;
	        if(listSize%4==0){
	        	listMaxColumn = listSize/4;
	        }else{
	        	listMaxColumn = listSize/4+1;
	        }
	        for (int i = 0; i < listMaxColumn; i++) {
	            View listItem = adapter.getView(i, null, gridview);
	            if (listItem != null) {
	                // Measure specs of 0 are UNSPECIFIED, so each item reports its natural height.
	                listItem.measure(0, 0);
	                totalHeight += listItem.getMeasuredHeight();
	            }
	        }
	
	        ViewGroup.LayoutParams params = gridview.getLayoutParams();
	        params.height = totalHeight + gridview.getVerticalSpacing() * (listMaxColumn - 1);
	        gridview.setLayoutParams(params);
		}
    }
    
    @Override
	public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace){
	}
    
    @Override
	public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {}
    @Override
	public void onLauncherTransitionStep(Launcher l, float t) {}
    @Override
	public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {}

	@Override
	public void iconPressed(PagedViewIcon icon) {
		
	}

	/**
	 * A successful drop removes the dragged shortcut from the folder and the database; the
	 * workspace is told about the drop in every case.
	 */
	@Override
	public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
			boolean success) {
		if(success){
			if(folderInfo != null && shortcutInfo != null){
				folderInfo.remove(shortcutInfo);
				LauncherModel.deleteItemFromDatabase(mLauncher, shortcutInfo);
			}
		}
		if (mLauncher != null)
        {
            mLauncher.getWorkspace().onDropCompleted(target, d, isFlingToDelete, success);
        }
	}

	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	/**
	 * Fling-to-delete is not supported, so its completion callback stays empty.
	 */
	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {
		
	}
	
	/**
	 * Fetches one batch of four offers for the current folder on a background thread and appends
	 * it on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		// the folder and ads page asked for: the answer joins the list on the UI thread while both are shown
		private final FolderInfo folder = folderInfo;
		private final int adsPage = mAdsCurrentPage;
		private List<Offer> offers;
		@Override
		protected Void doInBackground(Void... params) {
			// The request is sent only when checkNetWorkInfo returns non-zero; otherwise offers
			// stays null and onPostExecute only ends the refresh.
			if(ManagetUtil.checkNetWorkInfo(mLauncher) != 0){
				String country_code = Locale.getDefault().getCountry();
				long category = folder.id;
				int limit = 4;
				String sort = "payout";
				// The query carries the device country, the folder id as category, a limit of 4,
				// the page captured at creation, sort by payout, and the stored user id.
				String param = "?" +  "country_code" +"=" + country_code + "&"+
						"category" + "=" + category + "&"+
						"limit" + "=" + limit+ "&"+
						"page" + "=" + adsPage+ "&"+
						"sort" + "=" + sort+ "&"+
						"userId" + "=" + RuiyouPre.getInstance(mLauncher).getString("userid", "");
				GetRadarAdRequest getRedarAdRequest = new GetRadarAdRequest((int) category,   "http://203.0.113.10/launcherserver/service/offer/appOffer" +param,  null);
				InputStream is = null;
				try {
					HttpConnectWrapper httpConnectWrapper = new HttpConnectWrapper();
					Hashtable<String, String> mHeads = new Hashtable<String, String>();
					mHeads.put("accept-encoding", "gzip");
					is = httpConnectWrapper.httpPost(getRedarAdRequest.URL, getRedarAdRequest.toJson().getBytes(), mHeads);
					if (is != null) {
						String response = IOUtil.InputStream2String(is);
						if(!TextUtils.isEmpty(response)){
							List<Offer> ll = null;
							boolean isSuc = true;
							// A JSON syntax error leaves offers null; any other exception reaches
							// the outer catch and is logged.
							try{
								ll = ManagetUtil.JsonToRaderAdList(response);
							}catch(JsonSyntaxException e){
								isSuc = false;
							}finally{
								if(isSuc){
									offers = ll;
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtil.i("hel: " + getRedarAdRequest.CommandID + " get Exception: " + e);
				} finally {
					// The stream is closed whether the request succeeded or failed.
					if (is != null) {
						try {
							is.close();
						} catch (IOException ee) {
							LogUtil.i("hel: close operation get Exception: " + ee);
						}
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		    // The pull indicator is reset whether or not offers arrived.
		    pull_refresh_scrollview.onRefreshComplete();
		    // The batch is kept only if the user is still on the same folder and no other batch
		    // was added since the request. For example, a request made for folder A is dropped
		    // once folder B is shown.
		    if(offers != null && offerList != null && folder == folderInfo && adsPage == mAdsCurrentPage){
		    	offerList.addAll(offers);
		    	// The next pull then asks for the following server page.
		    	mAdsCurrentPage = mAdsCurrentPage+1;
		    }
		    if(offerList != null && offerList.size() > 0){
		    	// The whole list is cached under the current page, so returning to this tab shows
		    	// it again.
		    	offerListMap.put(mCurrentPage, new ArrayList<Offer>(offerList));
		    	label_layout.setVisibility(View.VISIBLE);
		    	adsGridViewAdapter.notifyDataSetChanged();
		    	setListViewHeightBasedOnChildren(adsGridView);
		    }
		    super.onPostExecute(result);
		}

		
		
	}
	
	/**
	 * The folder map read by load, keyed by folder id.
	 */
	private HashMap<Long, FolderInfo> map = null;

	/**
	 * Position of the last ACTION_DOWN, used to measure the swipe distance.
	 */
	float x = 0;
	float y = 0;
	/**
	 * Set once a swipe has switched pages during the current gesture.
	 */
	boolean isSwiping;

}
