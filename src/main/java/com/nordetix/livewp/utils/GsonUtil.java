package com.nordetix.livewp.utils;

import com.google.gson.Gson;

public class GsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * Null for null, empty or malformed JSON: callers only test the result for null.
	 */
	public static <T> T jsonToBean(String json, Class<T> cls) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			LogUtil.e("GsonUtil", "bad json for " + cls.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}
}
