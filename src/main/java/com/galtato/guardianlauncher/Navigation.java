package com.galtato.guardianlauncher;

/**
 * One tab of the folder page strip: the folder's id and title.
 */
class Navigation {
	private final int id;
	private String title;

	Navigation(int id, String title) {
		this.id = id;
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}
}
