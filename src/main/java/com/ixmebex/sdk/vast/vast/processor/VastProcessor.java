/*
 * For every ad in the model, hands the ad's media file entries to the picker and stores the URL it
 * returns on that ad.
 */
package com.ixmebex.sdk.vast.vast.processor;

import com.ixmebex.sdk.vast.util.MediaPicker;
import com.ixmebex.sdk.vast.vast.model.VASTAd;
import com.ixmebex.sdk.vast.vast.model.VASTModel;

/**
 * Chooses each ad's media file for this device.
 */
public class VastProcessor {
	public static void pickMediaFiles(VASTModel model, MediaPicker picker) {
		for (VASTAd ad : model.getAds())
			model.setPickedMediaFileURL(ad, picker.pick(ad.mediaFiles));
	}
}
