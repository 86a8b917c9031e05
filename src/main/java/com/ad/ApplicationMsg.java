/*
 * Holds a push recommendation message: display texts, an interval, an on/off flag as an int, a
 * time string and a list of PushModel entries, each with a plain getter and setter.
 */
package com.ad;

import java.util.List;

public class ApplicationMsg {
	private String pushMarketSign;
	
	private String pushSoftName;
	
	/**
	 * 应用推荐消息push时间间隔
	 */
	private int pushInterval;
	
	/**
	 * 应用推荐消息push文字内容
	 */
	private String pushTitle;
	
	/**
	 * push总开关
	 */
	private int pushSwitch;
	
	private String pushTime;
	
	/**
	 * 应用推荐push的数据实体
	 */
	private List<PushModel> wallpaperModelList;

	public String getPushMarketSign() {
		return pushMarketSign;
	}

	public void setPushMarketSign(String pushMarketSign) {
		this.pushMarketSign = pushMarketSign;
	}

	public String getPushSoftName() {
		return pushSoftName;
	}

	public void setPushSoftName(String pushSoftName) {
		this.pushSoftName = pushSoftName;
	}

	public int getPushInterval() {
		return pushInterval;
	}

	/**
	 * No range check is made; zero or negative values are stored as given.
	 */
	public void setPushInterval(int pushInterval) {
		this.pushInterval = pushInterval;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public int getPushSwitch() {
		return pushSwitch;
	}

	public void setPushSwitch(int pushSwitch) {
		this.pushSwitch = pushSwitch;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public List<PushModel> getWallpaperModelList() {
		return wallpaperModelList;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getWallpaperModelList.
	 */
	public void setWallpaperModelList(List<PushModel> wallpaperModelList) {
		this.wallpaperModelList = wallpaperModelList;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order; the list prints through its own toString, so
		// each PushModel appears the way its toString renders it.
		return "ApplicationMsg [pushMarketSign=" + pushMarketSign
				+ ", pushSoftName=" + pushSoftName + ", pushInterval="
				+ pushInterval + ", pushTitle=" + pushTitle + ", pushSwitch="
				+ pushSwitch + ", pushTime=" + pushTime
				+ ", wallpaperModelList=" + wallpaperModelList + "]";
	}
	
	
}
