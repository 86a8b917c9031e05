/*
 * Holds a package name and a boolean flag. Every getter and setter is synchronized on the
 * instance, so writes from one thread are visible to reads from another.
 */
package com.galtato.app.utils;

public  class  ThemesetSon {
	/**
	 * Starts false until setIsdef is called.
	 */
	private  boolean isdef   ;
	private String packagename;
	public synchronized String getPackagename() {
		return packagename;
	}
	public synchronized void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public synchronized boolean isIsdef() {
		return isdef;
	}
	public synchronized void setIsdef(boolean isdef) {
		this.isdef = isdef;
	}



}
