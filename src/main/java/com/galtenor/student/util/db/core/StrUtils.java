package com.galtenor.student.util.db.core;

import android.text.TextUtils;

import java.util.List;

public class StrUtils {

	/** Replaces each "{i}" in fmt with String.valueOf(args[i]). */
	public static String format(String fmt, Object[] args) {
		String result = fmt;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	public static String join(List<?> list, String sep) {
		return TextUtils.join(sep, list);
	}
}
