/*
 * Both methods do nothing, so a plain instance discards the outcome; callers override the ones
 * they need.
 */
package com.gartetec.utils.http;

import org.apache.http.Header;

/**
 * What a caller of HttpRequestClient hears, on the main thread: the reply of a 2xx request, or the
 * failure.
 */
public class HttpResponseHandler {
	public void onSuccess(int statusCode, Header[] headers, String content) {
	}

	public void onFailure(Throwable e, String content) {
	}
}
