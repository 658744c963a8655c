/*
 * Maps the numeric error codes the SDK handles to named values.
 */
package com.ixmebex.sdk.utils.http;

/**
 * The server's error codes that the SDK acts on.
 */
public enum ErrorCode {
	INVALID_PUBLIC_KEY(1001), INVALID_CLIENT_ID(1002), INVALID_PK(1003);

	public final int code;

	ErrorCode(int code) {
		this.code = code;
	}

	/** The error of a code, or null for one the SDK does not know. */
	public static ErrorCode fromCode(int code) {
		// A linear scan, so any code other than these three gives null.
		for (ErrorCode e : values())
			if (e.code == code)
				return e;
		return null;
	}
}
