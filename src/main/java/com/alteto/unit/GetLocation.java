/*
 * Looks up a device position without using GPS. getLocation asks for the best enabled provider
 * under fine-accuracy, low-power criteria, then uses the network or passive provider, substituting
 * the network provider when GPS wins; the returned value is that provider's last known fix. Update
 * requests keep this listener registered on the main looper, but its callbacks do nothing, so
 * nothing here reacts to new fixes; destory unregisters it.
 */
package com.alteto.unit;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GetLocation implements LocationListener {
	Context context;
	Criteria criteria;
	Location location;
	private LocationManager locationManager;

	public GetLocation(Context context) {
		this.context = context;
	}

	/**
	 * Removes updates and clears the manager; a second call finds it null and does nothing.
	 */
	public void destory() {
		ReLog.e("GPS", "GetLocation destory");
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	public Location getLocation() {
		// Reset first so any branch that finds no usable provider returns null.
		location = null;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String prov = locationManager.getBestProvider(criteria, true);
		ReLog.d("GPS", "provider=" + prov);

		// A null provider, a GPS-only setup, or any other provider name leaves location null.
		if (prov == null)
			; // 沒有有效的Provider
		else if (prov.equals(LocationManager.NETWORK_PROVIDER)
				|| prov.equals(LocationManager.PASSIVE_PROVIDER)) {
			// Updates every 1000 ms with no minimum distance, delivered on the main looper so the
			// calling thread needs no looper of its own.
			locationManager.requestLocationUpdates(prov, 1 * 1000, 0, this,
					Looper.getMainLooper());
			location = locationManager.getLastKnownLocation(prov);
			if (location == null) {
				ReLog.d("GPS", "location==null");
			} else {
				ReLog.d("GPS", "location!=null");
				ReLog.d("GPS", "latitude=" + location.getLatitude());
				ReLog.d("GPS", "longitude=" + location.getLongitude());
			}
		} else if (prov.equals(LocationManager.GPS_PROVIDER)) {
			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1 * 1000, 0, this,
						Looper.getMainLooper());
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location == null) {
					ReLog.d("GPS", "location==null");
				} else {
					ReLog.d("GPS", "location!=null");
					ReLog.d("GPS", "latitude=" + location.getLatitude());
					ReLog.d("GPS", "longitude=" + location.getLongitude());
				}
			} else {
				ReLog.d("GPS",
						"user only permit gps ,we don't use it to fetch location");
			}
		}

		return location;
	}

	public Double getLocationLatitude(Context context) {
		// A missing fix yields 0, indistinguishable from the equator; each call performs a fresh
		// lookup and update request.
		double lat = 0;
		location = getLocation();
		if (location != null) {
			lat = location.getLatitude();
		}
		return lat;
	}

	public Double getLocationLongitude(Context context) {
		double lng = 0;
		location = getLocation();
		if (location != null) {
			lng = location.getLongitude();
		}
		return lng;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
