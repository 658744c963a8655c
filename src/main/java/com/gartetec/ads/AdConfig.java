/*
 * Holds the fixed banner server url and a private debug flag. isDebug and isDebugEnabled both
 * return that flag; WSLog reads isDebugEnabled.
 */
package com.gartetec.ads;

/**
 * The WS ad settings: the debug switch, and the server the banner asks for its ads.
 */
public class AdConfig {
	/** While on, the SDK logs verbosely and uses its debug record server. */
	private static boolean debug = false;

	public static final String BANNER_URL = "http://ws.adserver.example/kernel/v1/banner";

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isDebugEnabled() {
		return debug;
	}
}
