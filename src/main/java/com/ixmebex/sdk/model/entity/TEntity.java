/*
 * Base of every request entity: each subclass names its server url, and all of them carry the
 * reply's status and code.
 */
package com.ixmebex.sdk.model.entity;

import com.ixmebex.sdk.utils.http.params.Json;

/**
 * What the ad server is sent and answers: its reply status ("success", or absent, when fine) and
 * error code, the server it goes to, and the client key it carries.
 */
public abstract class TEntity {
	@Json.JsonKey(key = "status")
	public String status;
	@Json.JsonKey(key = "code")
	public Integer code;

	public abstract String getServerUrl();

	/**
	 * Does nothing by default; Event overrides it to send the key as pk.
	 */
	public void updatePk(String pk) {
	}
}
