package com.galtato.guardianlauncher;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
