package com.galtato.guardianlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ad.FolderClasstifyModel;
import com.ad.GetFolderClasstifyRequest;
import com.ad.GetRadarAdRequest;
import com.ad.HttpServer;
import com.ad.IRequest;
import com.ad.LoadDataCallback;
import com.ad.RuiyouPre;
import com.ad.SubmitClickCountRequest;
import com.galtato.app.LoginDialog;
import com.galtato.app.utils.ApplockDao;
import com.galtato.app.utils.AppsceneDaoTheirshang;
import com.galtato.app.utils.AppsceneDaoTheirxia;
import com.galtato.app.utils.AppsceneDaoTwohe;
import com.galtato.app.utils.AppsceneDaoTwoshang;
import com.galtato.app.utils.AppsceneDaoTwoxia;
import com.galtato.app.utils.CustomProgressDialog;
import com.galtato.guardianlauncher.effect.BitmaputilsfoEffect;
import com.galtato.guardianlauncher.widget.AD_widget;
import com.galtato.guardianlauncher.widget.Icon_json_data;
import com.galtato.guardianlauncher.widget.Icon_moved_record;
import com.galtato.guardianlauncher.widget.My_icon;
import com.galtato.guardianlauncher.widget.SimpleDigitalClock_widget;
import com.galtato.guardianlauncher.widget.Widget_Layout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen: desktop pages with shortcuts, folders and widgets, a dock with the all-apps
 * button, and the overlays (all apps, folder pages, control centre, menu) above them.
 */
public class Launcher extends Activity implements View.OnLongClickListener {
	private static final String DEFAULT_THEME = "com.galtato.guardianlauncher.theme";
	private static final String THEME_KEY = "launcher_package_name_theme";
	private static final int APPWIDGET_HOST_ID = 1024;
	private static final int REQUEST_PICK_APPWIDGET = 1;
	private static final int REQUEST_CREATE_APPWIDGET = 2;

	/** package of the active icon theme */
	public static String themepackname = DEFAULT_THEME;
	public static Context themecontext;
	/** true while an installed theme package gives the icons */
	public static boolean KEY_THEME_SP;
	public static IconCache mIconCache;
	static DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
	public static float DENDITY = Resources.getSystem().getDisplayMetrics().density;
	public static int WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
	/** set by Size_setting: the grid, text size or label colour changed */
	static boolean isRefresh;

