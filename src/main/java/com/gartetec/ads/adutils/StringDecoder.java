/*
 * decode returns its argument unchanged, so each caller gets back exactly the string it passed in.
 */
package com.gartetec.ads.adutils;

/**
 * Where the SDK keeps a hidden string. The strings stay hidden: decode hands its input back as it
 * is, so what it names cannot be reached.
 */
public class StringDecoder {
	public static String decode(String hidden) {
		return hidden;
	}
}
