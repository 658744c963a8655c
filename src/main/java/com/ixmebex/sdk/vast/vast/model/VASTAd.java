/*
 * Holds the parsed fields of one ad; code in this package fills them, and only the id, the
 * sequence and the media files are exposed.
 */
package com.ixmebex.sdk.vast.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One inline ad of a VAST document, with its linear creative.
 */
public class VASTAd {
	String id;
	Integer sequence;
	String duration;
	/**
	 * These lists start empty and are filled in place.
	 */
	final List<String> impressions = new ArrayList<String>();
	final List<String> trackingUrls = new ArrayList<String>();
	final VideoClicks videoClicks = new VideoClicks();
	/** The media files: type, width and address of each. */
	public final List<String[]> mediaFiles = new ArrayList<String[]>();
	String pickedMediaFileURL;

	public String getId() {
		return id;
	}

	public Integer getSequence() {
		return sequence;
	}
}
