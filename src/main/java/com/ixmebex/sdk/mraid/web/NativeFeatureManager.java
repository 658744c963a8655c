/*
 * Holds the feature names the controller allows, where null means none. The tel, sms and mail
 * commands run only when their names are in the list.
 */
package com.ixmebex.sdk.mraid.web;

import java.util.Arrays;
import java.util.List;

/**
 * Which device features the controller lets the creative use.
 */
class NativeFeatureManager {
	final List<String> features;

	NativeFeatureManager(String[] features) {
		this.features = Arrays.asList(features == null ? new String[0] : features);
	}

	boolean isMailSupported() {
		return features.contains("mail");
	}

	boolean isSmsSupported() {
		return features.contains("sms");
	}

	boolean isTelSupported() {
		return features.contains("tel");
	}
}
