/*
 * Receives fixes from LocationManagePlugin, which calls both methods on each listener for every
 * fix, the three-argument one first.
 */
package com.torrerio.plugin;

public interface LocationChangedListener extends java.util.EventListener {
	void locationChanged(LocationManagePlugin.GPSData newData, LocationManagePlugin.GPSData oldData, boolean isLocationChanged);

	void locationChanged(LocationManagePlugin.GPSData newData, LocationManagePlugin.GPSData oldData);
}
