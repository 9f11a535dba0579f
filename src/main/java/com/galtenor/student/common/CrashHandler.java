/*
 * Installs itself as the process-wide uncaught-exception handler and remembers the handler it
 * replaces. On a crash it starts LogService with the crash time, the current member id and the
 * stack trace as extras. It then passes the exception to the replaced handler, so normal crash
 * handling still follows.
 */
package com.galtenor.student.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.student.service.LogService;
import com.galtenor.student.util.DateTool;

import java.util.Date;

/**
 * 全局异常处理: hands an uncaught exception to LogService (which writes and uploads the crash
 * log), then to the system's default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler sIns;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (sIns == null) {
			sIns = new CrashHandler();
		}
		return sIns;
	}

	public void init(Context context) {
		mContext = context;
		// Read before setDefaultUncaughtExceptionHandler below, so it holds the previous handler
		// for uncaughtException to forward to.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Intent intent = new Intent(mContext, LogService.class);
			intent.putExtra("exTime", DateTool.format_3(new Date()));
			intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
			intent.putExtra("ex", Log.getStackTraceString(ex));
			mContext.startService(intent);
		} catch (Exception e) {
			// Any failure while building or starting the service intent is only logged, so control
			// still reaches the default handler below.
			Log.e("CrashHandler", "could not start LogService", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
