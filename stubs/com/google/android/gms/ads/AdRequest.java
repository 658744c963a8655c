// Stand-in for the Google Mobile Ads SDK (an outside ad service): an ad request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
