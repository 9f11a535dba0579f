package com.galtenor.student.util;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels, rounded to nearest. */
	public static int dip2px(Context context, float dpValue) {
		return (int) DateTool.dp2px(context.getResources(), dpValue);
	}
}
