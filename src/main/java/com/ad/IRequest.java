/*
 * Defines the server endpoint addresses, all built on one base address, together with the numeric
 * command ids HttpServer switches on. It also sets the toJson contract that each request uses to
 * produce its POST body.
 */
package com.ad;

import org.json.JSONException;

public interface IRequest {
	/**
	 * 服务器地址
	 */
	String URL = "http://203.0.113.10/launcherserver";
	/**
	 * Ends with an empty lang= query parameter, so whatever is appended to this constant becomes
	 * its value.
	 */
	String GET_FOLDERCLASSTIFY_URL = URL + "/service/category/cpa!getData?lang=";
	String SUBMIT_USER_INFO_URL = URL + "/service/count/user!save";
	String SUBMIT_CLICK_COUNT_URL = URL + "/service/count/user!saveCategoryClickCount";
	String SUBMIT_FOLDER_INFO_URL = URL + "/service/count/user!saveUserCategoryAppCount";
	String GET_RADAR_AD_URL = URL + "/service/offer/galtatoOffer";
	String GET_RADAR_THEME_URL = URL + "/service/launcher/theme!getTheme2";
	String GET_RADAR_THEME_API_URL = URL + "/service/launcher/theme!getThemeDetailById";
	String GET_RADAR_THEME_BACK_URL = URL + "/service/launcher/theme!addDownload";
	
	
	/**********************服务器接口请求*********************/
	/**
	 * 获取以广告的形式分类
	 */
	int GET_FOLDERCLASSTIFY = 1;
	/**
	 * 第一次提交用户信息
	 */
	int SUBMIT_USER_INFO = 2;
	/**
	 * 提交点击数
	 */
	int SUBMIT_CLICK_COUNT = 3;
	/**
	 * 提交文件夹信息中的应用程序个数信息
	 */
	int SUBMIT_FOLDE_INFO = 4;
	/**
	 * 返回请求的JSON字符串
	 * @return
	 * @throws JSONException
	 */
	String toJson() throws JSONException;
}
