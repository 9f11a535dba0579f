/*
 * One-time guide popup. Its only button stores in shared preferences that the guide has been seen,
 * then closes it, and callers can check the static flag before showing it again. Both constructors
 * turn off focus and outside touches on the window.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;

public class PopwinGuideJoin extends PopwinAbstrat implements View.OnClickListener{

	private PopOnClickListener listener;
	
	public PopwinGuideJoin(Context c) {
		super(c);
		
		mPop.setFocusable(false);
		mPop.setOutsideTouchable(false);
	}

	public PopwinGuideJoin(Context c, int width, int height) {
		super(c, width, height);

		mPop.setFocusable(false);
		mPop.setOutsideTouchable(false);
	}

	public void setOnClickListener(PopOnClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView() {
		View v = mInflater.inflate(R.layout.pop_guide_join, null);
		
		v.findViewById(R.id.iv_btn_quit).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_quit:
			// Stores false before closing, so every later isJoinIsFrist check returns false.
			setJoinIsFrist(false);
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * A missing key reads as true, so the guide counts as unseen until the quit button has stored
	 * false.
	 */
	private final static String PRE_KEY_JOIN_ISFRIST = "PRE_KEY_JOIN_ISFRIST";
	
	public static boolean isJoinIsFrist() {
		return MApplication.sharedPreferences.getBoolean(PRE_KEY_JOIN_ISFRIST, true);
	}
	
	public void setJoinIsFrist(boolean isFrist) {
		MApplication.sharedPreferences.putBoolean(PRE_KEY_JOIN_ISFRIST, isFrist);
		MApplication.sharedPreferences.commit();
	}
}
