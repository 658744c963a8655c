/*
 * Sends SDK requests over HttpURLConnection. request updates the body's key from InitController,
 * posts the body's HttpParam fields as a URL-encoded form with identifying headers, and wraps a
 * 200 reply in HttpResponse2. getStatusCode and download issue plain GETs. All three open their
 * connections through open, which normalises the address and sets the timeouts.
 */
package com.ixmebex.sdk.utils.http;

import android.content.Context;

import com.ixmebex.sdk.controller.InitController;
import com.ixmebex.sdk.model.StreamContent;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.http.params.HttpParam;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The SDK's HTTP: a request posts its entity's parameters as a form, with the app id, the SDK key
 * and the session key, secured with the server's public key, in its headers; a reply other than
 * 200 is an IOException. Trackers and creatives are plain GETs.
 */
public class HttpRequester {
	/**
	 * Milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public static ServerResponse request(Context context, String url, HttpContext request)
			throws IOException, URISyntaxException {
		InitController init = InitController.getInstance();
		// The body must be set before this call, since updatePk runs on it first.
		request.body.updatePk(init.getCustomKey());
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		conn.setRequestProperty("X-App-Id", String.valueOf(init.getAppId()));
		conn.setRequestProperty("X-Sdk-Key", init.getSdkKey());
		conn.setRequestProperty("X-Encrypted-Key", String.valueOf(init.getEncryptedKey()));
		conn.setRequestProperty("X-Encryption", request.encryptionScheme);
		// The form comes from the body's annotated fields; for example, two fields keyed a and b
		// holding 1 and 2 give a=1&b=2 in field order, sent as UTF-8 bytes.
		byte[] form = URLEncodedUtils.format(HttpParam.params(request.body), StandardCharsets.UTF_8)
				.getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form);
		}
		// getResponseCode sends the request and reads the status; any code but 200 becomes an
		// IOException carrying the code and the address, so callers see failed replies only as
		// exceptions.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " from " + url);
		return new HttpResponse2(code, SdkUtils.readStreamToString(conn.getInputStream()));
	}

	public static int getStatusCode(Context context, String url) throws IOException, URISyntaxException {
		HttpURLConnection conn = open(url);
		try {
			// A GET whose body is never read; the connection is closed whether or not reading the
			// code throws.
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	/** The body of a GET and its final address, or null when it cannot be had. */
	public static StreamContent download(String url) {
		try {
			HttpURLConnection conn = open(url);
			// A status other than 200, and any exception such as a bad address or a timeout, give
			// null instead of throwing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// getURL gives the address after any redirects the connection followed, and the open
			// stream passes to the caller to read.
			return new StreamContent(conn.getInputStream(), conn.getURL().toString());
		} catch (Exception e) {
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException, URISyntaxException {
		// Going through URI checks the syntax, and toASCIIString percent-encodes non-ASCII
		// characters so such an address still opens; a malformed one throws URISyntaxException.
		HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
