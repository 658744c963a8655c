/*
 * Stores a string set in SharedPreferences as one string, with each value followed by |, and
 * rebuilds the set on read. Example: {a, b} is saved as a|b| in iteration order.
 */
package com.ixmebex.sdk.utils.common;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class StringSetPrefs {

	public static  SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, final String key, final Set<String> value) {
		String strSet = "";

		if (null != value && !value.isEmpty()) {

			Object[] values = value.toArray();
			for (Object val : values) {
				strSet += val.toString() + "|";
			}
		}
		// an empty set is stored as "", which clears what was there
		editor.putString(key, strSet);
		return editor;
	}

	public static Set<String> getStringSet(SharedPreferences sp, final String key, Set<String> defaultValues) {
		Set<String> outSet = defaultValues;

		String strSet = sp.getString(key, "");

		if (!strSet.isEmpty()) {
			// Values that contained | come back split into several entries, and empty pieces are
			// dropped.
			String[] strArray = strSet.split("\\|");

			outSet = new HashSet<String>();
			for (String val : strArray) {
				if (!val.isEmpty()) {
					outSet.add(val);
				}
			}
		}
		// When nothing non-empty is stored, the defaultValues object passed in is returned as is.
		return outSet;
	}

}
