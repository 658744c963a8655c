/*
 * Fixed server endpoints; the fields are public and not final, so they can be reassigned at run
 * time.
 */
package com.ixmebex.sdk;

/**
 * Where the SDK's server answers: ads, client init and event reports.
 */
public class Constants {
	public static class ServerConfig {
		public static String serverUrl = "http://ix.adserver.example/sdk/ad";
		public static String initUrl = "http://ix.adserver.example/sdk/init";
		public static String eventUrl = "http://ix.adserver.example/sdk/event";
	}
}
