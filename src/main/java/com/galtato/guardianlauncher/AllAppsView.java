/*
 * Shows the apps passed to init as a scrolling column of rows of at most four, grouped by an
 * initial letter taken from each title, with a letter sidebar and a search overlay. dataFormat
 * fills mapList (row number to apps) and mapFirstPositionByChar (each letter's first row to its
 * char code), and init inflates one row view per entry. Sidebar touches and scroll offsets are
 * turned into each other through that index and a row height. Search filters mapList into applist,
 * which SearchAdapter shows in a grid; apps launch through the launcher, or through LoginDialog
 * when findapplock reports them locked.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtato.app.LoginDialog;
import com.galtato.theme.ThemeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class AllAppsView extends LinearLayout implements View.OnClickListener,DragSource,LauncherTransitionable ,Insettable{  


	private LinearLayout linearLayout;
	private ObserverScrollView scrollview;
	private SideBar sideBar;

	/**
	 * 所有应用以首字母进行归类后的数据
	 */
	private Map<Integer, List<AppInfo>> mapList;
	/**
	 * 存储首字母出现位置的map集合
	 */
	private Map<Integer, Integer> mapFirstPositionByChar;
	/**
	 * 首字母集合
	 */
	private List<String> indexLetter;


	/**
	 * Last row view inflated by init; its height is the row height in scroll math, with 75dp as
	 * the fallback before any row exists.
	 */
	private View item_view;
	EditText search_bar;
	private GridView searchapps;
	/**
	 * Search results; the same list object backs SearchAdapter, so it is changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	private List<AppInfo> applist;
	private SearchAdapter adapter;
	FrameLayout all_apps_search;
	private TextView close_search_result;

	private FrameLayout mContent;
	private Launcher mLauncher; 
	private final Rect mInsets = new Rect();
	/**
	 * Display density from setLauncher; it stays zero until then, which makes dip2px return 0.
	 */
	private float scale;




	public AllAppsView(Context context) {  
		super(context); 
	}  

	public AllAppsView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  

	public AllAppsView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}  

	/**
	 * Applies the window insets as margins on the content frame. Needs onFinishInflate to have run
	 * so mContent is set, and the cast needs mContent's parent to hand out
	 * LinearLayout.LayoutParams.
	 */
	@Override
	public void setInsets(Rect insets) {

		mInsets.set(insets);
		LayoutParams flp = (LayoutParams) mContent.getLayoutParams();
		flp.topMargin = insets.top;
		flp.bottomMargin = insets.bottom;
		flp.leftMargin = insets.left;
		flp.rightMargin = insets.right;
		mContent.setLayoutParams(flp);
	}

	@Override  
	protected void onFinishInflate() {  

		super.onFinishInflate(); 

		setupView();

	}  




	/**
	 * Binds the child views and wires the search, sidebar and scroll listeners; the search overlay
	 * starts invisible and is shown only by a search with text.
	 */
	private void setupView() {

		setOrientation(LinearLayout.VERTICAL);

		all_apps_search = (FrameLayout) findViewById(R.id.all_apps_search);

		// Returning false lets the overlay's normal touch handling go on.
		all_apps_search.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});


		applist = new ArrayList<AppInfo>();

		adapter = new SearchAdapter(applist);

		searchapps = (GridView) findViewById(R.id.searchapps);

		searchapps.setAdapter(adapter);

		search_bar = (EditText) findViewById(R.id.search_your_apps);

		search_bar.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit rebuilds the results from scratch; empty text leaves the list empty,
				// so an overlay that is still shown displays the adapter's single not-found row.
				applist.clear();
				if(!TextUtils.isEmpty(s)){
					SearchApps(s.toString());
					all_apps_search.setVisibility(View.VISIBLE);
				}
			
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		all_apps_search.setVisibility(View.INVISIBLE);

		close_search_result = (TextView) findViewById(R.id.close_search_result);

		close_search_result.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				all_apps_search.setVisibility(View.INVISIBLE);


			}});


		mContent = (FrameLayout) findViewById(R.id.apps_customize_content);

		mContent.setVisibility(VISIBLE);

		sideBar = (SideBar) findViewById(R.id.sidrbar);

		scrollview = (ObserverScrollView) findViewById(R.id.scrollview);

		linearLayout = (LinearLayout) findViewById(R.id.linearlayout);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {

				// Row height for scrolling comes from the last inflated row, or is 75dp before any
				// row exists.
				int item_height;

				if(item_view != null){
					item_height = item_view.getHeight();
				}else{
					item_height = dip2px(75);
				}

				// 该字母首次出现的位置
				getPositionForSection(s.charAt(0),item_height);

				// Hides the keyboard and drops focus so the search bar stops editing while the
				// list is browsed.
				if(search_bar.isFocused()) {  
					InputMethodManager imm = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(search_bar.getWindowToken(),0);  
					search_bar.clearFocus();  
				}

				all_apps_search.setVisibility(View.INVISIBLE);
			}
		});
		scrollview.setScrollViewListener(new ObserverScrollView.ScrollViewListener() {

			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				int item_height;
				if(item_view != null){
					item_height = item_view.getHeight();
				}else{
					item_height = dip2px(75);
				}
				// t is the vertical scroll offset in pixels; it picks the sidebar letter whose
				// rows contain that offset.
				getSenctionForPostion(t,item_height);

				if(search_bar.isFocused()) {  
					InputMethodManager imm = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(search_bar.getWindowToken(),0);  
					search_bar.clearFocus();  
				}

				all_apps_search.setVisibility(View.INVISIBLE);

			}
		});

		search_bar.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				applist.clear();

				if(search_bar.isFocused()) {  
					InputMethodManager imm = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(search_bar.getWindowToken(),0);  
					search_bar.clearFocus();  
				}

				String str = v.getText().toString(); 

				if(str.equals("") || str==null || str.isEmpty()){

				}else{
					all_apps_search.setVisibility(View.VISIBLE);

					SearchApps(v.getText().toString());

					adapter.notifyDataSetChanged();
				}

				// Focus moves to the results grid after the search bar has given up its own focus.
				searchapps.requestFocus();

				// Returning true consumes the editor action.
				return true;
			}
		});


	}




	/**
	 * Appends to applist every app whose title contains the query, ignoring case; "cal" matches
	 * both Calendar and Calculator. It walks rows 0 to size-1, which works because dataFormat
	 * numbers rows contiguously from 0. Callers clear applist first.
	 */
	private void SearchApps(String search) {

		if(mapList != null){


			for (int i = 0; i < mapList.size(); i++) {
				List<AppInfo> applis = mapList.get(i);
				for (int j = 0; j < applis.size(); j++) {

					AppInfo appinfo = applis.get(j);

					if(appinfo.title.toString().toLowerCase().contains(search.toLowerCase())){
						applist.add(appinfo);
					}

				}



			} 

		}

	}


	/**
	 * Shows LoginDialog instead of launching when findapplock reports the package locked for the
	 * current scene; an intent with no component is launched directly.
	 */
	private void startSearchedApp(AppInfo app) {
		if (app.intent.getComponent() != null
				&& mLauncher.findapplock(Launcher.getmodeofscene(), app.intent.getComponent().getPackageName())) {
			LoginDialog dialog = new LoginDialog(mLauncher, R.style.Theme,
					app.intent,
					mLauncher.getIcon(app.intent));
			dialog.show();
		} else {
			mLauncher.startActivity(app.intent);
		}
	}

	/**
	 * Must run before init, dip2px or any listener fires, since they use mLauncher or the density
	 * stored here.
	 */
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;   
		scale = mLauncher.getResources().getDisplayMetrics().density;

	}

	/**
	 * Rounds to the nearest pixel: 75dp at density 2.0 gives 150.5, cut to 150.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}



	/**
	 * Returns early on null or empty input, or before the views are inflated. Otherwise it removes
	 * from the caller's own list the first app titled like R.string.application_name, regroups
	 * with dataFormat and inflates one row view per row.
	 */
	public void init(List<AppInfo> appInfos) {
		if(appInfos == null || appInfos.size()<1 
				|| sideBar==null || linearLayout==null){
			return;
		}

		int flag = -1;

		for(int i=0;i<appInfos.size();i++){
			if(appInfos.get(i).title.equals(getResources().getString(R.string.application_name))){
				flag = i;
				break;
			}
		}

		if(flag != -1){
			appInfos.remove(flag);
		}

		dataFormat(appInfos);

		if(linearLayout != null && mapList.size()>0){
			linearLayout.removeAllViews();
		}


		LayoutInflater inflater = mLauncher.getInflater();

		for (int i = 0; i < mapList.size(); i++) {

			// Each row gets its own inflated view with four slots; every slot starts invisible and
			// is shown only for an app the row holds.
			item_view = inflater.inflate(R.layout.all_apps_item, null);

			//上面的数字背景layout
			RelativeLayout numberlayout = (RelativeLayout)item_view.findViewById(R.id.numberlayout);

			//上面的数字文本
			TextView numner = (TextView)item_view.findViewById(R.id.numner);

			//存放四个应用图标的LinearLayout
			LinearLayout [] linearlayout = new LinearLayout[4];

			//四个应用的图标
			TextView [] icon = new TextView[4];

			// Slot views are looked up at id offsets of three from icon1, label1 and
			// linearlayout1, so those ids must be generated three apart in that order.
			for(int k=0;k<4;k++){
				icon[k] = (TextView)item_view.findViewById(R.id.icon1+k*3);    
			}

			//四个应用的文本
			TextView [] label = new TextView[4];

			for(int k=0;k<4;k++){
				label[k] = (TextView)item_view.findViewById(R.id.label1+k*3);

				label[0].setText("");
			}

			for( int j=0;j<4;j++){

				// Row and column are captured per slot; the listeners read mapList when they fire,
				// not when they are created.
				final int ifinal = i;

				final int afinal = j;
				
				linearlayout[j] = (LinearLayout)item_view.findViewById(R.id.linearlayout1+j*3);

				linearlayout[j].setVisibility(View.INVISIBLE);

				// Opens ThemeActivity directly for its own component; otherwise launches the app,
				// or shows LoginDialog when findapplock reports the package locked for the current
				// scene.
				linearlayout[j].setOnClickListener(new OnClickListener() {
					//点击事件
					@Override
					public void onClick(View v) {
						
						List<AppInfo> l = mapList.get(ifinal);
						if (ifinal >= mapList.size() || l == null) {
							return;
						}
						AppInfo app = l.get(afinal);
						if (app == null || app.intent == null) {
							return;
						}
						if (ThemeActivity.class.getName().equals(app.intent.getComponent().getClassName())) {
							Intent intent = new Intent(mLauncher, ThemeActivity.class);
							mLauncher.startActivity(intent);
						} else {
							if (! mLauncher.findapplock(Launcher.getmodeofscene(), app.intent.getComponent().getPackageName())) {
								mLauncher.startActivity(app.intent);
							} else {
								LoginDialog dialog = new LoginDialog(mLauncher, R.style.Theme,
										app.intent,
										mLauncher.getIcon(app.intent));
								dialog.show();
							}
						}
					}
				});

				// Starts a drag of this slot onto the workspace with this view as the DragSource.
				// A ShortcutInfo for the app is set as the view's tag only when the slot's app and
				// intent exist.
				linearlayout[j]
						.setOnLongClickListener(new View.OnLongClickListener() {
							//长按事件
							@Override
							public boolean onLongClick(View v) {
								
								List<AppInfo> l = mapList.get(ifinal);
								if (ifinal < mapList.size() && l != null) {
									AppInfo app = l.get(afinal);
									if (app != null && app.intent != null) {
										ShortcutInfo shortcutInfo = new ShortcutInfo(
												app);
										mLauncher.showWorkspace(false);
										v.setTag(shortcutInfo);
									}
								}
								mLauncher.open_full_screen();
								mLauncher.getWorkspace().onDragStartedWithItem(v);
								mLauncher.getWorkspace().beginDragShared(v,
										AllAppsView.this);
								return true;
							}
						});
			}
			
			//  mapFirstPositionByChar.containsKey(i)这是判断字母首字母出现的位置打的标记数组
			if (icon[0] != null){
				//如果 首字母出现位置 包含 位置为i的
				if(mapFirstPositionByChar.containsKey(i)){
					//设置背景数字的layout显示
					numberlayout.setVisibility(View.VISIBLE);
					//设置文本
					numner.setText(String.valueOf((char)mapFirstPositionByChar.get(i).intValue()));
				}else{
					//设置背景数字的layout隐藏
					numberlayout.setVisibility(View.INVISIBLE);
				} 

			}

			// Fills slots in order up to the row's size, which dataFormat keeps at four or fewer.
			// Labels longer than eight characters are cut to eight plus "..", so "Calculator"
			// shows as "Calculat..".
			for(int m = 0;m < mapList.get(i).size();m++){
				if (m < linearlayout.length && linearlayout[m] != null
						&& m < icon.length && icon[m] != null
						&& m < label.length && label[m] != null) {
					linearlayout[m].setVisibility(View.VISIBLE);
					icon[m].setBackground(new BitmapDrawable(mapList.get(i).get(m).iconBitmap));
					String t = "" + mapList.get(i).get(m).title;
					if (t.length() > 8) {
						t = t.substring(0, 8) + "..";
					}
					label[m].setText(t);
				}

			}

			linearLayout.addView(item_view);

		}

	}

	/**
	 * Resets the list to its first row.
	 */
	public void open(){
		if (scrollview != null) {
			scrollview.scrollTo(0, 0);
		}
	}

	/**
	 * Scrolls to the first row of the touched letter, or of the nearest earlier letter that has
	 * apps. Keys are row numbers in ascending TreeMap order and values are letter codes, with '#'
	 * (35) last although it sorts below 'A'; the '#' test lets the last lettered section run up to
	 * it. With {0:'A', 2:'B', 5:'#'}, touching 'C' stops at key 2 and scrolls to 2 × row height,
	 * while touching '#' falls through to the last key, row 5.
	 */
	private void getPositionForSection(int section, int item_height) {  
		//item_height 是item的高度

		// 获取map集合中的所有键
		Set<Integer> keys = mapFirstPositionByChar.keySet();
		// 将map中的所有键存入数组中
		Integer[] key = keys.toArray(new Integer[keys.size()]);
		for (int i = 0; i < key.length; i++) {
			if (i < key.length - 1) {
				// 判断用户选择的字母在map集合中的位置
				if (section >= mapFirstPositionByChar.get(key[i]) && (section < mapFirstPositionByChar.get(key[i + 1])
						|| mapFirstPositionByChar.get(key[i + 1]) == '#')) {
					scrollview.scrollTo(0, key[i]*item_height);
					break;
				}
			}else if(i==key.length-1){
				if (section >= mapFirstPositionByChar.get(key[i])){
					scrollview.scrollTo(0, key[i]*item_height);
					break;
				}
			} 
		} 
	} 


	/**
	 * Highlights the sidebar entry whose rows span the pixel offset. The index passed to setChoose
	 * is the key's position in order, which matches indexLetter because dataFormat fills both
	 * together. With keys [0, 2, 5] and 200px rows, offset 450 lies in [400, 1000) and selects
	 * entry 1.
	 */
	private void getSenctionForPostion(int position, int item_height) {
		if(mapFirstPositionByChar != null){
			// 获取map集合中的所有键
			Set<Integer> keys = mapFirstPositionByChar.keySet();
			// 将map中的所有键存入数组中
			Integer[] key = keys.toArray(new Integer[keys.size()]);
			for (int i = 0; i < key.length; i++) {
				if (i < key.length - 1) {
					if (position >= key[i]*item_height && position < key[i + 1]*item_height) {
						sideBar.setChoose(i);

						break;
					} 
				}else if(i==key.length-1){
					if (position >= key[i]*item_height){
						sideBar.setChoose(i);

						break;
					}
				} 
			} 
		}
	}

	/**
	 * Sorts apps and groups them into rows: consecutive apps with the same first letter share a
	 * row of at most four, and apps not starting with A-Z fill the final '#' rows of four. Five A
	 * apps and one B app give rows 0 [A×4], 1 [A], 2 [B], with first-row map {0: 'A', 2: 'B'}.
	 */
	private void dataFormat(List<AppInfo> apps) {
		/**每行显示4个*/
		final int formatNumber = 4;
		
		mapFirstPositionByChar = new TreeMap<Integer, Integer>(); 

		mapFirstPositionByChar.clear();
		indexLetter = new ArrayList<String>();
		indexLetter.clear();
		mapList = new HashMap<Integer, List<AppInfo>>();
		mapList.clear();

		// Works on a sorted copy. Grouping only compares neighbours, so same-letter apps must sort
		// next to each other for their rows to stay together.
		List<AppInfo> allapps = new ArrayList<AppInfo>(apps);//读入原始数据
		/**按照预设的规则排序所有的程序*/
		Collections.sort(allapps, new PinyinComparator());//根据预设的规则排序

		/**顺序的提取出符合规则的元素*/
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		List<String> appTitle = new ArrayList<String>();
		for(int i = 0; i < allapps.size(); i++) {
			AppInfo appInfo = allapps.get(i);
			// The initial comes from the upper-cased, space-free title passed through
			// PinyingUtil.getHeadByString and getAlpha. Titles that are empty here are skipped,
			// stay in allapps and so end up in the '#' rows.
			String s =appInfo.title.toString().toUpperCase(Locale.US).replace(" ", "");//转成大写
			/**若为空，跳过下面的比较*/
			if(TextUtils.isEmpty(s)) {
				continue;
			}
			s = PinyingUtil.stringArrayToString(PinyingUtil.getHeadByString(s));
			s = getAlpha(s);
			if(TextUtils.isEmpty(s)) {
				continue;
			}
			// '[' is the character just after 'Z', so only A–Z initials enter the lettered list;
			// everything left in allapps becomes the '#' group.
			if((s.substring(0,1).toUpperCase(Locale.US).charAt(0) >='A')
					&&(s.substring(0,1).toUpperCase(Locale.US).charAt(0) < '[')) {
				appInfos.add(appInfo);
				appTitle.add(s.substring(0,1).toUpperCase(Locale.US));
			}
		}
		/**删除这部分元素*/
		for(int i = 0; i < appInfos.size(); i++) {
			// remove drops the first element equal to each lettered app, leaving only the '#'
			// apps.
			allapps.remove(appInfos.get(i));
		}
		/**从剩下的数据中再次筛选，分为char区和#区*/

		int row = 0;
		int col = 0;
		int prev = 0;
		
		for(int i = 0; i < appInfos.size(); i++) {
			
			// A row closes when it holds four apps, when the next app's initial differs, or at the
			// last app; the clamped next index makes the last app compare with itself. Initials A
			// A B B B B B give rows [A A], [B B B B], [B].
			col++;
			
			/***
			 * 每一行最多存放四个，
			 * 相邻首字母相等就放一行，
			 * 直到最后一块*/
			
			if(col==formatNumber
					|| (!appTitle.get(i).equals(appTitle.get(((i+1)>appInfos.size()-1)?(appInfos.size()-1):(i+1))))
					|| i>=(appInfos.size()-1) ){
				col = 0;
				// The sublist is copied, so each row owns its list; prev marks where the next row
				// starts.
				mapList.put(row, new ArrayList<AppInfo>(appInfos.subList(prev, (i+1)>appInfos.size()?appInfos.size():(i+1))));
				prev = i+1;

				// Only a letter's first row is recorded, keyed by row number with the letter's
				// char code as the value.
				if (!indexLetter.contains(appTitle.get(i))) {
					mapFirstPositionByChar.put(row,((int)appTitle.get(i).charAt(0)));

					indexLetter.add(appTitle.get(i));
				}
				
				row++;
				
				
			}
			
		} 
		
		// When '#' apps exist, '#' is added after every letter, so it is the last sidebar entry
		// and the highest key.
		if(allapps != null && allapps.size() > 0) {//做一次剩余的统计
			if(!indexLetter.contains("#")) {
				mapFirstPositionByChar.put(row, (int)'#');

				indexLetter.add("#");
			}

			// The '#' apps fill rows of four, as the lettered rows do.
			for (int k = 0; k < allapps.size(); k += formatNumber) {
				mapList.put(row++, new ArrayList<AppInfo>(allapps.subList(k, Math.min(k + formatNumber, allapps.size()))));
			}
		}

		// The sidebar gets exactly the letters that have rows, in the same order as the keys of
		// mapFirstPositionByChar.
		sideBar.setIndexLetter(indexLetter);

		if(item_view != null){
			getSenctionForPostion(0, item_view.getHeight());
		}else{
			getSenctionForPostion(row, dip2px(75));
		}


	}

	/**
	 * Returns the upper-cased first non-blank character before any '(' when it is an ASCII letter,
	 * and "#" otherwise. For example, "(X)" gives "#" because the text before '(' is empty.
	 */
	private String getAlpha(String head){
		//		"\\(" 按照括号进行分割 msg值变为数组
		String [] msg = head.split("\\(");
		//msg[0] 为括号前的部分
		String first = msg[0];
		String s;

		if(first == null){
			s = "#";
		}else if(first.trim().length() == 0){
			s = "#";
		}else{
			char c = first.trim().substring(0,1).charAt(0);
			//以A-Za-z开头的正则表达式
			Pattern pattern = Pattern.compile("^[A-Za-z]");

			if(pattern.matcher(c+"").matches()){
				s = (c+"").toUpperCase();
			}else{
				s = "#";
			}
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		
	}



	@Override
	public View getContent() {
		return mContent;
	}

	@Override
	public void onLauncherTransitionPrepare(Launcher l, boolean animated,
			boolean toWorkspace) {

	}

	@Override
	public void onLauncherTransitionStart(Launcher l, boolean animated,
			boolean toWorkspace) {
		
	}

	@Override
	public void onLauncherTransitionStep(Launcher l, float t) {

	}

	@Override
	public void onLauncherTransitionEnd(Launcher l, boolean animated,
			boolean toWorkspace) {

	}

	@Override
	public boolean supportsFlingToDelete() {
		return true;
	}

	@Override
	public void onFlingToDeleteCompleted() {

	}

	@Override
	public void onDropCompleted(View target, DropTarget.DragObject d,
			boolean isFlingToDelete, boolean success) {

	}


	/**
	 * Grid adapter over the outer applist object, so the outer class's clear and add calls show up
	 * after notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter{  
		private LayoutInflater layoutinflater = null;
		private List<AppInfo> list;

		public SearchAdapter(List<AppInfo> list){
			this.list = list;
		}


		@Override  
		public int getCount() {  
			// An empty result list still reports one item, drawn as the single not-found row with
			// its icon hidden.
			return list.size()==0?1:list.size();  
		}  

		@Override  
		public Object getItem(int position) {  
			return list.get(position);  
		}  

		@Override  
		public long getItemId(int position) {  
			return position;  
		}  

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			View view;
			if(layoutinflater == null){
				// The inflater is created on first use from mLauncher, which must be set by then.
				layoutinflater = LayoutInflater.from(mLauncher);
			}

			if(list.size()>0){
				view = layoutinflater.inflate(R.layout.all_apps_search_item, null);
				final AppInfo appinfo = list.get(position);

				TextView tv = (TextView) view.findViewById(R.id.search_title);
				tv.setText(appinfo.title);
				final ImageView img = (ImageView) view.findViewById(R.id.search_icon);
				Bitmap bm = appinfo.iconBitmap;
				if(bm != null){
					img.setImageBitmap(bm);
				}else{
					LogUtil.i("---> bm null");
				}

				// Tapping a result's title or icon launches it, hides the overlay and empties the
				// search bar; setText fires the TextWatcher, which clears the results again and
				// refreshes the grid.
				tv.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						startSearchedApp(appinfo);

						all_apps_search.setVisibility(View.INVISIBLE);
						applist.clear();
						search_bar.setText("");
					}

				});
				img.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						startSearchedApp(appinfo);

						all_apps_search.setVisibility(View.INVISIBLE);
						applist.clear();
						search_bar.setText("");
					}

				});
			}else{
				view = layoutinflater.inflate(R.layout.all_apps_search_item, null);

				TextView tv = (TextView) view.findViewById(R.id.search_title);
				tv.setText("没有搜索到");
				ImageView img =(ImageView) view.findViewById(R.id.search_icon);

				img.setVisibility(View.GONE);

			}





			return view;  
		}  
	} 




}
