/*
 * Returns the first non-null last known location, trying network, then passive, then GPS; it never
 * asks for a fresh fix.
 */
package com.gartetec.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known place, from the network, passive or GPS provider; null without one or
 * without the permission.
 */
public class LocationTracker {
	private final Context context;

	public LocationTracker(Context context) {
		// Only the application context is kept, so the tracker does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public Location getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER,
					LocationManager.GPS_PROVIDER }) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return location;
			}
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
		return null;
	}
}
