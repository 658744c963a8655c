/*
 * Adapts WebRequestClient's status-and-body callback to HttpResponseHandler's success and failure
 * methods.
 */
package com.gartetec.utils.http;

import org.apache.http.Header;

import java.io.IOException;

/**
 * Posts the parameters as a form, as WebRequestClient does; the handler hears the outcome on the
 * main thread, a status other than 2xx being a failure.
 */
public class HttpRequestClient {
	public void send(String url, RequestParameters params, final HttpResponseHandler handler) {
		new WebRequestClient().post(url, params, new WebRequestClient.RequestCallback() {
			public void onRequestComplete(int code, String body) {
				// Integer division keeps the hundreds digit: 204 gives 2 and succeeds, while −1
				// gives 0 and fails with the error text as the exception message.
				if (code / 100 == 2)
					handler.onSuccess(code, new Header[0], body);
				else
					handler.onFailure(new IOException(code < 0 ? body : "HTTP " + code), body);
			}
		});
	}
}
