package com.galtato.guardianlauncher;

/**
 * What the all-apps screen shows.
 */
public class AppsCustomizePagedView {
	public enum ContentType {
		Applications, Widgets
	}
}
