/*
 * Holds one ad's click-through URL and its click-tracking and custom-click URL lists, which
 * VASTModel.parse fills through the package-private fields.
 */
package com.ixmebex.sdk.vast.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear ad's click-through page and the addresses that count its clicks.
 */
public class VideoClicks {
	String clickThrough;
	final List<String> clickTracking = new ArrayList<String>();
	final List<String> customClick = new ArrayList<String>();

	public String getClickThrough() {
		return clickThrough;
	}

	public List<String> getClickTracking() {
		// Both list getters return copies, so callers cannot change the parsed lists.
		return new ArrayList<String>(clickTracking);
	}

	public List<String> getCustomClick() {
		return new ArrayList<String>(customClick);
	}
}
