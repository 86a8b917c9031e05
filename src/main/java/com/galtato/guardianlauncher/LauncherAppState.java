package com.galtato.guardianlauncher;

/**
 * Holds what the launcher's parts share: the grid and the name of its preferences file.
 */
public class LauncherAppState {
	private static LauncherAppState sInstance;
	private final DynamicGrid mDynamicGrid = new DynamicGrid();

	public static LauncherAppState getInstance() {
		if (sInstance == null) {
			sInstance = new LauncherAppState();
		}
		return sInstance;
	}

	public static String getSharedPreferencesKey() {
		return "com.galtato.guardianlauncher.prefs";
	}

	public DynamicGrid getDynamicGrid() {
		return mDynamicGrid;
	}

	public static class DynamicGrid {
		private final DeviceProfile mProfile = new DeviceProfile();

		public DeviceProfile getDeviceProfile() {
			return mProfile;
		}
	}
}
