/*
 * Marks a ServerResponse as one built by HttpRequester, which is the type HttpCallback casts to.
 */
package com.ixmebex.sdk.utils.http;

/**
 * The reply, as an HttpCallback sees it.
 */
public class HttpResponse2 extends ServerResponse {
	public HttpResponse2(int statusCode, String content) {
		super(statusCode, content);
	}
}
