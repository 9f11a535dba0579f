/*
 * Shows a splash image and, one second later, decides where the user goes next. On a first launch
 * it opens the guide screen. Otherwise it logs in again with the stored account and password, or
 * with a stored third-party id, or opens the login screen when neither is stored. Both login
 * requests share one callback, which opens the main screen on success or the login screen on
 * failure. Without a network, LoginUtils.autoLoginOffline takes over at launch and again inside
 * login.
 */
package com.galtenor.student;

import com.galtenor.student.register.LoginActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.NetworkUtil;
import com.galtenor.student.util.SharedPreferencesTool;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Holds the "jpushType" extra of the latest launch intent, or 0 when the extra is absent;
	 * being static, it outlives this activity instance.
	 */
	public static int jpushType = 0;

	private Handler handler = new Handler();
	
	/**
	 * Shared by login and loginThird, so both login paths end the same way: the user is stored as
	 * logged in and the main screen opens, or a toast is shown and the login screen opens.
	 */
	private TaskHttpCallBack<SuperMember> httpCallBack = new TaskHttpCallBack<SuperMember>() {

		@Override
		public void success(int tag, TaskResult<SuperMember> json) {
			if (json.isSuccess()) {
				UserInfo.getUserInfo().dealUser(json.body.member);
				UserInfo.getUserInfo().setLogin(true);
				Intent intent = new Intent(act, MainActivity.class);
				// Forwards the launch intent's "json_value" bundle to the main screen, so data
				// that came in with this launch is not lost when the splash finishes.
				Bundle bundle = getIntent().getBundleExtra("json_value");
				if(bundle != null)
					intent.putExtra("json_value", bundle);
				startActivity(intent);
				finish();
			} else {
				ToastTool.showLongMsg(act, "登录失败,请重新登录");
				Intent intent = new Intent(act, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		jpushType = getIntent().getIntExtra("jpushType", 0);
		ImageView imageView = (ImageView) findViewById(R.id.iv_splash);
		imageView.setImageResource(R.drawable.splash);
		if (NetworkUtil.checkNetwork(this)) {
			// The "frist" flag in the "guide" preferences defaults to true, so a fresh install
			// with no stored flag always sees the guide first.
			boolean frist = SharedPreferencesTool.getInstance(this,"guide").getBoolean("frist", true);
			if (frist) {
				// 第一次登录
				handler.postDelayed(new Runnable() {
					public void run() {
						startActivity(new Intent(SplashActivity.this,GuideActivity.class));
						SplashActivity.this.finish();
					}
				}, 1000);
			} else {
				// 非第一次登录
				handler.postDelayed(new Runnable() {
					public void run() {
						// An empty string counts as "not stored"; a stored account is tried before
						// a third-party id.
						if (!MApplication.sharedPreferences.getString("account", "").equals("")) {
							login(MApplication.sharedPreferences.getString("account", ""),
									MApplication.sharedPreferences.getString("password", ""),
									MApplication.sharedPreferences.getString("loginType", ""));
						} else if (!MApplication.sharedPreferences.getString("muid", "").equals("")) {
							loginThird(MApplication.sharedPreferences.getString("muid", ""),
									MApplication.sharedPreferences.getString("loginType", ""));
						} else {
							Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
							startActivity(intent);
							SplashActivity.this.finish();
						}
					}
				}, 1000);
			}
		} else {
			LoginUtils.autoLoginOffline(this);
		}
	}

	/**
	 * Checks the network a second time because it runs one second after the check in onCreate;
	 * loginType is accepted here but is not put into the request body.
	 */
	private void login(String account, String password, String loginType) {
		if (NetworkUtil.checkNetwork(this)) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("mobile", account);
				obj.put("password", password);
				HttpUtil.postTaskJson(1,
						"https://www.fitapp.example/fitapp/restful/login/memberLogin",
						obj, new TypeToken<TaskResult<SuperMember>>() {}.getType(), httpCallBack);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			LoginUtils.autoLoginOffline(this);
		}
	}

	/**
	 * Unlike login, this method does not check the network itself; it only runs from the delayed
	 * task, after onCreate's network check has passed.
	 */
	private void loginThird(String account, String loginType) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("account", account);
			obj.put("loginType", "" + loginType);
			HttpUtil.postTaskJson(1,
					"http://www.fitapp.example/fitapp/restful/login/thirdLogin",
					obj, new TypeToken<TaskResult<SuperMember>>() {}.getType(), httpCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending one-second task, so a splash closed early never starts the guide,
		// login or main screen afterwards.
		handler.removeCallbacksAndMessages(null);
		MApplication.mRequestQueue.cancelAll("1");
	}
}
