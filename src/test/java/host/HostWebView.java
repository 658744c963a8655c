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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of a web view, which Robolectric does not load pages into: a page posted to a
 * server is fetched from it and kept as the loaded page; a loaded page is reported finished (and
 * its progress complete), a failed one failed, to the web view's clients, as a web view would.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	@RealObject
	WebView real;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		String page;
		int status;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(postData);
			}
			status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			page = body.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = -1;
			page = e.toString();
		}
		if (status == 200) {
			real.loadDataWithBaseURL(url, page, "text/html", "utf-8", url);
			return;
		}
		final String reply = page;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (getWebViewClient() != null)
				getWebViewClient().onReceivedError(real, WebViewClient.ERROR_HOST_LOOKUP, reply, url);
		});
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (getWebChromeClient() != null)
				getWebChromeClient().onProgressChanged(real, 100);
			if (getWebViewClient() != null)
				getWebViewClient().onPageFinished(real, baseUrl == null ? "about:blank" : baseUrl);
		});
	}
}
