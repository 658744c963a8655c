/*
 * Defines the callbacks a request's sender receives and finds, from the subclass's type argument,
 * the entity type that replies are parsed into. onPrepare runs before sending, and the value
 * processResponse returns is handed on to onSuccess.
 */
package com.ixmebex.sdk.utils.http;

import android.content.Context;

import java.lang.reflect.ParameterizedType;

/**
 * What a request's sender hears: the reply parsed into entityClass, on success, on an error reply,
 * or when the server cannot be reached. processResponse runs on the request's thread first.
 */
public abstract class HttpResponseHandler<T> {
	/**
	 * Resolved once at construction. For example, for new HttpCallback<VASTAd>() {} the anonymous
	 * class's generic superclass is HttpCallback<VASTAd>, so entityClass is VASTAd. The argument
	 * must be a concrete class, or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	public Class<T> entityClass = (Class<T>) ((ParameterizedType) findGeneric()).getActualTypeArguments()[0];

	private java.lang.reflect.Type findGeneric() {
		Class<?> c = getClass();
		// Climbs past subclasses that give no type arguments until it reaches one that does.
		while (!(c.getGenericSuperclass() instanceof ParameterizedType))
			c = c.getSuperclass();
		return c.getGenericSuperclass();
	}

	public void onPrepare(Context context, HttpContext request) {
	}

	public Object processResponse(T entity, ServerResponse response) {
		return null;
	}

	public abstract void onSuccess(T entity, ServerResponse response, Object result);

	public abstract void onError(T entity, ServerResponse response, ErrorCode error);

	public abstract void onNetworkError(Exception e);
}
