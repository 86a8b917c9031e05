/*
 * Plain holder for one carousel item; both fields are Strings, null until set.
 */
package com.galtato.theme;

/**
 * 推荐页轮播图项（图片、主题id）
 */
public class themesontops {
	private String pic;
	private String id;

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
