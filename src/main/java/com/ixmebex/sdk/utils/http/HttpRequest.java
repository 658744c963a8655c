/*
 * Lets any entity, not only client info, be the body.
 */
package com.ixmebex.sdk.utils.http;

import com.ixmebex.sdk.model.entity.TEntity;

/**
 * A request that carries any entity.
 */
public class HttpRequest extends HttpContext {
	public void setBody(TEntity body) {
		this.body = body;
	}
}
