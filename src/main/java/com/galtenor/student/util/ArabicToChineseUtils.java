package com.galtenor.student.util;

/** Writes an integer in Chinese numerals, e.g. 3 → 三, 12 → 十二, 105 → 一百零五. */
public class ArabicToChineseUtils {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };
	private static final String[] SECTIONS = { "", "万", "亿" };

	public static String foematInteger(int num) {
		if (num == 0) {
			return DIGITS[0];
		}
		long n = Math.abs((long) num);
		StringBuilder sb = new StringBuilder();
		boolean needZero = false;
		for (int s = 0; n > 0; s++, n /= 10000) {
			int section = (int) (n % 10000);
			if (section == 0) {
				needZero = sb.length() > 0;
				continue;
			}
			String text = section(section) + SECTIONS[s];
			if (needZero) {
				text += DIGITS[0];
			}
			sb.insert(0, text);
			// A section below 1000 that has a higher section before it needs a leading 零.
			needZero = section < 1000;
		}
		String result = sb.toString();
		// 一十 at the start reads as 十 (10 → 十, 15 → 十五).
		if (result.startsWith("一十")) {
			result = result.substring(1);
		}
		return num < 0 ? "负" + result : result;
	}

	/** 1..9999 without section unit. */
	private static String section(int section) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 3; i >= 0; i--) {
			int d = (section / (int) Math.pow(10, i)) % 10;
			if (d == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[d]).append(UNITS[i]);
			}
		}
		return sb.toString();
	}
}
