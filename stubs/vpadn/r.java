// Stand-in for the plugin bridge bundled in the Vpon ad SDK (an outside ad service): the plugin
// base class, holding its host and web view.
package vpadn;

import c.CordovaWebView;

import org.json.JSONArray;
import org.json.JSONException;

public class r {
	public q cordova;
	public CordovaWebView webView;

	public void initialize(q cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	public boolean execute(String action, JSONArray args, p callbackContext) throws JSONException {
		return false;
	}
}
