/*
 * NativeSupport.call forwards the page's bridge commands to these methods on the main thread,
 * passing the command's argument as url, event, pattern or value.
 */
package com.ixmebex.sdk.mraid;

/**
 * The device features a creative can use; msg is the creative's report data, as JSON.
 */
public interface MRAIDNativeFeatureListener {
	void mraidNativeFeatureAdClick(String url);

	void mraidNativeFeatureAddBookmark(String url);

	/**
	 * Reached by the page's createCalendarEvent command, while its calendar command reaches
	 * mraidNativeFeatureCreateCalendarEvent.
	 */
	void mraidNativeFeatureAddCalendar(String event);

	void mraidNativeFeatureCallTel(String url, String msg);

	void mraidNativeFeatureCloseweb();

	void mraidNativeFeatureCreateCalendarEvent(String url, String msg);

	void mraidNativeFeatureOpenBrowser(String url, String msg);

	void mraidNativeFeatureOpenSystemBrowser(String url);

	void mraidNativeFeaturePlayVideo(String url, String msg);

	void mraidNativeFeatureSendMail(String url, String msg);

	void mraidNativeFeatureSendSms(String url, String msg);

	void mraidNativeFeatureStartDownLoad(String url);

	void mraidNativeFeatureStorePicture(String url, String msg);

	void mraidNativeFeatureVibrate(String pattern);
}
