/*
 * Shared constants: the folder names that FileUtil joins under the storage root for downloads and
 * ad images, the HTTP timeouts used by AdAsyncImageLoader.httpGet, and shared-preference key
 * names.
 */
package com.ad;

public class Const
{
	/**
	 * Both path constants end in a slash so they can be appended directly: root + separator +
	 * DOWNLOAD_PATH + AD_IMAGE_PATH + file name.
	 */
	public static final String DOWNLOAD_PATH = "com.galtato.guardianlauncher/";
	
	public static final String AD_IMAGE_PATH = "ad_image/";
	
	/**
	 * HTTP连接超时(毫秒)
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 20000;
	
	/**
	 * HTTP读超时(毫秒)
	 */
	public static final int HTTP_READ_TIMEOUT = 20000;
	
	/**
	 * 用户登录成功后的用户id
	 */
	public static final String PERPFRENCES_KEY_SUBMIT_USREINFO_RESULT = "userid";
	
	public static final String PERPFRENCES_KEY_FOLDER_CLICK_TIME = "folder_click_date";
	
	public static final String PERPFRENCES_KEY_FOLDER_CLICK_COUNT = "folder_click_count";
	
	public static final String PERPFRENCES_KEY_FOLDER = "folder";
	
	public static final String PERPFRENCES_KEY_FOLDER_CLASSIFY_SWITCH = "folder_classify_switch";
	
	public static final String PERPFRENCES_KEY_FOLDER_INFO = "folder_info";
	
	public static final String PERPFRENCES_KEY_FASTSCAN_TIME = "fastscan_time";
	
	public static final String PERPFRENCES_KEY_ALLSCAN_TIME = "allscan_time";
	
	public static final String PERPFRENCES_KEY_RADAR_SWITCH = "radar_switch";
	
	public static final String PERPFRENCES_KEY_RADAR_APP = "radar_app";
	
}
