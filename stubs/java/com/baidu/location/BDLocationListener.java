/*
 * Stand-in for the Baidu location SDK (a device service, not rebuilt): the listener that
 * LocationClient calls back with the location it found.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
