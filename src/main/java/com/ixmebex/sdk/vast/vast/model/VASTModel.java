/*
 * Holds the ads read from a VAST XML string and answers queries about one ad, found by its id.
 * parse walks the pull parser's start tags: each Ad tag opens a new VASTAd, and later tags fill in
 * the most recent one. VastProcessor then stores each ad's chosen media URL through
 * setPickedMediaFileURL. For an unknown id, duration, media URL and impressions come back null,
 * but tracking URLs and clicks come back empty.
 */
package com.ixmebex.sdk.vast.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST 3.0 document's ads, looked up by ad id.
 */
public class VASTModel {
	final ArrayList<VASTAd> ads = new ArrayList<VASTAd>();

	public ArrayList<VASTAd> getAds() {
		return ads;
	}

	/**
	 * Scans in document order and returns the first match, so with duplicate ids the later ads are
	 * never found. String.valueOf turns a null id into "null", so the text "null" finds an ad that
	 * has no id attribute.
	 */
	private VASTAd ad(String id) {
		for (VASTAd ad : ads)
			if (String.valueOf(ad.id).equals(id))
				return ad;
		return null;
	}

	/** "HH:mm:ss", as the ad gives it. */
	public String getDuration(String id) {
		VASTAd ad = ad(id);
		return ad == null ? null : ad.duration;
	}

	public String getPickedMediaFileURL(String id) {
		VASTAd ad = ad(id);
		return ad == null ? null : ad.pickedMediaFileURL;
	}

	public void setPickedMediaFileURL(VASTAd ad, String url) {
		ad.pickedMediaFileURL = url;
	}

	public List<String> getImpressions(String id) {
		VASTAd ad = ad(id);
		return ad == null ? null : ad.impressions;
	}

	public List<String> getTrackingUrls(String id) {
		VASTAd ad = ad(id);
		// A missing ad gives a fresh empty list so callers can loop without a null check. A found
		// ad gives its own list, so changes to it reach the model.
		return ad == null ? new ArrayList<String>() : ad.trackingUrls;
	}

	public VideoClicks getVideoClicks(String id) {
		VASTAd ad = ad(id);
		return ad == null ? new VideoClicks() : ad.videoClicks;
	}

	/** Reads a VAST document's inline ads. */
	public static VASTModel parse(String xml) throws Exception {
		org.xmlpull.v1.XmlPullParser p = android.util.Xml.newPullParser();
		p.setInput(new java.io.StringReader(xml));
		VASTModel model = new VASTModel();
		VASTAd ad = null;
		// Only start tags are read, and the ad == null branch skips every tag before the first Ad.
		for (int e = p.getEventType(); e != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != org.xmlpull.v1.XmlPullParser.START_TAG)
				continue;
			String tag = p.getName();
			if (tag.equals("Ad")) {
				ad = new VASTAd();
				ad.id = p.getAttributeValue(null, "id");
				String seq = p.getAttributeValue(null, "sequence");
				// A sequence that is not a whole number makes Integer.valueOf throw, and the
				// exception leaves parse with no model returned.
				ad.sequence = seq == null ? null : Integer.valueOf(seq.trim());
				model.ads.add(ad);
			} else if (ad == null) {
				continue;
			} else if (tag.equals("Impression")) {
				// nextText reads the element's text and leaves the parser on its end tag, so the
				// loop's next() resumes after the element.
				ad.impressions.add(p.nextText().trim());
			} else if (tag.equals("Duration")) {
				ad.duration = p.nextText().trim();
			} else if (tag.equals("Tracking")) {
				// Every Tracking element lands in one list, since its event attribute is never
				// read.
				ad.trackingUrls.add(p.nextText().trim());
			} else if (tag.equals("ClickThrough")) {
				ad.videoClicks.clickThrough = p.nextText().trim();
			} else if (tag.equals("ClickTracking")) {
				ad.videoClicks.clickTracking.add(p.nextText().trim());
			} else if (tag.equals("CustomClick")) {
				ad.videoClicks.customClick.add(p.nextText().trim());
			} else if (tag.equals("MediaFile")) {
				// The attributes are read before nextText, because afterwards the parser no longer
				// sits on the start tag.
				String type = p.getAttributeValue(null, "type"), width = p.getAttributeValue(null, "width");
				// Each media file is kept as {type, width, url}, with width as unparsed text that
				// may be null.
				ad.mediaFiles.add(new String[] { type, width, p.nextText().trim() });
			}
		}
		return model;
	}
}
