/*
 * Routes JSON conversion through one shared Gson; the Type overload handles generic targets, such
 * as a TypeToken's type, which a Class cannot express.
 */
package com.galtenor.student.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

	private static final Gson GSON = new Gson();

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}
}
