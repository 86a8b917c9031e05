/*
 * Data holder for one pushed item. It holds the package and APK names, the icon, banner,
 * full-screen, drawer and float image addresses, a name, a description, a download address, a
 * locally stored path and a topLock flag. isTop reads the flag, equals compares items by package
 * name alone, and toString prints every field for logging. The remaining members are plain getters
 * and setters with no checks.
 */
package com.ad;

import android.text.TextUtils;

/**
 * Push消息实体类
 *
 */
public class PushModel{
	 /**
	  * 程序包名
	  */
	 private String wallpaperPackageName;
	 /**
	  * Apk 名称
	  */
	 private String wallpaperApkName;
	 /**
	  * 程序Icon url
	  */
	 private String wallpaperIconURL;
	 /**
	  * 程序名称
	  */
	 private String wallpaperName;
	 /**
	  * 描述
	  */
	 private String wallpaperDesc;
	 /**
	  * 程序下载URL
	  */
	 private String wallpaperDownloadURL;
	 /**
	  * 横幅广告背景图片
	  */
	 private String wallpaperBannerPic;
	 /**
	  * 全屏图片背景图广告片
	  */
	 private String wallpaperFullScreenShowPic;
	 /**
	  * 抽屉图片
	  */
	 private String drawerPic;
	 /**
	  * 悬浮图片
	  */
	 private String floatPic;
	 /**
	  * 存放本地路径URL
	  */
	 private String wallpaperServerDownloadURL;
	 /**
	  * 固定 1 0否1是
	  */
	 private String topLock = "0";
	
	 
	 public String getWallpaperBannerPic() {
			return wallpaperBannerPic;
		}

	public void setWallpaperBannerPic(String wallpaperBannerPic) {
		this.wallpaperBannerPic = wallpaperBannerPic;
	}

	/**
	 * Holds the flag as a string, "1" for pinned and "0" by default, and setTopLock accepts any
	 * value unchecked.
	 */
	public String getTopLock() {
			return topLock;
		}

		public void setTopLock(String topLock) {
			this.topLock = topLock;
		}

	public String getWallpaperServerDownloadURL() {
			return wallpaperServerDownloadURL;
		}

		public void setWallpaperServerDownloadURL(String wallpaperServerDownloadURL) {
			this.wallpaperServerDownloadURL = wallpaperServerDownloadURL;
		}

	public boolean isTop(){
		 // True only for the exact string "1"; null, "", "0" or "true" all give false.
		 if(TextUtils.isEmpty(this.topLock)){
			 return false;
		 }
		 return this.topLock.equals("1");
	 }
	 
	public String getWallpaperPackageName() {
		return wallpaperPackageName;
	}
	public void setWallpaperPackageName(String wallpaperPackageName) {
		this.wallpaperPackageName = wallpaperPackageName;
	}
	public String getWallpaperApkName() {
		return wallpaperApkName;
	}
	public void setWallpaperApkName(String wallpaperApkName) {
		this.wallpaperApkName = wallpaperApkName;
	}
	public String getWallpaperIconURL() {
		return wallpaperIconURL;
	}
	public void setWallpaperIconURL(String wallpaperIconURL) {
		this.wallpaperIconURL = wallpaperIconURL;
	}
	public String getWallpaperName() {
		return wallpaperName;
	}
	public void setWallpaperName(String wallpaperName) {
		this.wallpaperName = wallpaperName;
	}
	public String getWallpaperDesc() {
		return wallpaperDesc;
	}
	public void setWallpaperDesc(String wallpaperDesc) {
		this.wallpaperDesc = wallpaperDesc;
	}
	public String getWallpaperDownloadURL() {
		return wallpaperDownloadURL;
	}
	public void setWallpaperDownloadURL(String wallpaperDownloadURL) {
		this.wallpaperDownloadURL = wallpaperDownloadURL;
	}
	public String getWallpaperFullScreenShowPic() {
		return wallpaperFullScreenShowPic;
	}
	public void setWallpaperFullScreenShowPic(String wallpaperFullScreenShowPic) {
		this.wallpaperFullScreenShowPic = wallpaperFullScreenShowPic;
	}
	public String getDrawerPic() {
		return drawerPic;
	}
	public void setDrawerPic(String drawerPic) {
		this.drawerPic = drawerPic;
	}
	public String getFloatPic() {
		return floatPic;
	}
	public void setFloatPic(String floatPic) {
		this.floatPic = floatPic;
	}
	@Override
	public String toString() {
		return "PushModel [wallpaperPackageName=" + wallpaperPackageName
				+ ", wallpaperApkName=" + wallpaperApkName
				+ ", wallpaperIconURL=" + wallpaperIconURL
				+ ", wallpaperName=" + wallpaperName + ", wallpaperDesc="
				+ wallpaperDesc + ", wallpaperDownloadURL="
				+ wallpaperDownloadURL + ", wallpaperBannerPic="
				+ wallpaperBannerPic + ", wallpaperFullScreenShowPic="
				+ wallpaperFullScreenShowPic + ", drawerPic=" + drawerPic
				+ ", floatPic=" + floatPic + ", wallpaperServerDownloadURL="
				+ wallpaperServerDownloadURL + ", topLock=" + topLock + "]";
	}
	
	/**
	 * Two models are equal when their package names match, even if every image or address differs;
	 * this is what list lookups such as contains and remove rely on. It requires o to be a
	 * PushModel and this model's package name to be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		PushModel thisModle = (PushModel)o;
		return this.wallpaperPackageName.equals(thisModle.getWallpaperPackageName());
	}
}
