/*
 * Serialises each entity with Json.JsonParser into a JSON array string stored under a key in
 * private shared preferences, and parses that string back into a list of the given type.
 */
package com.ixmebex.sdk.utils.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.utils.http.params.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists of entities kept across runs, as JSON in the app's preferences. Without a context nothing
 * is kept, and a list that is not there loads empty.
 */
public class LocalStorage {
	private static final String FILE = "adchina_store";

	public void save(Context context, String key, List<?> items) {
		if (context == null)
			return;
		try {
			JSONArray array = new JSONArray();
			// Locks the list while reading it, so code elsewhere that changes the list must
			// synchronize on the same list to keep this iteration from failing.
			synchronized (items) {
				for (Object item : items)
					array.put(Json.JsonParser.toJson(item));
			}
			// commit writes synchronously; the array is built first, so a failure during
			// serialisation leaves the stored value unchanged.
			prefs(context).edit().putString(key, array.toString()).commit();
		} catch (Exception e) {
			LogUtil.LOG_E(this, "save " + key + ": " + e);
		}
	}

	public <T> List<T> load(Context context, String key, Class<T> type) {
		List<T> items = new ArrayList<T>();
		if (context == null)
			return items;
		try {
			// A missing key reads as an empty array.
			JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
			for (int i = 0; i < array.length(); i++)
				items.add(Json.JsonParser.parse(array.getJSONObject(i).toString(), type));
		} catch (Exception e) {
			LogUtil.LOG_E(this, "load " + key + ": " + e);
		}
		return items;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}
