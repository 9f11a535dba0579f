/*
 * Tests the start-up routing and the login screen against BackendServer. Splash can lead to the
 * guide, login, main or body-data screen, depending on first-run state, saved credentials and the
 * server's answers. Each test builds real activities and follows the next started intent. It
 * checks the preferences, the local UserInfo table, UserInfo's login state and how the backend
 * received the request. login() builds a visible LoginActivity and submits once, type() resubmits
 * on the same screen, and popupText() reads the message of the latest popup.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.register.LoginActivity;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The start, the intro guide and the login. */
public class StartLoginTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenLogin() throws Exception {
		// No first-run flag has been stored yet, so splash chooses GuideActivity.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = launch(next);
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
		// Showing the guide writes false under "frist". Reading with a default of true proves the
		// write happened, not just a missing key.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).getBoolean("frist", true));
		guide.findViewById(R.id.btn_guide_sign).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginStoresMemberAndOpensMain() throws Exception {
		// Login is expected to route to MainActivity, save memberId and account in the app's
		// preferences, and store the member through UserInfoServiceImpl.
		LoginActivity login = login("13800000001", "123456");
		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10001", MApplication.sharedPreferences.getString("memberId", ""));
		assertEquals("13800000001", MApplication.sharedPreferences.getString("account", ""));
		assertEquals("10001", UserInfoServiceImpl.create().load("10001").getMemberId());
		assertFalse(BackendServer.sentInClear("restful/login/memberLogin2Simplify"));

		MainActivity main = launch(next);
		// Main opens on the train tab; clicking tab_me must move the selection there.
		assertTrue(main.findViewById(R.id.tab_train).isSelected());
		main.findViewById(R.id.tab_me).performClick();
		assertTrue(main.findViewById(R.id.tab_me).isSelected());
	}

	@Test
	public void memberWithoutBodyDataFillsItInFirst() throws Exception {
		// This account's login answer routes to PeopleInfoActivity instead of main, and passes 4
		// as the "edit" extra.
		Intent next = nextStarted(login("13800000002", "123456"));
		assertEquals(PeopleInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("edit", 0));
	}

	@Test
	public void badInputAndWrongPasswordAreRefused() {
		// An empty mobile number and then a five-character password are refused locally with a
		// popup, not a toast. Both tries stay on the same activity.
		LoginActivity login = login("", "123456");
		assertEquals("请输入正确的手机号码", popupText());
		type(login, "13800000001", "12345");
		assertEquals("密码不能少于6位", popupText());

		// A six-character password passes the local checks, so the refusal comes back from the
		// server later as a custom-view toast, hence the wait.
		type(login, "13800000001", "654321");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content);
		assertEquals("手机号或密码错误", content.getText().toString());
		// A refused login must neither open another screen nor mark UserInfo as logged in.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(UserInfo.getUserInfo().isLogin());
	}

	@Test
	public void savedAccountLogsInFromSplash() {
		// With stored credentials, splash logs in by itself and goes straight to main with member
		// 10001.
		saveAccount("13800000001", "123456");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(UserInfo.getUserInfo().isLogin());
		assertEquals("10001", UserInfo.getUserInfo().getMemberId());
		assertFalse(BackendServer.sentInClear("restful/login/memberLogin"));
	}

	@Test
	public void savedThirdPartyAccountLogsInFromSplash() {
		// Empty account and password, but a muid with loginType "1", send splash down the
		// third-party path, which resolves to member 10004.
		saveAccount("", "");
		MApplication.sharedPreferences.putString("muid", "qq-openid-10004");
		MApplication.sharedPreferences.putString("loginType", "1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals("10004", UserInfo.getUserInfo().getMemberId());
	}

	@Test
	public void wrongSavedPasswordOpensLogin() {
		// A saved password the server refuses sends splash to LoginActivity and leaves a toast in
		// the app's custom layout.
		saveAccount("13800000001", "000000");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("登录失败,请重新登录",
				((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString());
	}

	/**
	 * Builds a resumed, visible LoginActivity and submits the credentials once. Later attempts on
	 * the same screen use type().
	 */
	private static LoginActivity login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		type(login, mobile, password);
		return login;
	}

	private static void type(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		// Runs what the click posted to the main looper, such as popups. Server answers may still
		// be pending, so callers wait for those.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String popupText() {
		// Popups are recorded on the application's shadow; assertNotNull fails if validation
		// showed none.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return ((TextView) popup.getContentView().findViewById(R.id.toast_content)).getText().toString();
	}
}
