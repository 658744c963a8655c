/*
 * Declares callbacks for full-screen ad events: exit, loading a URL, and loading data with a base
 * URL.
 */
package com.Fenravo;

public interface FullScreenADListener {
	abstract void onFullScreenAD_Exit();
	abstract void onFullScreenAD_Load(String url);
	abstract void onFullScreenAD_loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
}
