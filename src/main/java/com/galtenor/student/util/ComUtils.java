package com.galtenor.student.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

public class ComUtils {

	/** Screen size in pixels: {width, height}. */
	public static int[] getScree(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	/** Pixels to sp, for TextView.setTextSize. */
	public static float px2sp(Context context, float pxValue) {
		return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** Focuses view and opens the soft keyboard for it. */
	public static void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Opens the keyboard for editText, then, once the window has shrunk for it (or at once if the
	 * keyboard was already up or does not show), posts after to listView (so it can scroll the
	 * touched row above the keyboard).
	 */
	public static void showSoftInput(final View decorView, final ListView listView,
			EditText editText, final Runnable after) {
		final int fullHeight = visibleHeight(decorView);
		final ViewTreeObserver.OnGlobalLayoutListener[] layoutListener =
				new ViewTreeObserver.OnGlobalLayoutListener[1];
		final Runnable finish = new Runnable() {
			private boolean done;

			@Override
			public void run() {
				if (done) {
					return;
				}
				done = true;
				decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener[0]);
				if (after != null) {
					listView.post(after);
				}
			}
		};
		layoutListener[0] = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (visibleHeight(decorView) < fullHeight) {
					finish.run();
				}
			}
		};
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener[0]);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean requested = imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT,
				new ResultReceiver(new Handler(Looper.getMainLooper())) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						if (resultCode != InputMethodManager.RESULT_SHOWN) {
							finish.run();
						}
					}
				});
		if (!requested) {
			finish.run();
		}
	}

	private static int visibleHeight(View decorView) {
		Rect r = new Rect();
		decorView.getWindowVisibleDisplayFrame(r);
		return r.height();
	}
}
