/*
 * Turns Android GPS updates into GPSData for app listeners. openGpsDevice registers systemListener
 * with the manager. Each fix then becomes a new GPSData that replaces last, and it goes to every
 * listener together with the previous fix and a flag that says whether the position moved.
 * closeGpsDevice unregisters the listener. Listeners sit in a Vector that holds each one only
 * once.
 */
package com.torrerio.plugin;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Vector;

/** GPS fixes from the system location service, handed to listeners with the fix before them. */
public class LocationManagePlugin {
	/** One fix: longitude and latitude in degrees, accuracy in metres. */
	public static class GPSData {
		public double dLongitude;
		public double dLatitude;
		public double dAccuracy;
	}

	private final Vector<LocationChangedListener> listeners = new Vector<LocationChangedListener>();
	private LocationManager locationManager;
	/**
	 * Begins as an all-zero fix, so the first real fix is compared with (0, 0) and is normally
	 * reported as changed.
	 */
	private GPSData last = new GPSData();
	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			GPSData data = new GPSData();
			data.dLongitude = location.getLongitude();
			data.dLatitude = location.getLatitude();
			data.dAccuracy = location.getAccuracy();
			GPSData old = last;
			last = data;
			// Only longitude and latitude count, compared as exact doubles. A new accuracy alone
			// gives false.
			boolean changed = old.dLongitude != data.dLongitude || old.dLatitude != data.dLatitude;
			for (LocationChangedListener listener : listeners) {
				listener.locationChanged(data, old, changed);
				listener.locationChanged(data, old);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public void addLocationChangedListener(LocationChangedListener listener) {
		// A listener that is already present is not added again, so it never gets each fix twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Starts GPS updates; false when the GPS provider is missing or not permitted. */
	public boolean openGpsDevice(LocationManager manager) {
		if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return false;
		}
		try {
			// Asks for at most one fix every 1000 ms with no minimum distance, delivered on the
			// main thread. A missing location permission raises SecurityException and makes the
			// method return false.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, systemListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			return false;
		}
		// Stored only after a successful request, so closeGpsDevice unregisters only a listener
		// that was really registered.
		locationManager = manager;
		return true;
	}

	public void closeGpsDevice() {
		if (locationManager != null) {
			locationManager.removeUpdates(systemListener);
			// Cleared so that a second close does nothing.
			locationManager = null;
		}
	}
}
