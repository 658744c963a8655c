/*
 * Sends the device's details to the init server as request parameters, which are the HttpParamKey
 * fields, and takes back the keys of its JSON reply, which are the JsonKey fields.
 */
package com.ixmebex.sdk.model.entity;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.utils.http.params.HttpParam;
import com.ixmebex.sdk.utils.http.params.Json;

/**
 * The client init: the device tells about itself, and gets its client key, or the server's public
 * key to secure its session key with.
 */
public class ClientInfo extends TEntity {
	@HttpParam.HttpParamKey(key = "os")
	public String os = "android";
	@HttpParam.HttpParamKey(key = "osv")
	public String osVersion;
	@HttpParam.HttpParamKey(key = "mod")
	public String model;
	@HttpParam.HttpParamKey(key = "pkg")
	public String packageName;
	@HttpParam.HttpParamKey(key = "net", flag = true)
	public String netType;

	/**
	 * Read from the reply, not sent; os starts as android and EntityProducer sets the other sent
	 * fields.
	 */
	@Json.JsonKey(key = "primaryKey")
	public String primaryKey;
	@Json.JsonKey(key = "publicKey")
	public String publicKey;

	@Override
	public String getServerUrl() {
		return Constants.ServerConfig.initUrl;
	}
}
