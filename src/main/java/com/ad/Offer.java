package com.ad;

/**
 * 广告应用（服务器返回的 JSON 对象）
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
