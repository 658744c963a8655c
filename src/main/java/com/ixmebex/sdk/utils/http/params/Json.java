/*
 * Maps annotated entity fields to and from org.json objects by reflection. Parsing creates the
 * entity through its no-argument constructor, whatever that constructor's access, then fills
 * fields class by class up the hierarchy, converting each value to the field's type. Serialising
 * walks the same fields and recurses into lists and nested entities.
 */
package com.ixmebex.sdk.utils.http.params;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON mapping of the SDK's entities: each field marked with a JsonKey takes the value of that
 * key. Strings, numbers, booleans, nested entities and lists of them are mapped; a nested object
 * read into a String field keeps its JSON text.
 */
public class Json {
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface JsonKey {
		String key();
	}

	public static final JsonParser parser = new JsonParser();

	public static class JsonParser {
		/**
		 * Malformed text throws JSONException from the JSONObject constructor.
		 */
		public static <T> T parse(String json, Class<T> type) throws JSONException, UnsupportedEncodingException {
			return fromObject(new JSONObject(json), type);
		}

		/** The JSON object of an entity's JsonKey fields that are set. */
		public static JSONObject toJson(Object entity) throws JSONException {
			JSONObject json = new JSONObject();
			for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					JsonKey key = f.getAnnotation(JsonKey.class);
					if (key == null)
						continue;
					try {
						f.setAccessible(true);
						Object value = f.get(entity);
						// Null fields are left out, so they read back as missing keys.
						if (value != null)
							json.put(key.key(), toValue(value));
					} catch (IllegalAccessException e) {
						throw new JSONException(e.toString());
					}
				}
			}
			return json;
		}

		private static Object toValue(Object value) throws JSONException {
			if (value instanceof List) {
				JSONArray array = new JSONArray();
				for (Object item : (List<?>) value)
					array.put(toValue(item));
				return array;
			}
			// Anything that is not a list, a string, a number or a boolean is treated as a nested
			// entity and serialised through toJson.
			if (value instanceof String || value instanceof Number || value instanceof Boolean)
				return value;
			return toJson(value);
		}

		static <T> T fromObject(JSONObject json, Class<T> type) throws JSONException {
			try {
				// Throws, wrapped as JSONException, when the type has no no-argument constructor.
				Constructor<T> make = type.getDeclaredConstructor();
				make.setAccessible(true);
				T entity = make.newInstance();
				for (Class<?> c = type; c != null; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						JsonKey key = f.getAnnotation(JsonKey.class);
						// Missing keys and explicit JSON nulls both leave the field at its
						// constructed default, so an initialised list stays empty.
						if (key == null || json.isNull(key.key()))
							continue;
						f.setAccessible(true);
						// getGenericType carries list element types into convert.
						f.set(entity, convert(json.get(key.key()), f.getType(), f.getGenericType()));
					}
				}
				return entity;
			} catch (ReflectiveOperationException e) {
				throw new JSONException("cannot map " + type.getName() + ": " + e);
			}
		}

		private static Object convert(Object value, Class<?> type, Type generic) throws JSONException {
			if (type == String.class)
				return value.toString();
			if (type == Integer.class || type == int.class)
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
			if (type == Long.class || type == long.class)
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
			if (type == Double.class || type == double.class)
				return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
			if (type == Boolean.class || type == boolean.class)
				return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
			if (List.class.isAssignableFrom(type)) {
				// The element type comes from the field's type argument, so List<String> converts
				// each element to String; the value must be a JSONArray.
				Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
				JSONArray array = (JSONArray) value;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++)
					list.add(convert(array.get(i), (Class<?>) item, item));
				return list;
			}
			// Any other type is read as a nested entity, so the value must be a JSONObject, or a
			// ClassCastException follows.
			return fromObject((JSONObject) value, type);
		}
	}
}