	/** Weather results for the clock widget: 4099 the text, 4097 the condition code, 4098 failure. */
	public static final Handler handler_clock = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			SimpleDigitalClock_widget clock = SimpleDigitalClock_widget.getInstance();
			if (clock == null) {
				return;
			}
			switch (msg.what) {
			case 4099:
				clock.updateWeather((String) msg.obj);
				break;
			case 4097:
				clock.updateImg((String) msg.obj);
				break;
			case 4098:
				clock.updateImg("-1");
				break;
			}
		}
	};

	private static Launcher sLauncher;

	/** resting top of the control centre's panel */
	int app_top;

	private LauncherModel mModel;
	private Workspace mWorkspace;
	private final DragController mDragController = new DragController();
	private AllAppsView mAllApps;
	private FolderDetailView mFolder;
	private IOSUpView mIos;
	private MenuView mMenu;
	private AppWidgetHost mAppWidgetHost;
	/** the id the system's widget picker was given */
	private int mPendingAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sLauncher = this;
		// IOSUpView asks RuiyouPre for its instance while it is inflated, before it has a context
		RuiyouPre.getInstance(getApplicationContext());
		// MenuView sizes its panel from WIDTH while it is inflated
		DENDITY = getResources().getDisplayMetrics().density;
		WIDTH = getResources().getDisplayMetrics().widthPixels;
		HEIGHT = getResources().getDisplayMetrics().heightPixels;
		applyGridSettings();
		loadTheme(getmodeofscene());
		mIconCache = new IconCache(getApplicationContext());

		My_icon.setLauncher(this);
		AD_widget.setLauncher(this);
		SimpleDigitalClock_widget.setLauncher(this);
		Icon_moved_record.setLauncher(this);
		Widget_Layout.setLauncher(this);
		Tools_Box.setLauncher(this);
		Size_setting.setLauncher(this);
		try {
			for (int i = 0; i < 6; i++) {
				My_icon.setJsonData(2000 + i, Icon_json_data.getICONdata().getJSONObject(i));
			}
			for (int i = 0; i < 4; i++) {
				My_icon.setJsonData(2006 + i, Icon_json_data.getAppsICONdata().getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the clock widget reads the app list when it is built
		mModel = new LauncherModel(mIconCache);
		mModel.loadAllApps(this);

		setContentView(R.layout.launcher);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mWorkspace.setup(this);
		mAllApps = (AllAppsView) findViewById(R.id.all_apps_view);
		mAllApps.setLauncher(this);
		mFolder = (FolderDetailView) findViewById(R.id.folderdetail_view);
		mFolder.setLauncher(this);
		mIos = (IOSUpView) findViewById(R.id.iosup_view);
		mIos.setLauncher(this);
		mMenu = (MenuView) findViewById(R.id.menu_view);
		mMenu.setLauncher(this);
		mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		mAppWidgetHost.startListening();

		bindWorkspace();
		requestServerData();
	}

	/**
	 * Asks the server once for what it keeps: the folder classification (the default desktop's
	 * folders, laid out when it arrives if the desktop has none) and a user id for the ad offers.
	 */
	private void requestServerData() {
		final RuiyouPre pre = RuiyouPre.getInstance(this);
		if (TextUtils.isEmpty(pre.getString("folder", ""))) {
			HttpServer.getInstance().excuteHttpRequest(getApplicationContext(), new GetFolderClasstifyRequest(
					IRequest.GET_FOLDERCLASSTIFY, IRequest.GET_FOLDERCLASSTIFY_URL
							+ getResources().getConfiguration().locale.getLanguage(), new LoadDataCallback() {
						@Override
						public void callback(Integer commandId) {
							if (sLauncher == Launcher.this && !TextUtils.isEmpty(pre.getString("folder", ""))
									&& LauncherModel.sBgFolders.isEmpty()) {
								getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), MODE_PRIVATE).edit()
										.putBoolean("EMPTY_DATABASE_CREATED", true).commit();
								bindWorkspace();
							}
						}
					}));
		}
		if (TextUtils.isEmpty(pre.getString("userid", ""))) {
			// the user-info request carries no body, like the other requests without one
			HttpServer.getInstance().excuteHttpRequest(getApplicationContext(),
					new GetRadarAdRequest(IRequest.SUBMIT_USER_INFO, IRequest.SUBMIT_USER_INFO_URL, null));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			isRefresh = false;
			applyGridSettings();
			bindWorkspace();
		}
		// AppthemeActivity flags a scene whose theme changed
		String mode = getmodeofscene();
		RuiyouPre pre = RuiyouPre.getInstance(this);
		if (pre.getInt(mode + "change", 0) == 1) {
			pre.saveInt(mode + "change", 0);
			refulashdesk(mode);
		}
		SimpleDigitalClock_widget clock = SimpleDigitalClock_widget.getInstance();
		if (clock != null) {
			clock.updateTime();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showWorkspace(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the widgets are kept in statics; the next Launcher builds them anew
		clearWidgets();
		mAppWidgetHost.stopListening();
		if (sLauncher == this) {
			sLauncher = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Closes the top overlay; the home screen itself never closes. */
	@Override
	public void onBackPressed() {
		if (mMenu.getVisibility() == View.VISIBLE) {
			mMenu.setVisibility(View.GONE);
		} else if (mIos.getVisibility() == View.VISIBLE) {
			showIOSUpView(View.GONE);
		} else if (mFolder.getVisibility() == View.VISIBLE) {
			if (mFolder.isEditting) {
				mFolder.cancelEdit();
			} else {
				closeFolder();
			}
		} else if (mAllApps.getVisibility() == View.VISIBLE) {
			mAllApps.setVisibility(View.GONE);
		}
	}

	/** Reads the grid, text size and label colour that Size_setting saved. */
	private void applyGridSettings() {
		SharedPreferences sp = getSharedPreferences("grid", MODE_PRIVATE);
		grid.numColumns = sp.getInt("x", (int) grid.numColumns);
		grid.numRows = sp.getInt("y", (int) grid.numRows);
		grid.iconTextSize = sp.getFloat("fontsize", grid.iconTextSize);
	}

	private int labelColor() {
		switch (getSharedPreferences("grid", MODE_PRIVATE).getInt("fontcolor_id", 0)) {
		case 1:
			return getResources().getColor(R.color.blue);
		case 2:
			return getResources().getColor(R.color.red);
		default:
			return getResources().getColor(R.color.workspace_icon_text_color);
		}
	}

	/**
	 * Shows the saved desktop; on the first run, or after Size_setting asked for it, lays out the
	 * default desktop first.
	 */
	private void bindWorkspace() {
		mWorkspace.removeAllViews();
		SharedPreferences sp = getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), MODE_PRIVATE);
		if (sp.getBoolean("EMPTY_DATABASE_CREATED", false) || LauncherModel.isDatabaseEmpty(this)) {
			sp.edit().putBoolean("EMPTY_DATABASE_CREATED", false).commit();
			clearWidgets();
			// the system widgets go with the old desktop
			mAppWidgetHost.deleteHost();
			LauncherModel.clearDatabase(this);
			mModel.mWorkspaceItems.clear();
			LauncherModel.sBgFolders.clear();
			createDefaultDesktop();
		} else {
			mModel.loadWorkspace(this);
			for (ItemInfo item : mModel.mWorkspaceItems) {
				bindItem(item);
			}
		}
		mWorkspace.getPage(0);
	}

	/**
	 * One folder per category of the folder classification holding its installed apps, the clock
	 * and ad widgets, the built-in icons, then the other apps. The folders go first: their ids are
	 * the category ids, and later items take the ids after them.
	 */
	private void createDefaultDesktop() {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>(mModel.mBgAllAppsList.data);
		RuiyouPre pre = RuiyouPre.getInstance(this);
		List<FolderClasstifyModel> categories = pre.getFolderClasstify(this);
		if (categories != null) {
			for (FolderClasstifyModel category : categories) {
				FolderInfo folder = new FolderInfo();
				folder.id = category.getId();
				folder.title = category.getName();
				addItem(folder);
				LauncherModel.sBgFolders.put(folder.id, folder);
			}
			// the folders' shortcuts take their ids after all the category ids
			for (FolderClasstifyModel category : categories) {
				FolderInfo folder = LauncherModel.sBgFolders.get(category.getId());
				List<String> packages = pre.stringTranfromList(category.getPackages());
				for (AppInfo app : mModel.mBgAllAppsList.data) {
					if (apps.contains(app) && packages.contains(app.componentName.getPackageName())) {
						folder.add(new ShortcutInfo(app));
						apps.remove(app);
					}
				}
			}
			// saved once every folder has its id, so that no shortcut takes a category id
			for (FolderInfo folder : LauncherModel.sBgFolders.values()) {
				for (ShortcutInfo shortcut : folder.contents) {
					LauncherModel.addItemToDatabase(this, shortcut);
				}
			}
		}
		JSONObject moved = new Icon_moved_record().get_icon_moved_record();
		for (int appid : new int[] { 1001, 1000, 2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009 }) {
			if (moved == null || !moved.has(String.valueOf(appid))) {
				add_mywidget_VIEWS(appid, null);
			}
		}
		for (AppInfo app : apps) {
			if (!getPackageName().equals(app.componentName.getPackageName())) {
				addItem(new ShortcutInfo(app));
			}
		}
	}

	/** Places a new desktop item in the first free cells, saves it and shows it. */
	private void addItem(ItemInfo info) {
		mWorkspace.findCellForItem(info);
		LauncherModel.addItemToDatabase(this, info);
		mModel.mWorkspaceItems.add(info);
		bindItem(info);
	}

	/** A shortcut dragged onto the desktop from the all-apps list or a folder. */
	void addShortcut(ShortcutInfo info) {
		addItem(info);
	}

	private void bindItem(ItemInfo item) {
		if (item.itemType == ItemInfo.ITEM_TYPE_SYSTEM_APPWIDGET) {
			int appWidgetId = ((LauncherAppWidgetInfo) item).appWidgetId;
			View view = mAppWidgetHost.createView(this, appWidgetId,
					AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId));
			view.setOnLongClickListener(this);
			mWorkspace.addInScreen(view, item);
			return;
		}
		if (item instanceof LauncherAppWidgetInfo) {
			add_mywidget_VIEWS(((LauncherAppWidgetInfo) item).appWidgetId, (LauncherAppWidgetInfo) item);
			return;
		}
		Bitmap icon;
		if (item instanceof FolderInfo) {
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.folder_bg_rect);
		} else {
			AppInfo app = mModel.findApp(((ShortcutInfo) item).intent);
			if (app == null) {
				// hidden in this scene, or no longer installed
				return;
			}
			icon = app.iconBitmap;
		}
		BubbleTextView view = new BubbleTextView(this);
		view.applyFromItem(item, icon, labelColor());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof FolderInfo) {
					showFolder((FolderInfo) tag);
				} else {
					startAppChecked(((ShortcutInfo) tag).intent);
				}
			}
		});
		view.setOnLongClickListener(this);
		mWorkspace.addInScreen(view, item);
	}

	/** Starts the app, or asks for the pattern first when it is locked in the current scene. */
	private void startAppChecked(Intent intent) {
		if (findapplock(getmodeofscene(), intent.getComponent().getPackageName())) {
			new LoginDialog(this, R.style.Theme, intent, getIcon(intent)).show();
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Adds a built-in widget or icon (1000 ads, 1001 clock, 2000 and up the shortcut icons). With
	 * no info it is a new item, placed in free cells and saved; false when it is on the desktop
	 * already.
	 */
	public boolean add_mywidget_VIEWS(int appid, LauncherAppWidgetInfo info) {
		if (info == null) {
			for (ItemInfo item : mModel.mWorkspaceItems) {
				if (item.itemType == ItemInfo.ITEM_TYPE_APPWIDGET
						&& ((LauncherAppWidgetInfo) item).appWidgetId == appid) {
					return false;
				}
			}
			info = new LauncherAppWidgetInfo(appid);
			if (appid < 2000) {
				info.spanX = (int) grid.numColumns;
				info.spanY = 2;
			}
			mWorkspace.findCellForItem(info);
			LauncherModel.addItemToDatabase(this, info);
			mModel.mWorkspaceItems.add(info);
		}
		View view;
		if (appid == 1000) {
			view = AD_widget.getInstance(this, info).getView();
		} else if (appid == 1001) {
			view = SimpleDigitalClock_widget.getInstance(this, info).getView();
		} else {
			view = My_icon.getInstance(this, info, appid).getView();
		}
		mWorkspace.addInScreen(view, info);
		return true;
	}

	/** Drops the widgets of the desktop items, so that they are built anew. */
	private void clearWidgets() {
		for (ItemInfo item : mModel.mWorkspaceItems) {
			if (item.itemType == ItemInfo.ITEM_TYPE_APPWIDGET) {
				clearWidget(((LauncherAppWidgetInfo) item).appWidgetId);
			}
		}
	}

	private void clearWidget(int appid) {
		if (appid == 1000) {
			if (AD_widget.getInstance() != null) {
				AD_widget.getInstance().clear();
			}
		} else if (appid == 1001) {
			if (SimpleDigitalClock_widget.getInstance() != null) {
				SimpleDigitalClock_widget.getInstance().clear();
			}
		} else if (My_icon.getInstance(appid) != null) {
			My_icon.getInstance(appid).clear(appid);
		}
	}

	/**
	 * A long press on the empty desktop opens the menu; on an item it offers to remove the item
	 * from the desktop.
	 */
	@Override
	public boolean onLongClick(final View v) {
		if (v == mWorkspace) {
			showMenu();
			return true;
		}
		final ItemInfo item = (ItemInfo) v.getTag();
		new AlertDialog.Builder(this).setTitle(item.title)
				.setPositiveButton(R.string.delete_zone_label_workspace, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeItem(v, item);
					}
				}).setNegativeButton(R.string.cancel_action, null).show();
		return true;
	}

	private void removeItem(View v, ItemInfo item) {
		((ViewGroup) v.getParent()).removeView(v);
		LauncherModel.deleteItemFromDatabase(this, item);
		mModel.mWorkspaceItems.remove(item);
		if (item.itemType == ItemInfo.ITEM_TYPE_SYSTEM_APPWIDGET) {
			mAppWidgetHost.deleteAppWidgetId(((LauncherAppWidgetInfo) item).appWidgetId);
		} else if (item instanceof LauncherAppWidgetInfo) {
			int appid = ((LauncherAppWidgetInfo) item).appWidgetId;
			clearWidget(appid);
			new Icon_moved_record().add_icon_moved_record(Long.valueOf(appid));
		}
	}

	public LauncherModel getModel() {
		return mModel;
	}

	Workspace getWorkspace() {
		return mWorkspace;
	}

	DragController getDragController() {
		return mDragController;
	}

	LayoutInflater getInflater() {
		return getLayoutInflater();
	}

	Bitmap getIcon(Intent intent) {
		return mIconCache.getIcon(intent);
	}

	boolean isFolderView() {
		return mFolder.getVisibility() == View.VISIBLE;
	}

	boolean isDraggingEnabled() {
		return mModel != null;
	}

	/** Called before an item is dragged out of an overlay. */
	void open_full_screen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** While a drag is on, the desktop is the drop target. */
	void enterSpringLoadedDragMode() {
		showWorkspace(false);
	}

	void showWorkspace(boolean animated) {
		mAllApps.setVisibility(View.GONE);
		if (mFolder.getVisibility() == View.VISIBLE) {
			closeFolder();
		}
		mIos.setVisibility(View.GONE);
		mMenu.setVisibility(View.GONE);
	}

	/** Closes the folder pages; a folder renamed there shows its new title on the desktop. */
	private void closeFolder() {
		mFolder.setVisibility(View.GONE);
		mFolder.reclyce();
		for (int p = 0; p < mWorkspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) mWorkspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				if (page.getChildAt(i).getTag() instanceof FolderInfo) {
					((BubbleTextView) page.getChildAt(i)).setText(((FolderInfo) page.getChildAt(i).getTag()).title);
				}
			}
		}
	}

	/** The list of apps; for widgets the system's widget picker, with a new id of the Launcher's host. */
	public void showAllApps(boolean animated, AppsCustomizePagedView.ContentType type, boolean resetPageToZero) {
		if (type == AppsCustomizePagedView.ContentType.Widgets) {
			mPendingAppWidgetId = mAppWidgetHost.allocateAppWidgetId();
			startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).putExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, mPendingAppWidgetId), REQUEST_PICK_APPWIDGET);
			return;
		}
		mAllApps.init(new ArrayList<AppInfo>(mModel.mBgAllAppsList.data));
		mAllApps.open();
		mAllApps.setVisibility(View.VISIBLE);
	}

	/**
	 * The picked widget, once its configure screen (when it has one) is done, goes on the first free
	 * cells it covers; a cancelled pick or configure gives its id back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			mAppWidgetHost.deleteAppWidgetId(mPendingAppWidgetId);
			return;
		}
		AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(mPendingAppWidgetId);
		if (requestCode == REQUEST_PICK_APPWIDGET && provider.configure != null) {
			mAppWidgetHost.startAppWidgetConfigureActivityForResult(this, mPendingAppWidgetId, 0,
					REQUEST_CREATE_APPWIDGET, null);
			return;
		}
		LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(mPendingAppWidgetId);
		info.itemType = ItemInfo.ITEM_TYPE_SYSTEM_APPWIDGET;
		info.spanX = Math.max(1, (int) Math.ceil(provider.minWidth * grid.numColumns / mWorkspace.getWidth()));
		info.spanY = Math.max(1, (int) Math.ceil(provider.minHeight * grid.numRows / mWorkspace.getHeight()));
		addItem(info);
	}

	/** android:onClick of the dock's all-apps button */
	public void onClickAllAppsButton(View v) {
		showAllApps(true, AppsCustomizePagedView.ContentType.Applications, true);
	}

	/** Opens the folder pages on this folder's page. */
	void showFolder(FolderInfo folder) {
		// the folder's clicks go to the server; HttpServer clears the count once it is taken
		RuiyouPre pre = RuiyouPre.getInstance(this);
		int clicks = pre.getInt("folder_click_count" + folder.id, 0) + 1;
		pre.saveInt("folder_click_count" + folder.id, clicks);
		HttpServer.getInstance().excuteHttpRequest(getApplicationContext(), new SubmitClickCountRequest(
				IRequest.SUBMIT_CLICK_COUNT, IRequest.SUBMIT_CLICK_COUNT_URL, null, pre.getString("userid", ""),
				folder.id, clicks));
		Long[] keys = LauncherModel.sBgFolders.keySet().toArray(new Long[0]);
		Arrays.sort(keys);
		mFolder.init();
		mFolder.load(Arrays.asList(keys).indexOf(folder.id));
		mFolder.setVisibility(View.VISIBLE);
	}

	void showIOSUpView(int visibility) {
		if (visibility == View.VISIBLE && mIos.getVisibility() != View.VISIBLE) {
			mIos.loaddata();
		}
		mIos.setVisibility(visibility);
	}

	/**
	 * Opens the menu with the latest notes, and keeps pictures of the first two desktop pages for
	 * the preview of EffectSettingActivity.
	 */
	void showMenu() {
		MenuView.settext();
		for (int i = 0; i < 2 && i < mWorkspace.getChildCount(); i++) {
			View page = mWorkspace.getChildAt(i);
			// a page not on show has never been laid out: lay it out at the desktop's size first
			if (page.getWidth() == 0) {
				page.measure(View.MeasureSpec.makeMeasureSpec(mWorkspace.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(mWorkspace.getHeight(), View.MeasureSpec.EXACTLY));
				page.layout(0, 0, mWorkspace.getWidth(), mWorkspace.getHeight());
			}
			if (page.getWidth() > 0) {
				try {
					BitmaputilsfoEffect.saveFileBitmapforSD(BitmaputilsfoEffect.GetBitmapforDrawingCache(page),
							"filename" + i);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mMenu.setVisibility(View.VISIBLE);
	}

	void startApplicationInfo(String packageName) {
		startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null)));
	}

	void startWallpaper() {
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				getString(R.string.pick_wallpaper)));
	}

	void startSettings() {
		startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	static String getmodeofscene() {
		return RuiyouPre.getInstance(sLauncher).getString("modeofscene", "false");
	}

	/** Scene numbers as the scene screens use them in their preference names. */
	private static int sceneNumber(String mode) {
		List<String> scenes = Arrays.asList("modetheirshang", "modetheirxia", "modetwohe", "modetwoshang",
				"modetwoxia");
		return scenes.indexOf(mode) + 1;
	}

	/** Whether the app is locked in the scene (or on the normal desktop when no scene is on). */
	boolean findapplock(String mode, String packageName) {
		if (mode.equals("modetwoshang")) {
			return new AppsceneDaoTwoshang(this).findapplock(packageName);
		} else if (mode.equals("modetwoxia")) {
			return new AppsceneDaoTwoxia(this).findapplock(packageName);
		} else if (mode.equals("modetheirxia")) {
			return new AppsceneDaoTheirxia(this).findapplock(packageName);
		} else if (mode.equals("modetheirshang")) {
			return new AppsceneDaoTheirshang(this).findapplock(packageName);
		} else if (mode.equals("modetwohe")) {
			return new AppsceneDaoTwohe(this).findapplock(packageName);
		}
		return new ApplockDao(this).findapplock(packageName);
	}

	/** Whether the app is hidden in the scene (or on the normal desktop when no scene is on). */
	boolean findapphide(String mode, String packageName) {
		if (mode.equals("modetwoshang")) {
			return new AppsceneDaoTwoshang(this).findapphide(packageName);
		} else if (mode.equals("modetwoxia")) {
			return new AppsceneDaoTwoxia(this).findapphide(packageName);
		} else if (mode.equals("modetheirxia")) {
			return new AppsceneDaoTheirxia(this).findapphide(packageName);
		} else if (mode.equals("modetheirshang")) {
			return new AppsceneDaoTheirshang(this).findapphide(packageName);
		} else if (mode.equals("modetwohe")) {
			return new AppsceneDaoTwohe(this).findapphide(packageName);
		}
		return new ApplockDao(this).findapphide(packageName);
	}

	/**
	 * The icon theme of the scene (the normal one when no scene is on): the theme package's
	 * context when one is installed.
	 */
	private void loadTheme(String mode) {
		int scene = sceneNumber(mode);
		String key = scene > 0 ? THEME_KEY + scene : THEME_KEY;
		themepackname = getSharedPreferences(key, MODE_PRIVATE).getString(key, DEFAULT_THEME);
		themecontext = null;
		if (!DEFAULT_THEME.equals(themepackname)) {
			try {
				themecontext = createPackageContext(themepackname, Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		KEY_THEME_SP = themecontext != null;
	}

	/** Reloads theme, apps and desktop for the scene. */
	private void reload(String mode) {
		loadTheme(mode);
		mIconCache.flush();
		mModel.loadAllApps(this);
		mWorkspace.removeAllViews();
		for (ItemInfo item : mModel.mWorkspaceItems) {
			bindItem(item);
		}
		if (mAllApps.getVisibility() == View.VISIBLE) {
			showAllApps(false, AppsCustomizePagedView.ContentType.Applications, false);
		}
	}

	/** Reloads the scene behind the loading dialog with this text, which goes once the desktop is rebuilt. */
	private void reload(final String mode, int loading) {
		final CustomProgressDialog dialog = new CustomProgressDialog(this, getString(loading));
		dialog.show();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				reload(mode);
				dialog.dismiss();
			}
		});
	}

	/** The theme changed: icons are drawn anew. */
	public static void refulashdesk() {
		if (sLauncher != null) {
			sLauncher.reload(getmodeofscene(), R.string.theme_loading);
		}
	}

	/** A scene was turned on or off ("false"): its wallpaper, theme and hidden apps apply. */
	public static void refulashdesk(String mode) {
		if (sLauncher == null) {
			return;
		}
		int scene = sceneNumber(mode);
		RuiyouPre pre = RuiyouPre.getInstance(sLauncher);
		if (scene > 0 && pre.getInt("textView_allwallpaper" + scene, 0) == 1) {
			Bitmap wallpaper = BitmapFactory.decodeFile(pre.getString("launcher_package_name_wallpaper" + scene, null));
			if (wallpaper != null) {
				try {
					WallpaperManager.getInstance(sLauncher).setBitmap(wallpaper);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		sLauncher.reload(mode, R.string.scene_loading);
	}

	/** The hidden apps of a scene changed; the desktop and lists follow when it is the active one. */
	public static void refulashdesks(String mode, String title) {
		if (sLauncher != null && mode.equals(getmodeofscene())) {
			sLauncher.reload(mode);
		}
	}
}
