/*
 * Base for the app's plain activities. On creation it hides the title bar and adds the activity to
 * the application-wide activity list, and on destruction it removes it again. Resume and pause are
 * reported to the analytics agent. On start, if the shared offline flag is set, it clears the flag
 * and runs the offline handling once.
 */
package com.galtenor.student.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.galtenor.student.util.su.LoginUtils;

import java.lang.ref.SoftReference;

public class BaseActivity extends Activity{

	protected Activity act;
	protected boolean isMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		act = this;
		MApplication.actList.add(new SoftReference<Activity>(this));
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (MApplication.isOffline) {
			MApplication.isOffline = false;
			LoginUtils.getInstance().offline(act);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks the list backwards so that removing an entry does not shift the indexes still to
		// be visited.
		for (int i = MApplication.actList.size() - 1; i >= 0; i--)
			if (MApplication.actList.get(i).get() == this) MApplication.actList.remove(i);
	}
}
