/*
 * Fetches the device's Google advertising ID and limit-ad-tracking flag once per process on a
 * background thread and passes them to a callback. The first getInstance call builds the single
 * instance, whose constructor starts a worker thread running AdIdFetcher. The fetcher queries
 * AdvertisingIdClient and keeps the values only when the ID is non-empty. It then reports through
 * the callback from that worker thread, whatever the outcome.
 */
package com.gartetec.ads.adutils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdManager {
	public static interface AdIdCallback {
		void onResult(String advertisingId, boolean limitAdTracking);
	}

	private AdvertisingIdManager(Context c, AdIdCallback cb) {
		AdIdFetcher fetcher = new AdIdFetcher(c, cb);
		Thread worker = new Thread(fetcher);
		worker.start();
	}

	private static AdvertisingIdManager instance = null;

	/**
	 * Double-checked lock: only the first call constructs the instance and starts a fetch. Later
	 * calls return the same instance and never use their context or callback, so a second caller
	 * never receives a result.
	 */
	public static AdvertisingIdManager getInstance(Context c, AdIdCallback cb) {
		if (instance == null) {
			synchronized (AdvertisingIdManager.class) {
				if (instance == null) {
					instance = new AdvertisingIdManager(c, cb);
				}
			}
		}
		return instance;
	}

	private class AdIdFetcher implements Runnable {
		private Context context;
		private AdIdCallback callback;

		/**
		 * These stay null and false unless the lookup returns a non-empty ID, so on any failure
		 * the callback receives (null, false).
		 */
		private volatile String advertisingId;
		private volatile boolean limitAdTracking;

		public AdIdFetcher(Context c, AdIdCallback cb) {
			context = c;
			callback = cb;
		}

		private void deliverResult() {
			if (callback != null) {
				callback.onResult(advertisingId, limitAdTracking);
			}
		}

		@Override
		public void run() {
			try {
				AdvertisingIdClient.Info info =
						AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
				String id = info.getId();
				boolean isLAT = info.isLimitAdTrackingEnabled();
				WSLog.d("AId:" + id + " isLAT:" + isLAT);
				if (id != null && id.length() > 0) {
					advertisingId = id;
					limitAdTracking = isLAT;
				}
			} catch (IOException exception) {
				// Unrecoverable error connecting to Google Play services (e.g.,
				// the old version of the service
				// doesn't support getting AdvertisingId).
				Log.e("AId",
						"Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).");
			} catch (GooglePlayServicesNotAvailableException exception) {
				// Google Play services is not available entirely.
				Log.e("AId", "Google Play services is not available entirely.");
			} catch (GooglePlayServicesRepairableException exception) {
				Log.e("AId", "GooglePlayServicesRepairableException");
			} finally {
				// Running this in finally makes the callback fire on success, after each caught
				// Play services error, and when any other exception escapes. It executes on the
				// worker thread, not on the thread that called getInstance.
				deliverResult();
			}
		}
	}
}
