/*
 * Stand-in for the Baidu location SDK (a device service, not rebuilt): the options of a
 * LocationClient; only whether the address (city) is wanted.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
