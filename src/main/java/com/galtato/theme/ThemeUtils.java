/*
 * Static helpers that look up drawables by name in another package's Resources and read one
 * launcher flag. A name that resolves to nothing makes getDrawable throw: icon lookups then return
 * null, while the wallpaper lookup falls back to the app's own launcher_wallpaper.
 */
package com.galtato.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galtato.guardianlauncher.R;

public class ThemeUtils {
	/**
	 * 从外部主题包获取图标
	 */
	public static Bitmap GetChangeIconBitmap(Resources remoteResources, String iconName, String remoteThemePackageName) {
		Drawable cd = null;
		try {
			cd = remoteResources.getDrawable(remoteResources.getIdentifier(
					iconName, "drawable", remoteThemePackageName));
		} catch (Exception e) {
			// 主题包没有该图标：返回null，调用者使用应用自己的图标
			return null;
		}
		// Only bitmap-backed drawables pass this cast; any other Drawable type throws
		// ClassCastException to the caller.
		BitmapDrawable bd = (BitmapDrawable) cd;
		return bd.getBitmap();
	}
	public static Drawable GetChangeIconDrawable(Resources remoteResources, String iconName, String remoteThemePackageName) {
		Drawable cd = null;
		try {
			cd = remoteResources.getDrawable(remoteResources.getIdentifier(
					iconName, "drawable", remoteThemePackageName));
		} catch (Exception e) {
			// 主题包没有该图标：返回null
		}
		return cd;
	}

	/**
	 * Looks up the fixed resource name themewallper in the given package.
	 */
	public static Bitmap GetChangeWallperDrawable(Resources remoteResources, Context homeContext, String remoteLauncherPackageName) {
		Drawable cd=null;
		try {
			cd = remoteResources.getDrawable(remoteResources.getIdentifier(
					"themewallper", "drawable", remoteLauncherPackageName));
		
		} catch (Exception e) {
			cd = homeContext.getResources().getDrawable(
					R.drawable.launcher_wallpaper);
		}
		BitmapDrawable bd = (BitmapDrawable) cd;
		return bd.getBitmap();

	}
	/**
	 * Reads a boolean from the preferences file LAUNCHER_INSTALLED_STATE under a key of the same
	 * name, false if it was never written.
	 */
	public static boolean GetThemeApplySp(Context themecontext) {
		SharedPreferences sp = themecontext.getSharedPreferences("LAUNCHER_INSTALLED_STATE", Context.MODE_PRIVATE);
		Boolean applyornot =sp.getBoolean("LAUNCHER_INSTALLED_STATE", false);
		return applyornot;
		
	}
}
