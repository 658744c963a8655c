package com.ixmebex.sdk.conListener;

import java.io.Serializable;

/** Listener that can be registered with the ad browser view. */
public interface AdEventListener extends Serializable {

	/**
	 * AdBannerController pauses its refresh here unless always-request is on.
	 */
	void onShow();

	void onHide();

}
