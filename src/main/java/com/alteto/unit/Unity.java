/*
 * splitString scans with indexOf and always adds whatever follows the last delimiter. A string
 * with no delimiter gives one piece, and "" gives a single empty piece.
 */
package com.alteto.unit;

import java.util.Vector;

/**
 * String helpers.
 */
public class Unity {
	/** Splits s at each literal delim, keeping empty pieces: "a||b" gives a, "", b. */
	public static Vector<String> splitString(String s, String delim) {
		Vector<String> parts = new Vector<String>();
		int from = 0;
		int at;
		while ((at = s.indexOf(delim, from)) >= 0) {
			parts.add(s.substring(from, at));
			from = at + delim.length();
		}
		parts.add(s.substring(from));
		return parts;
	}
}
