/*
 * Adapts a plugin API keyed by callback id onto the execute contract of base class r. Subclasses
 * implement the three-argument execute, and the overriding execute runs it either on the executor
 * from cordova.g() or on the calling thread. Results go back through webView.a with the callback
 * id; the success, error and sendPluginResult helpers all forward there. initialize must run
 * first, since it sets cordova, ctx and webView, which the other methods read.
 */
package c.api;

import c.CordovaWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import vpadn.p;
import vpadn.q;
import vpadn.r;
import vpadn.t;
import vpadn.w;

@Deprecated
public abstract class Plugin extends r {
	
	/**
	 * Built in setContext from the cordova object; null until setContext or initialize runs.
	 */
	public t ctx;
	
	public abstract w execute(String action, JSONArray args, String callbackId);
	
	@Override
	public boolean execute(String action, JSONArray args, final p callbackContext) { 
		final String callbackId = callbackContext.b();

		// isSynch returns false unless overridden, so by default every action runs asynchronously
		// and its reply is sent later through sendPluginResult.
		if (!this.isSynch(action)) {
			cordova.g().execute(new Runnable() {
				public void run() {
					w result = null;
					try {
						result = Plugin.this.execute(action, args, callbackId);
					} catch (Throwable e) {
						// Any throwable, errors included, becomes a w with status w.a.ERROR and
						// the exception message, so the callback still gets a reply.
						result = new w(w.a.ERROR, e.getMessage());
					}
					Plugin.this.sendPluginResult(result, callbackId);
				}
			});
		} 
		else {
			w result = this.execute(action, args, callbackId);
			// On the synchronous path a null result is replaced by a w.a.NO_RESULT reply.
			callbackContext.a(result == null ? new w(w.a.NO_RESULT) : result);
		}
		
		// Returns true on both paths, so every action is reported as handled.
		return true;
	}
	
	public boolean isSynch(String action) {
		return false;
	}
	
	public void setContext(q ctx) {
		this.cordova = ctx;
		this.ctx = new t(this.cordova);
	}
	
	public void setView(CordovaWebView webView) {
        this.webView = webView;
    }
	
	@Override
	public void initialize(q ctx, CordovaWebView webView) {
		// super.initialize runs first; setContext then stores the same ctx in cordova again and
		// derives the ctx field from it.
		super.initialize(ctx, webView);
		this.setContext(ctx);
		this.setView(webView);
	}
	
	public void success(w pluginResult, String callbackId) {
		this.webView.a(pluginResult, callbackId);
	}
	
	public void success(String message, String callbackId) {
		this.webView.a(new w(w.a.OK, message), callbackId);
	}
	
	public void success(JSONObject message, String callbackId) {
		this.webView.a(new w(w.a.OK, message), callbackId);
	}
		
	/**
	 * Sends the given w unchanged, so its status comes from the caller, not from the method name.
	 */
	public void error(w pluginResult, String callbackId) {
		this.webView.a(pluginResult, callbackId);
	}
	
	public void error(String message, String callbackId) {
		this.webView.a(new w(w.a.ERROR, message), callbackId);
	}
	
	public void error(JSONObject message, String callbackId) {
		this.webView.a(new w(w.a.ERROR, message), callbackId);
	}
	
	public void sendPluginResult(w pluginResult, String callbackId) {
		this.webView.a(pluginResult, callbackId);
	}
	
	/**
	 * Sends a JavaScript statement to the web view.
	 * 
	 * @param statement
	 */
	public void sendJavascript(String statement) {
		this.webView.d(statement);
	}
	
}
