/*
 * Reads the last known latitude and longitude through GetLocation and stores them in the banner's
 * InitProcess, so later getParams calls send them. Without location permission it only logs.
 * GetLocation is released in every case.
 */
package com.alteto;

import com.alteto.unit.GetLocation;
import com.alteto.unit.ReLog;

/**
 * Puts the device's last known place into the banner requests.
 */
final class LocationUpdateTask implements Runnable {
	final BaseWebView web;

	LocationUpdateTask(BaseWebView web) {
		this.web = web;
	}

	@Override
	public void run() {
		GetLocation location = new GetLocation(web.context);
		try {
			double lat = location.getLocationLatitude(web.context);
			double lng = location.getLocationLongitude(web.context);
			if (web.postData != null)
				web.postData.setLocation(lat, lng);
		} catch (SecurityException e) {
			ReLog.d("GPS", "no location permission");
		} finally {
			location.destory();
		}
	}
}
