/*
 * Builds random strings from one shared SecureRandom.
 */
package com.ixmebex.sdk.utils.common;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits, or of digits only.
 */
public class RandomStringUtil {
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String randomString(int length, boolean digitsOnly) {
		String chars = digitsOnly ? "0123456789" : LETTERS;
		StringBuilder sb = new StringBuilder(length);
		// Each character is drawn on its own from 62 or 10 symbols; length 0 gives empty text, and
		// a negative length makes the StringBuilder constructor throw.
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}
}
