/*
 * Turns an object's annotated fields into name-value pairs for a form body, walking from the
 * object's class up through its superclasses.
 */
package com.ixmebex.sdk.utils.http.params;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The request parameters of an entity: each field marked with an HttpParamKey is sent under that
 * key. An unset field is left out, unless flagged, which sends it empty.
 */
public class HttpParam {
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface HttpParamKey {
		String key();

		boolean flag() default false;
	}

	public static List<NameValuePair> params(Object entity) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Subclass fields come before inherited ones; within a class, the order is whatever
		// getDeclaredFields gives.
		for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				HttpParamKey key = f.getAnnotation(HttpParamKey.class);
				if (key == null)
					continue;
				try {
					f.setAccessible(true);
					// setAccessible lets private fields be read; values go out through toString,
					// so 5 becomes "5" and true becomes "true".
					Object value = f.get(entity);
					// For example, a flagged null field keyed ip gives ip with empty text, while
					// an unflagged null field is dropped from the list.
					if (value != null || key.flag())
						params.add(new BasicNameValuePair(key.key(), value == null ? "" : value.toString()));
				} catch (IllegalAccessException e) {
					// Wrapped as an unchecked exception, so callers need not handle it.
					throw new IllegalStateException(e);
				}
			}
		}
		return params;
	}
}
