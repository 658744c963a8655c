/*
 * A Robolectric shadow of WebView, installed through StartApp's @Config, that performs real HTTP
 * for http and https loads and posts and then raises the client callbacks. loadUrl keeps the
 * shadow's own record of the load and adds a fetch. postUrl fetches and, on status 200, hands the
 * body to loadDataWithBaseURL, which records it and reports it finished. Callbacks are posted
 * rather than called, so they run only when the test idles the main looper.
 */
package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of a web view, which Robolectric does not load pages into: a page loaded by its
 * http URL, or posted to a server, is fetched from it (a posted one is kept as the loaded page); a
 * loaded page is reported finished (and its progress complete), a failed one failed, to the web
 * view's clients, as a web view would.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	@RealObject
	WebView real;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		// Calling super first keeps ShadowWebView's record of the last URL and headers, so its
		// getters still see this load.
		super.loadUrl(url, headers);
		// Other schemes, such as javascript: or about:, are only recorded and never fetched or
		// reported.
		if (!url.startsWith("http:") && !url.startsWith("https:"))
			return;
		String[] reply = fetch(url, null);
		// Only a status of exactly 200 counts as loaded: a 404 goes to failed with the error
		// page's body as the description, and a -1 goes there with the exception text.
		if (reply[0].equals("200"))
			finished(url);
		else
			failed(url, reply[1]);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		String[] reply = fetch(url, postData);
		// The call goes through the real WebView and lands in this shadow's loadDataWithBaseURL,
		// so a posted page is reported finished from there with the post URL as its base.
		if (reply[0].equals("200"))
			real.loadDataWithBaseURL(url, reply[1], "text/html", "utf-8", url);
		else
			failed(url, reply[1]);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		// A null base URL is reported as about:blank, so that onPageFinished never receives null.
		finished(baseUrl == null ? "about:blank" : baseUrl);
	}

	/** The status and the page of a GET, or of a form POST when postData is given. */
	private static String[] fetch(String url, byte[] postData) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (postData != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(postData);
				}
			}
			int status = c.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which can be null;
			// the check below then leaves the body empty.
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null)
				in.transferTo(body);
			return new String[] { Integer.toString(status), body.toString(StandardCharsets.UTF_8) };
		} catch (Exception e) {
			// Any exception, such as an unknown host or a refused connection, becomes status -1,
			// so callers treat it as a failure and pass on the exception text.
			return new String[] { "-1", e.toString() };
		}
	}

	private void finished(String url) {
		// Posting to the main looper makes the callbacks arrive on the main thread after the load
		// call has returned, rather than inside it.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (getWebChromeClient() != null)
				getWebChromeClient().onProgressChanged(real, 100);
			if (getWebViewClient() != null)
				getWebViewClient().onPageFinished(real, url);
		});
	}

	private void failed(String url, String reply) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (getWebViewClient() != null)
				getWebViewClient().onReceivedError(real, WebViewClient.ERROR_HOST_LOOKUP, reply, url);
		});
	}
}
