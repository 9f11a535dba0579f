package com.galtenor.student.chat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a message time (epoch milliseconds) relative to now.
 */
public class TimeFormat {

	private final long time;

	public TimeFormat(Context context, long time) {
		this.time = time;
	}

	/** "刚刚", "x分钟前", "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
	public String getDetailTime() {
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		int days = daysAgo();
		if (days == 0) {
			return format("HH:mm");
		}
		if (days == 1) {
			return "昨天 " + format("HH:mm");
		}
		return format(sameYear() ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
	}

	/** Short form for the conversation list: "HH:mm" today, "昨天", "MM-dd" this year, else "yyyy-MM-dd". */
	public String getMSGTime() {
		int days = daysAgo();
		if (days <= 0) {
			return format("HH:mm");
		}
		if (days == 1) {
			return "昨天";
		}
		return format(sameYear() ? "MM-dd" : "yyyy-MM-dd");
	}

	/** Calendar days between the time and today (0 = today, negative = a later day). */
	private int daysAgo() {
		Calendar then = startOfDay(time);
		Calendar today = startOfDay(System.currentTimeMillis());
		return Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (24 * 60 * 60 * 1000f));
	}

	private boolean sameYear() {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}

	private static Calendar startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
	}
}
