/*
 * Plain holder for one theme list entry; all four fields are Strings, null until set, with no
 * checks in the setters.
 */
package com.galtato.theme;

/**
 * 主题列表项（名称、下载次数、封面图、id）
 */
public class themeson {
	private String name;
	private String number;
	private String pic;
	/**
	 * A String id, the same type as themesontops.getId.
	 */
	private String id;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
