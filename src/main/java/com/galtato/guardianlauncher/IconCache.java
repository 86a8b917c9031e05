/*
 * Holds a title and icon bitmap for each ComponentName in a map, building each entry on the first
 * request through cacheLocked and returning the stored entry after that. Every public path that
 * touches the map synchronizes on it, and cacheLocked relies on callers holding that lock. When
 * Launcher.KEY_THEME_SP is set, ChangeThemeIcon tries to pick a theme icon by matching package and
 * activity names against saved hotkey settings and keyword rules. If theming is off or that yields
 * no bitmap, the app's own full-resolution icon is rendered instead. The getFullResIcon overloads
 * fall back to the system default app icon, and mDefaultIcon is a prerendered bitmap of that icon.
 */
package com.galtato.guardianlauncher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ad.RuiyouPre;
import com.galtato.theme.ThemeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class IconCache {
    @SuppressWarnings("unused")
    private static final String TAG = "Launcher.IconCache";

    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

    private static class CacheEntry {
        public Bitmap icon;
        public String title;
    }

    /**
     * Prerendered bitmap of the system default app icon. getIcon(Intent) returns this exact
     * instance for intents it cannot resolve, and isDefaultIcon checks for it by identity.
     */
    private final Bitmap mDefaultIcon;
    private final Context mContext;
    private final PackageManager mPackageManager;
    /**
     * Keyed by the component the caller asks for. Entries stay until remove, flush or
     * flushInvalidIcons drops them, so a changed app icon shows only after one of those calls.
     */
    private final HashMap<ComponentName, CacheEntry> mCache =
            new HashMap<ComponentName, CacheEntry>(INITIAL_ICON_CACHE_CAPACITY);
    /**
     * Density passed to getDrawableForDensity. It comes from the launcher's large-icon density, so
     * icons are loaded at that density rather than the screen's own.
     */
    private int mIconDpi;

    public IconCache(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        mContext = context;
        mPackageManager = context.getPackageManager();
        mIconDpi = activityManager.getLauncherLargeIconDensity();

        // need to set mIconDpi before getting default icon
        mDefaultIcon = makeDefaultIcon();
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * A missing resource id is caught and the system default app icon is returned, so callers
     * always get a drawable back rather than an exception.
     */
    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        }

        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    /**
     * An unknown package or an icon id of 0 both lead to the system default app icon.
     */
    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    /**
     * getIconResource gives the activity's own icon, or the application's icon when the activity
     * sets none. If that is 0, or the app's resources cannot be loaded, the default icon is used.
     */
    public Drawable getFullResIcon(ActivityInfo info) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    private Bitmap makeDefaultIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // each dimension is clamped to at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        // Detaches the canvas so the returned bitmap is not still bound to it.
        c.setBitmap(null);
        return b;
    }

    /**
     * Remove any records for the supplied ComponentName.
     */
    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            mCache.remove(componentName);
        }
    }

    /**
     * Empty out the cache.
     */
    public void flush() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Empty out the cache, but remove only those whose sizes don't match
     * our idea of what the current app icons look like.
     * Call this when the dpi changes.
     */
    public void flushInvalidIcons(DeviceProfile grid) {
        // Walks the entries with an explicit iterator so that it.remove() can delete entries
        // during the loop. An entry is dropped when either side differs from grid.iconSizePx, e.g.
        // a 96x96 icon against an iconSizePx of 72.
        synchronized (mCache) {
            for (Iterator<Map.Entry<ComponentName, CacheEntry>> it = mCache.entrySet().iterator();
                it.hasNext();) {
                final CacheEntry e = it.next().getValue();
                if ((e.icon.getWidth() != grid.iconSizePx)
                        || (e.icon.getHeight() != grid.iconSizePx)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Fill in "application" with the icon and label for "info."
     */
    public void getTitleAndIcon(AppInfo application, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        // The AppInfo receives the cached title and the same bitmap object held in the cache.
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
            application.title = entry.title;
            application.iconBitmap = entry.icon;
        }
    }

    public Bitmap getIcon(Intent intent) {
        synchronized (mCache) {
            // Resolves the intent to decide whether it can be served at all. The cache key,
            // however, is the intent's explicit component, so an intent without one gets
            // mDefaultIcon even if it resolves.
            final ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
            final ComponentName component = intent.getComponent();

            if (resolveInfo == null || component == null) {
                return mDefaultIcon;
            }

            CacheEntry entry = cacheLocked(component, resolveInfo, null);
            return entry.icon;
        }
    }

    public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo,
            HashMap<Object, CharSequence> labelCache) {
        synchronized (mCache) {
            // Unlike getIcon(Intent), a missing component or ResolveInfo gives null here instead
            // of the default bitmap.
            if (resolveInfo == null || component == null) {
                return null;
            }

            CacheEntry entry = cacheLocked(component, resolveInfo, labelCache);
            return entry.icon;
        }
    }

    /**
     * Compares references, so only the mDefaultIcon instance counts. A separately rendered copy of
     * the same image returns false.
     */
    public boolean isDefaultIcon(Bitmap icon) {
        return mDefaultIcon == icon;
    }

    private Context themecontext;// 皮肤的Context

    /**
     * Caller must hold the mCache lock. A new entry is put into the map before it is filled in.
     * The label cache is keyed by the component derived from the ResolveInfo, not by
     * componentName, and lets several calls share one loadLabel result. A NameNotFoundException
     * from the theme path is only printed, and the code continues to the app's own icon.
     */
    private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            mCache.put(componentName, entry);

            ComponentName key = LauncherModel.getComponentNameFromResolveInfo(info);
            if (labelCache != null && labelCache.containsKey(key)) {
                entry.title = labelCache.get(key).toString();
            } else {
                entry.title = info.loadLabel(mPackageManager).toString();
                if (labelCache != null) {
                    labelCache.put(key, entry.title);
                }
            }
            if (entry.title == null) {
                entry.title = info.activityInfo.name;
            }
            //是否开启皮肤
            if (Launcher.KEY_THEME_SP) {
                try {
                    // 使用主题图标
                    entry.icon = ChangeThemeIcon(info, mContext);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // 未开启皮肤，或主题包没有该图标：使用应用自己的图标
            if (entry.icon == null) {
                entry.icon = Utilities.createIconBitmap(getFullResIcon(info), mContext);
            }
        }
        return entry;
    }

    // 图标替换私有方法
    @SuppressLint("DefaultLocale")
    private Bitmap ChangeThemeIcon(ResolveInfo info, Context mContext)
            throws PackageManager.NameNotFoundException {

        // Picks a theme icon name by rules tested in order, where the first match wins. First come
        // saved hotkey apps: the camera setting is matched against the package name, while
        // browser, messaging and dialer are matched against the activity name. Then come keyword
        // rules, most of which apply only to system apps. For example, a system app packaged as
        // com.android.deskclock fails the earlier keywords, contains "clock" and gets "date". A
        // non-system package containing "maps" skips the system-only "map" rule and gets
        // "googlemap".
        RuiyouPre sp = RuiyouPre.getInstance(mContext);

        // 获得该应用程序的包名
        String pageckname = info.activityInfo.packageName.toLowerCase();
        // Both names are lowercased once here, so every contains/equals test below ignores case.
        String activityname = info.activityInfo.name.toLowerCase();
        int info_flag = info.activityInfo.applicationInfo.flags;

        Bitmap bitmap;
        // Theme bitmaps are read through Launcher.themecontext and named for
        // Launcher.themepackname. The themecontext field declared in this class is not read here.
        Resources remoteResources = Launcher.themecontext.getResources();

        // 热键应用
        String CameraHotset = sp.getString("CameraHotset", null);

        String BrowserHotset = sp.getString("BrowserHotset", null);

        String MmsHotset = sp.getString("MmsHotset", null);

        String DialHotset = sp.getString("DialHotset", null);

        // An unset hotkey setting (null) skips its rule. Stored values are lowercased before
        // comparing, so case in the saved setting does not matter.
        if (CameraHotset != null && pageckname.equals(CameraHotset.toLowerCase())) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "camera",
                    Launcher.themepackname);

        } else if (BrowserHotset != null && activityname.equals(BrowserHotset.toLowerCase())) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "network",
                    Launcher.themepackname);

        } else if (MmsHotset != null && activityname.equals(MmsHotset.toLowerCase())) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "message",
                    Launcher.themepackname);

        } else if (DialHotset != null && activityname.equals(DialHotset.toLowerCase())) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "phone",
                    Launcher.themepackname);

        }

        // 手机安卓原生

        else if ((pageckname.toLowerCase().contains("soundrecorder") || activityname.toLowerCase()
                .contains("soundrecorder")) && IfSystemApp(info_flag)) {
            // 录音机
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "soundr",
                    Launcher.themepackname);

        } else if ((pageckname.toLowerCase().contains("gallery") || activityname.toLowerCase()
                .contains("gallery")) && IfSystemApp(info_flag)) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "picture",
                    Launcher.themepackname);

        } else if ((pageckname.toLowerCase().contains("note") || activityname.toLowerCase()
                .contains("notepaper")) && IfSystemApp(info_flag)) {

            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "note",
                    Launcher.themepackname);

        } else if ((pageckname.toLowerCase().contains("radio") || activityname.toLowerCase()
                .contains("radio")) && IfSystemApp(info_flag)) {

            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "radio",
                    Launcher.themepackname);

        } else if ((pageckname.toLowerCase().contains("utk")
                || pageckname.toLowerCase().contains("sim") || activityname.toLowerCase()
                .contains("notepaper")) && IfSystemApp(info_flag)) {

            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "sim", Launcher.themepackname);

        } else if ((pageckname.contains("alarm") || pageckname.contains("clock")
                || activityname.contains("alarm") || activityname.contains("clock"))
                && IfSystemApp(info_flag)) { // 闹钟
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "date", Launcher.themepackname);

        } else if ((pageckname.contains("calculat") || activityname.contains("calculat"))
                && IfSystemApp(info_flag)) { // 计算机
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "calculator",
                    Launcher.themepackname);

        } else if ((pageckname.contains("calendar") || activityname.contains("calendar"))
                && IfSystemApp(info_flag)) { // 日历
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "diary", Launcher.themepackname);

        } else if ((pageckname.contains("download") || activityname.contains("download"))
                && IfSystemApp(info_flag)) { // 下载
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "loading",
                    Launcher.themepackname);

        } else if ((pageckname.contains("mail") || activityname.contains("mail"))
                && IfSystemApp(info_flag)) { // 邮件
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "mail", Launcher.themepackname);

        } else if ((pageckname.contains("music")||pageckname.contains("media") || activityname.contains("music"))
                && IfSystemApp(info_flag)) { // 音乐
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "music",
                    Launcher.themepackname);

        } else if ((pageckname.contains("setting") || activityname.contains("settings"))
                && IfSystemApp(info_flag)) { // 设置
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "setting",
                    Launcher.themepackname);

        } else if (activityname.contains("com.galtato.theme")) {
            // An activity name containing "com.galtato.theme" takes the "theme" icon before the
            // package check below is reached.
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "theme", Launcher.themepackname);

        } else if (pageckname.contains("com.galtato.theme")) {
            // The installed theme package itself gets the theme's "ic_launcher" image. Any other
            // package whose name contains "com.galtato.theme" gets its own icon combined with the
            // theme's "othericon" image.
            if (pageckname.equals(Launcher.themepackname)) {
                bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "ic_launcher",
                        Launcher.themepackname);
            } else {
                // 皮肤背景
                Bitmap IconBitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "othericon",
                        Launcher.themepackname);
                bitmap = Utilities.createIconBitmapforbackguroud(getFullResIcon(info), mContext,
                        IconBitmap);
            }

        } else if ((pageckname.contains("video")||activityname.contains("video"))
                && IfSystemApp(info_flag)) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "video",
                    Launcher.themepackname);

        } else if ((pageckname.contains("weather") || activityname.contains("weather"))
                && IfSystemApp(info_flag)) {

            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "weather",
                    Launcher.themepackname);

        } else if ((pageckname.contains("disk") || pageckname.contains("document")
                || activityname.contains("document") || activityname.contains("filemanager"))
                && IfSystemApp(info_flag)) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "document",
                    Launcher.themepackname);

        } else if ((pageckname.contains("map") || activityname.contains("map"))
                && IfSystemApp(info_flag)) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "map", Launcher.themepackname);

        } else if (pageckname.contains("maps") || activityname.contains("mapsactivity")) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "googlemap",
                    Launcher.themepackname);

        } else if (pageckname.contains("skype")) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "skype", Launcher.themepackname);

        } else if (pageckname.contains("youtube")) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "youtoobe",
                    Launcher.themepackname);

        } else if (pageckname.contains("google.android.vending")) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "googleplus",
                    Launcher.themepackname);
        } else if (pageckname.contains("facebook")) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "facebook",
                    Launcher.themepackname);
        } else if (pageckname.contains("twicca") || activityname.contains("twitter")) {
            bitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "twitter",
                    Launcher.themepackname);
        } else {
            // 皮肤背景
            Bitmap IconBitmap = ThemeUtils.GetChangeIconBitmap(remoteResources, "othericon",
                    Launcher.themepackname);
            // Fallback for every app that matches no rule: its own full-resolution icon combined
            // with the theme's "othericon" image.
            bitmap = Utilities.createIconBitmapforbackguroud(getFullResIcon(info), mContext,
                    IconBitmap);
        }

        return bitmap;
    }

    /**
     * Tests the FLAG_SYSTEM bit of ApplicationInfo.flags. For example, flags of FLAG_SYSTEM |
     * FLAG_HAS_CODE give true, and flags without that bit give false.
     */
    public boolean IfSystemApp(int info_flags) {
        // 判断应用是否是系统应用
        return (info_flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns a new map filled under the lock, so callers can iterate it while the cache keeps
     * changing. The bitmaps inside are the same objects the cache holds.
     */
    public HashMap<ComponentName, Bitmap> getAllIcons() {
        synchronized (mCache) {
            HashMap<ComponentName, Bitmap> set = new HashMap<ComponentName, Bitmap>();
            for (ComponentName cn : mCache.keySet()) {
                final CacheEntry e = mCache.get(cn);
                set.put(cn, e.icon);
            }
            return set;
        }
    }

}
