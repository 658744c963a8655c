/*
 * Holds the entity to send and the encryption scheme label that HttpRequester puts in a header;
 * the URL comes from the entity itself.
 */
package com.ixmebex.sdk.utils.http;

import com.ixmebex.sdk.model.entity.ClientInfo;
import com.ixmebex.sdk.model.entity.TEntity;

/**
 * A request to the ad server: the entity it sends, whose server it goes to, and how its session
 * key is secured.
 */
public class HttpContext {
	TEntity body;
	String encryptionScheme = "rsa";

	public void setClientInfo(ClientInfo clientInfo) {
		body = clientInfo;
	}

	public String getUrl() {
		// Throws NullPointerException until setClientInfo or a subclass sets the body.
		return body.getServerUrl();
	}

	public void setEncryptionScheme(String scheme) {
		encryptionScheme = scheme;
	}
}
