// Stand-in for the plugin bridge bundled in the Vpon ad SDK (an outside ad service): the web view
// that plugin results and JavaScript statements are sent to.
package c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import vpadn.w;

public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		super(context);
	}

	public void a(w result, String callbackId) {
		d("cordova.callbackFromNative('" + callbackId + "','" + result.getStatus() + "',"
				+ result.getMessage() + ");");
	}

	public void d(String statement) {
		new Handler(Looper.getMainLooper()).post(() -> loadUrl("javascript:" + statement));
	}
}
