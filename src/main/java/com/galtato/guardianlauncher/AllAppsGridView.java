/*
 * Shows the launcher's apps as a grid indexed by letter, with a side bar listing the letters. init
 * sorts a copy of the apps and groups them by the uppercase first letter of their title's Pinyin
 * heads, in rows of at most four. Apps without a letter initial then go into trailing "#" rows.
 * The row map and the first-row-per-letter map filled there are read by the inner adapter, which
 * lays out five cells per row: column 0 for a letter header and columns 1 to 4 for apps. setupView
 * runs from onFinishInflate, and setLauncher must come before the grid draws, since getView
 * inflates through the launcher.
 */
package com.galtato.guardianlauncher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class AllAppsGridView extends LinearLayout implements View.OnClickListener, LauncherTransitionable, Insettable {
    private final Rect mInsets = new Rect();

    private SideBar sideBar;
    /**
     * Keys are row indexes and values are the char code of the letter whose group starts on that
     * row; a TreeMap keeps the keys in row order.
     */
    private Map<Integer, Integer> mapFirstPositionByChar;
    private List<String> indexLetter;
    /**
     * Row index to the apps on that row, at most four; keys run 0, 1, 2 without gaps, so size() is
     * the row count that getCount relies on.
     */
    private Map<Integer, List<AppInfo>> sortAppList;
    private GridView gridview;
    private int gridviewCount;
    private View item_view;
    private Launcher mLauncher;
    private float scale;

    private FrameLayout mContent;

    public AllAppsGridView(Context context) {
        super(context);
    }

    public AllAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);

        // Relies on mContent, which only setupView assigns, so insets must not arrive before
        // inflation has finished.
        final LayoutParams flp = (LayoutParams) mContent.getLayoutParams();
        flp.topMargin = insets.top;
        flp.bottomMargin = insets.bottom;
        flp.leftMargin = insets.left;
        flp.rightMargin = insets.right;
        // TODO: Determine if we can make this changes in xml only
        mContent.setLayoutParams(flp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupView();
    }

    private void setupView() {
        setOrientation(LinearLayout.VERTICAL);

        mContent = (FrameLayout) findViewById(R.id.apps_customize_content);
        mContent.setVisibility(View.VISIBLE);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setNumColumns(5);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
            }
        });


    }

    public void setLauncher(Launcher l) {
        mLauncher = l;
        scale=mLauncher.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 3dp at density 1.5 gives
     * 4.5 + 0.5 = 5px.
     */
    public int dip2px(float dpValue) {
        return (int) (dpValue * scale + 0.5f);
    }

    public void init(List<AppInfo> mAppinfo) {
        // Leaves the grid untouched for a null or empty list, or when called before inflation has
        // set sideBar.
        if (mAppinfo == null || mAppinfo.size() < 1 || sideBar == null)
            return;
        dataFormat(mAppinfo);
        gridview.setAdapter(new GridViewAdapter());
    }


    private void dataFormat(List<AppInfo> mAppinfo) {
        gridviewCount = mAppinfo.size();
        mapFirstPositionByChar = new TreeMap<>();
        mapFirstPositionByChar.clear();
        indexLetter = new ArrayList<>();
        indexLetter.clear();
        sortAppList = new HashMap<>();
        sortAppList.clear();
        // Sorting and the later removals work on a copy, so the caller's list keeps its order.
        List<AppInfo> allapps = new ArrayList<>(mAppinfo);
        Collections.sort(allapps, new PinyinComparator());
        List<AppInfo> appInfos = new ArrayList<>();
        List<String> appTitle = new ArrayList<>();
        for (int i = 0; i < allapps.size(); i++) {
            AppInfo appInfo = allapps.get(i);
            String title = appInfo.title.toString();
            title = title.replace(" ", "");
            if (!TextUtils.isEmpty(title)) {
                title = getAlpha(PinyingUtil.stringArrayToString(PinyingUtil.getHeadByString(title)));
            } else {
                continue;
            }
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // Keeps only initials from 'A' to 'Z'. getAlpha returns "#" otherwise, so those apps
            // fall through to the "#" rows.
            if (title.substring(0, 1).toUpperCase().charAt(0) >= 'A' && title.substring(0, 1).toUpperCase().charAt(0) <= 'Z') {
                appInfos.add(appInfo);
                appTitle.add(title.substring(0, 1).toUpperCase());
            } else {
                continue;
            }
        }
        // After this loop allapps holds only the apps with no letter initial, empty titles
        // included, still in sorted order, ready for the "#" rows.
        for (int i = 0; i < appInfos.size(); i++) {
            allapps.remove(appInfos.get(i));
        }
        int position = 0;
        // Four apps per row, because the fifth grid column is the header cell.
        int length= 4;
        int rowStart = 0;
        int count=0;
        for (int i = 0; i < appInfos.size(); i++) {
            count++;
            // A row closes when it holds four apps, when the next app's letter differs, or at the
            // last app; the next index is clamped to the last so the lookup stays in range.
            // Example: letters A,A,A,A,A,B give rows 0 (four A), 1 (one A) and 2 (B), with the map
            // 0→'A', 2→'B'.
            if (count == length || !appTitle.get(i).equals(appTitle.get(i + 1 > appInfos.size() - 1 ? appInfos.size() - 1 : i + 1)) || i >= appInfos.size() - 1) {
                count =0;
                sortAppList.put(position, new ArrayList<>(appInfos.subList(rowStart, i + 1 > appInfos.size() ? appInfos.size() : i + 1)));
                rowStart = i + 1;
                //***取到某个字母的第一个位置***
                if (!indexLetter.contains(appTitle.get(i))) {
                    mapFirstPositionByChar.put(position, (int) appTitle.get(i).charAt(0));
                    indexLetter.add(appTitle.get(i));
                }
                position++;
            }
        }


        //***顺序放置非字母类型的***
        if (allapps != null && allapps.size() > 0) {
            // The "#" header goes on the first non-letter row.
            if (!indexLetter.contains("#")) {
                mapFirstPositionByChar.put(position, (int) "#".charAt(0));
                indexLetter.add("#");
            }
            // Non-letter apps are cut into chunks of four in sorted order, each chunk taking the
            // next row index.
            for (int k = 0; k < allapps.size(); k += length) {
                sortAppList.put(position++, new ArrayList<>(allapps.subList(k, Math.min(k + length, allapps.size()))));
            }
        }

        // Letters reach the side bar in the order their rows appear, with "#" last when present.
        sideBar.setIndexLetter(indexLetter);
    }

    private String getAlpha(String str) {
        // Only the part before the first "(" counts; its first non-blank character is returned
        // uppercased if it is an ASCII letter, otherwise "#". Example: "wx(abc)" gives "W".
        String[] stra = str.split("\\(");
        str = stra[0];
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public View getContent() {
        return mContent;
    }

    @Override
    public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {

    }

    @Override
    public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {

    }

    @Override
    public void onLauncherTransitionStep(Launcher l, float t) {

    }

    @Override
    public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {

    }


    //***gridview适配器***
    class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One header cell plus four app cells per row, so a short row leaves empty trailing
            // cells.
            return sortAppList.size() * 5;
        }

        @Override
        public AppInfo getItem(int position) {
            // Cell position maps to row position/5 and column position%5; column 0 and columns
            // past the row's size give null. Example: position 7 is row 1, column 2, so the second
            // app of row 1.
            return sortAppList == null || position / 5 >= sortAppList.size() || position % 5 == 0
                    || position % 5 > sortAppList.get(position / 5).size() ? null
                    : sortAppList.get(position / 5).get(position % 5 - 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            RelativeLayout layout;
            ImageView tv_icon;
            TextView tv_label;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLauncher.getInflater().inflate(R.layout.all_apps_item, null);
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                viewHolder.tv_icon = (ImageView) convertView.findViewById(R.id.tv_icon);
                viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Views are recycled, so each branch sets visibility explicitly rather than trusting
            // the previous state.
            if (position % 5 == 0) {
                // Header cell of a row: the map is keyed by row index
                if (mapFirstPositionByChar == null || !mapFirstPositionByChar.containsKey(position / 5)) {
                    viewHolder.layout.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.layout.setVisibility(View.VISIBLE);
                    // Removes any app click listener left on a recycled view.
                    viewHolder.layout.setOnClickListener(null);
                    viewHolder.tv_icon.setBackgroundResource(R.drawable.numberbg);
                    viewHolder.tv_label.setText((char) (int) mapFirstPositionByChar.get(position / 5) + "");
                }
            } else {
                AppInfo appInfo = getItem(position);
                if (appInfo != null) {
                    viewHolder.layout.setVisibility(View.VISIBLE);
                    String label = getItem(position).title.toString();
                    viewHolder.tv_label.setText(label);
                    // Labels longer than 12 characters show their first 12 followed by "...".
                    if (!TextUtils.isEmpty(label) && label.length() > 12) {
                        viewHolder.tv_label.setText(label.substring(0, 12) + "...");

                    }

                    viewHolder.tv_icon.setBackground(new BitmapDrawable(getItem(position).iconBitmap));
                    viewHolder.layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The item is looked up again by the captured position at click time.
                            mLauncher.startActivity(getItem(position).intent);
                        }
                    });
                } else {
                    viewHolder.layout.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    }


}
