// Stand-in for Google Play services' advertising id (an ad service): this device has no Google
// Play services, so no id is given.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// Always throws, unlike Google Play services, which returns the id when the services are
		// present.
		throw new GooglePlayServicesNotAvailableException(9);
	}

	public static final class Info {
		private String id;
		private boolean limitAdTracking;

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
