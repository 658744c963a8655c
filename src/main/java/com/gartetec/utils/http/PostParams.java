/*
 * Keeps form fields in insertion order, duplicate names allowed, for WebRequestClient to encode.
 */
package com.gartetec.utils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form request.
 */
public class PostParams {
	/**
	 * Package-private so WebRequestClient reads the list directly.
	 */
	final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	public void put(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value));
	}
}
