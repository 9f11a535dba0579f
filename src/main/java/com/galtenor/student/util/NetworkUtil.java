package com.galtenor.student.util;

import android.content.Context;

import com.galtenor.student.util.su.LoginUtils;

/**
 * 网络工具类
 */
public class NetworkUtil {

	/** Whether a network connection is up (LoginUtils.isNetAvailable does the check). */
	public static boolean checkNetwork(Context context) {
		return LoginUtils.isNetAvailable(context);
	}
}
