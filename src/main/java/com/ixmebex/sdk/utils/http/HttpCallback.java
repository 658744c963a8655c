/*
 * Adapts HttpResponseHandler to hooks typed on HttpRequest and HttpResponse2. The base methods are
 * final and forward to the hooks, casting the reply on the way, so subclasses override the hook
 * versions instead. Whatever resolveInBackground returns reaches onSuccess as its result.
 */
package com.ixmebex.sdk.utils.http;

import android.content.Context;

/**
 * A response handler in the SDK's controllers' terms: buildRequest fills the request,
 * resolveInBackground works on the reply off the main thread, and a network error is an exception.
 */
public abstract class HttpCallback<T> extends HttpResponseHandler<T> {
	public void buildRequest(Context context, HttpRequest request) {
	}

	public Object resolveInBackground(T entity, HttpResponse2 response) {
		return null;
	}

	public void onSuccess(T entity, HttpResponse2 response, Object result) {
	}

	public void onError(T entity, HttpResponse2 response, ErrorCode error) {
	}

	public void onException(Exception exception) {
	}

	@Override
	public final void onPrepare(Context context, HttpContext request) {
		// A plain HttpContext, as opposed to an HttpRequest, gets no buildRequest call.
		if (request instanceof HttpRequest)
			buildRequest(context, (HttpRequest) request);
	}

	@Override
	public final Object processResponse(T entity, ServerResponse response) {
		// The cast holds for replies from HttpRequester.request, which always builds an
		// HttpResponse2; any other ServerResponse would throw ClassCastException.
		return resolveInBackground(entity, (HttpResponse2) response);
	}

	@Override
	public final void onSuccess(T entity, ServerResponse response, Object result) {
		onSuccess(entity, (HttpResponse2) response, result);
	}

	@Override
	public final void onError(T entity, ServerResponse response, ErrorCode error) {
		onError(entity, (HttpResponse2) response, error);
	}

	@Override
	public void onNetworkError(Exception e) {
		onException(e);
	}
}
