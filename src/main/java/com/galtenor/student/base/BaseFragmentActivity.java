/*
 * Same activity-list registration and one-shot offline check as the plain base activity, but for
 * support-library fragment activities, with no title-bar or analytics calls.
 */
package com.galtenor.student.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galtenor.student.util.su.LoginUtils;

import java.lang.ref.SoftReference;

public class BaseFragmentActivity extends FragmentActivity{

	protected Activity act;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		MApplication.actList.add(new SoftReference<Activity>(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared before handling, so only the first activity started after it was
		// raised runs the offline handling.
		if(MApplication.isOffline){
			MApplication.isOffline = false;
			LoginUtils.getInstance().offline(act);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = MApplication.actList.size() - 1; i >= 0; i--)
			if (MApplication.actList.get(i).get() == this) MApplication.actList.remove(i);
	}
}
