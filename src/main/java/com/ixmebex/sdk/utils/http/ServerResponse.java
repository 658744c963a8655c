/*
 * Holds a status code and body text that never change after construction.
 */
package com.ixmebex.sdk.utils.http;

/**
 * The ad server's reply: its status and body.
 */
public class ServerResponse {
	private final int statusCode;
	private final String content;

	public ServerResponse(int statusCode, String content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getContent() {
		return content;
	}
}
