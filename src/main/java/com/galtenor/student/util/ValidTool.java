package com.galtenor.student.util;

import java.util.regex.Pattern;

public class ValidTool {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** An 11-digit mainland China mobile number starting with 1. */
	public static boolean validMoble(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** True when str has at least min characters. */
	public static boolean checkLenMinMax(String str, int min) {
		return str != null && str.length() >= min;
	}
}
