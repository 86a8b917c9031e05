/*
 * Plain holder for one theme's details; every field is a String that stays null until its setter
 * is called, and the setters do no checks.
 */
package com.galtato.theme;

/**
 * 主题详情（名称、下载次数、介绍、下载地址、图标、主题包名）
 */
public class themedetailson {
	private String name;
	/**
	 * The download count is kept as a String, so no number parsing or range check happens here.
	 */
	private String number;
	private String description;
	/**
	 * Stored as given; nothing here checks that it is a well-formed URL.
	 */
	private String downloadUrl;
	private String titleicon;
	private String downloadpackname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getTitleicon() {
		return titleicon;
	}

	public void setTitleicon(String titleicon) {
		this.titleicon = titleicon;
	}

	public String getDownloadpackname() {
		return downloadpackname;
	}

	public void setDownloadpackname(String downloadpackname) {
		this.downloadpackname = downloadpackname;
	}
}
