/*
 * Runs as a daemon thread that publishes the newest last-known location among the enabled
 * providers to the shared location field. It sets Common.mIsLBSThreadRun while it runs.
 */
package com.ixmebex.sdk.utils.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixmebex.sdk.Common;

/**
 * Reads the device's last known place for the ad requests ("lat,lng"), once, or every minute while
 * autoRefresh is on.
 */
public class LbsThread extends Thread {
	/**
	 * Stays null until some provider has a fix, and keeps its previous value whenever a pass finds
	 * none.
	 */
	public static volatile String location;
	private final Context context;
	private final boolean autoRefresh;

	public LbsThread(Context context, boolean autoRefresh) {
		// The application context keeps a long-lived thread from holding on to an activity.
		this.context = context.getApplicationContext();
		this.autoRefresh = autoRefresh;
		setDaemon(true);
	}

	@Override
	public void run() {
		Common.mIsLBSThreadRun = true;
		try {
			do {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location last = null;
				for (String provider : lm.getProviders(true)) {
					Location l = lm.getLastKnownLocation(provider);
					// The fix with the latest time wins; for example, a network fix from 10 s ago
					// beats a GPS fix from 5 min ago.
					if (l != null && (last == null || l.getTime() > last.getTime()))
						last = l;
				}
				if (last != null)
					location = last.getLatitude() + "," + last.getLongitude();
				// Without autoRefresh, the loop body runs once and the thread ends.
				if (autoRefresh)
					Thread.sleep(60 * 1000);
			} while (autoRefresh);
		} catch (SecurityException | InterruptedException e) {
			// no permission, or stopped
		} finally {
			// Reset even after a missing permission or an interrupt, so the flag drops whenever
			// the thread ends.
			Common.mIsLBSThreadRun = false;
		}
	}
}
