package com.mivelor.sdk.model;

/**
 * A child of a family profile, with its own level and blocked categories.
 */
public class FamilyChild {

	private byte level;
	private int[] categoryIds;
	private String name;
	private short code;
	private String url;
	private int id;

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setCategoryIds(int[] categoryIds) {
		this.categoryIds = categoryIds;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(short code) {
		this.code = code;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(int id) {
		this.id = id;
	}
}
