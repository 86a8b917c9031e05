package com.ad;

/**
 * 广告（推荐应用）：字段名即服务器返回的JSON键
 */
public class Offer {
	private String name;
	private String iconUrl;
	private String url;
	private String network;

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getNetwork() {
		return network;
	}
}
