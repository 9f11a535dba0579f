package com.galtenor.student.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 手机屏幕信息: the screen size in pixels.
 */
public class ScreenInfo {

	private final DisplayMetrics metrics;

	public ScreenInfo(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
