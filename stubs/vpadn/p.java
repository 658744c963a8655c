// Stand-in for the plugin bridge bundled in the Vpon ad SDK (an outside ad service): the
// callback of one call, sending its result to the web view under the call's id.
package vpadn;

import c.CordovaWebView;

public class p {
	private final String callbackId;
	private final CordovaWebView webView;

	public p(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String b() {
		return callbackId;
	}

	public void a(w result) {
		webView.a(result, callbackId);
	}
}
