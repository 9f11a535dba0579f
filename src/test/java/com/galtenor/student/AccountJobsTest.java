/*
 * Drives the account screens end to end against BackendServer. Each test builds activities, types
 * into their fields, clicks, and follows the intents they start. It then checks the screen
 * (popups, toasts, dialogs) together with the backend's JSON lists and the stored login. The
 * helpers chain these steps: setting() logs in and opens the settings screen, and settingRow goes
 * one click further. waitFor and nextStarted pump the main looper until asynchronous answers
 * arrive. Foreground state comes from the task list that inFront sets on the activity manager.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.me.AboutActivity;
import com.galtenor.student.me.CutImagePreviewActivity;
import com.galtenor.student.me.FeedbackActivity;
import com.galtenor.student.me.ModifyPasswordActivity;
import com.galtenor.student.me.SettingActivity;
import com.galtenor.student.register.ForgetPwd1Activity;
import com.galtenor.student.register.ForgetPwdActivity;
import com.galtenor.student.register.LoginActivity;
import com.galtenor.student.register.RegisterActivity;
import com.galtenor.student.register.RegisterPersonalActivity;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;
import com.galtenor.student.view.DialogOffline;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;

/** Register, reset and change the password, offline start, forced offline, settings. */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void registerWithSmsCodeAndProfileThenLogsIn() throws Exception {
		// show builds the screen visible, so the popups it raises have a window.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = show(nextStarted(login));
		type(register, R.id.et_mobile, "13900000005");
		register.findViewById(R.id.tv_send_validate_code).performClick();
		// The code is read back from the backend's codes list, because no SMS leaves the test.
		String code = sentCode("13900000005");
		type(register, R.id.et_validate_code, code);
		type(register, R.id.et_pwd, "abc123");
		register.findViewById(R.id.tv_register).performClick();
		Intent next = nextStarted(register);
		assertFalse(BackendServer.sentInClear("restful/login/register2Simplify"));
		// The member id handed to the profile screen is the key later used to find the new record
		// in the backend.
		String memberId = next.getStringExtra("EXTRA_PARAMS_MEMBERID");
		RegisterPersonalActivity personal = show(next);

		// the avatar: from the album, through the cropper, uploaded
		personal.findViewById(R.id.civ_head).performClick();
		// Choosing xiangce in the popup that the head click opened must start a pick intent.
		popup().getContentView().findViewById(R.id.xiangce).performClick();
		Intent pick = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is delivered by hand with the PNG from photo(). The profile screen then
		// starts the cropper intent read on the next line.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		Intent crop = shadowOf(personal).getNextStartedActivity();
		CutImagePreviewActivity cutter = show(crop);
		// headRight on the cropper makes it finish. Only after that is RESULT_OK handed back to
		// the profile screen, which then uploads the head.
		cutter.findViewById(R.id.headRight).performClick();
		waitFor(cutter::isFinishing);
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);
		// Once the private URL field is set, the newest record in the files list is the one just
		// uploaded. Its url is compared later with the member's head.
		waitFor(() -> headUploadUrl(personal) != null);
		String url = lastFile().get("url").getAsString();

		type(personal, R.id.et_nick, "新学员");
		personal.findViewById(R.id.et_sex).performClick();
		// tv_nan in the sex dialog is expected to store sex 1, which is checked against the
		// backend record below.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_nan).performClick();
		personal.findViewById(R.id.headRight).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(personal).getComponent().getClassName());

		// The profile must be saved remotely (nick, sex, head) and locally: a local user row, the
		// mobile stored as account, and a logged-in user.
		JsonObject member = member(memberId);
		assertEquals("新学员", member.get("nick").getAsString());
		assertEquals(1, member.get("sex").getAsInt());
		assertEquals(url, member.get("head").getAsString());
		assertEquals(memberId, UserInfoServiceImpl.create().load(memberId).getMemberId());
		assertEquals("13900000005", MApplication.sharedPreferences.getString("account", ""));
		assertTrue(UserInfo.getUserInfo().isLogin());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		// Built directly, without going through the login screen.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
		type(register, R.id.et_mobile, "13900000005");
		register.findViewById(R.id.tv_send_validate_code).performClick();
		String code = sentCode("13900000005");
		// Types six digits that differ from the sent code: 000000, or 111111 when the sent code
		// was 000000.
		type(register, R.id.et_validate_code, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.et_pwd, "abc123");
		register.findViewById(R.id.tv_register).performClick();
		// The refusal shows as a popup rather than a toast. No screen starts, and the backend
		// keeps no member with that mobile.
		waitFor(() -> "验证码错误".equals(popupText()));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(BackendServer.list("members").contains("13900000005"));
	}

	@Test
	public void forgottenPasswordIsResetThenTheNewOneLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		// The first step checks the SMS code. The second step sets the new password and finishes.
		ForgetPwd1Activity step1 = show(nextStarted(login));
		type(step1, R.id.et_mobile, "13800000001");
		step1.findViewById(R.id.tv_send_validate_code).performClick();
		type(step1, R.id.et_validate_code, sentCode("13800000001"));
		step1.findViewById(R.id.headRight).performClick();
		ForgetPwdActivity step2 = show(nextStarted(step1));
		type(step2, R.id.et_pwd, "newpass1");
		type(step2, R.id.et_pwd_ensure, "newpass1");
		step2.findViewById(R.id.headRight).performClick();
		waitFor(step2::isFinishing);

		// The old password 123456 must now be refused, and the new one must lead to MainActivity.
		assertLoginRefused("13800000001", "123456");
		assertTrue(loginAs("13800000001", "newpass1") instanceof MainActivity);
	}

	@Test
	public void mismatchedNewPasswordIsRefused() throws Exception {
		// Opened directly with the mobile extra that the reset screen reads.
		ForgetPwdActivity reset = show(new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class)
				.putExtra("EXTRA_PARAMS_MOBILE", "13800000001"));
		type(reset, R.id.et_pwd, "newpass1");
		type(reset, R.id.et_pwd_ensure, "newpass2");
		reset.findViewById(R.id.headRight).performClick();
		// The mismatch shows as a popup here, but as a toast on the change-password screen below.
		assertEquals("两次输入的密码不一致，请重新输入", popupText());

		ModifyPasswordActivity modify = show(settingRow(R.id.tv_modify_password));
		type(modify, R.id.old_pwd, "123456");
		type(modify, R.id.new_pwd, "newpass1");
		type(modify, R.id.new_pwd2, "newpass2");
		modify.findViewById(R.id.headRight).performClick();
		assertEquals("两次输入的密码不一致", toastText());
		// Neither screen changed the stored password: the members JSON still holds 123456.
		assertTrue(BackendServer.list("members").contains("\"password\":\"123456\""));
	}

	@Test
	public void passwordChangeLeadsToLoginAndOnlyTheNewOneWorks() throws Exception {
		ModifyPasswordActivity modify = show(settingRow(R.id.tv_modify_password));
		type(modify, R.id.old_pwd, "123456");
		type(modify, R.id.new_pwd, "abcdef12");
		type(modify, R.id.new_pwd2, "abcdef12");
		modify.findViewById(R.id.headRight).performClick();
		// A successful change logs the user out and returns to login.
		assertEquals(LoginActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
		assertFalse(UserInfo.getUserInfo().isLogin());

		assertLoginRefused("13800000001", "123456");
		assertTrue(loginAs("13800000001", "abcdef12") instanceof MainActivity);
	}

	@Test
	public void feedbackIsStoredAndAboutShowsTheVersion() throws Exception {
		FeedbackActivity feedback = show(settingRow(R.id.tv_feedback));
		// Submitting empty content only shows a toast.
		feedback.findViewById(R.id.headRight1).performClick();
		assertEquals("提交内容不能为空", toastText());
		((EditText) feedback.findViewById(R.id.content)).setText("希望增加夜间课程");
		feedback.findViewById(R.id.headRight1).performClick();
		waitFor(feedback::isFinishing);
		// The feedback record must carry the logged-in member's id 10001 before the content, in
		// the backend's JSON field order.
		assertTrue(BackendServer.list("feedbacks").contains("\"memberId\":\"10001\",\"content\":\"希望增加夜间课程\""));

		AboutActivity about = show(settingRow(R.id.tv_about));
		// The expected text is built from the package manager's versionName, so the test does not
		// fix a version.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertNotNull(version);
		assertEquals("版本号：" + version, ((TextView) about.findViewById(R.id.text_version)).getText().toString());
	}

	@Test
	public void logoutLeadsToLoginAndForgetsThePassword() throws Exception {
		SettingActivity setting = setting();
		setting.findViewById(R.id.tv_logout).performClick();
		// Logout must start login, finish settings, log the user out, and clear the stored
		// password to the empty string.
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertFalse(UserInfo.getUserInfo().isLogin());
		assertEquals("", MApplication.sharedPreferences.getString("password", ""));
	}

	@Test
	public void offlineStartUsesTheStoredMember() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after no network is simulated.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network and no stored login yet, the splash screen goes to login.
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(first).getComponent().getClassName());

		shadowOf(cm).setActiveNetworkInfo(online);
		// An online login stores the member. freshProcess then drops the singletons and reopens
		// the database as a new start would, so the offline splash below has only stored data to
		// go on.
		loginAs("13800000001", "123456");
		freshProcess();
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Offline, the splash screen must go straight to main, with member 10001 logged in from
		// local storage.
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(UserInfo.getUserInfo().isLogin());
		assertEquals("10001", UserInfo.getUserInfo().getMemberId());
	}

	@Test
	public void kickedOfflineInFrontShowsTheDialogAndReLogsIn() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		main.findViewById(R.id.tab_me).performClick();
		// Idling lets the Me tab's content appear before rlayout_setting is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rlayout_setting).performClick(); // 设置, then back
		// The settings screen is created and then destroyed, so MainActivity is the live screen
		// when the kick arrives.
		Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
		// A task list with MainActivity on top makes the app count as in front, so the notice must
		// appear at once.
		inFront(true);
		RongIMClient.connectOther("10001");
		waitFor(() -> offlineDialog() != null);
		Dialog dialog = offlineDialog();
		assertEquals("下线通知", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The dialog's context wraps main, which shows that it was built on the screen in front.
		assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext()); // on the screen in front
		// Confirming the dialog must log the user out and start login.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserInfo.getUserInfo().isLogin());
	}

	@Test
	public void kickedOfflineInBackgroundShowsTheDialogOnTheNextScreen() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		// With an empty task list, the app is expected only to set MApplication.isOffline and show
		// no dialog.
		inFront(false);
		RongIMClient.connectOther("10001");
		waitFor(() -> MApplication.isOffline);
		assertNull(offlineDialog());

		inFront(true);
		main.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rlayout_setting).performClick();
		// The next screen started after coming to the front is expected to show the notice,
		// because isOffline is still set.
		show(shadowOf(main).getNextStartedActivity());
		assertEquals("下线通知", ((TextView) offlineDialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	// ---- helpers

	/** Starts the activity the intent names, shown on screen (popups need a window). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T show(Intent intent) throws ClassNotFoundException {
		// Resolves the activity class from the intent's component name so that any started intent
		// can be built. The unchecked cast relies on the type the caller expects.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** Logs in, opens Me → 设置. */
	private static SettingActivity setting() throws Exception {
		// Uses member 13800000001 with password 123456. The looper is idled after the Me tab so
		// that rlayout_setting exists before it is clicked.
		MainActivity main = loginAs("13800000001", "123456");
		main.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rlayout_setting).performClick();
		return show(shadowOf(main).getNextStartedActivity());
	}

	/** Logs in, opens Me → 设置 and clicks the row; returns the intent it starts. */
	private static Intent settingRow(int row) throws Exception {
		SettingActivity setting = setting();
		setting.findViewById(row).performClick();
		// Returns the intent without starting it, so the caller chooses how to build the screen.
		return shadowOf(setting).getNextStartedActivity();
	}

	private static void assertLoginRefused(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_pwd, password);
		// Toasts are reset first, so the wait below only sees this attempt's toast.
		ShadowToast.reset();
		login.findViewById(R.id.tv_login).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("手机号或密码错误", toastText());
		// A refused login must start no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Whether the app's task is the one in front, as the activity manager reports it. */
	private static void inFront(boolean front) {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// A single task whose top activity is MainActivity makes the app appear in front. An empty
		// list makes it appear in the background.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf(am).setTasks(front ? Collections.singletonList(task) : Collections.emptyList());
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The code the backend stand-in "sent" to the mobile, once it has. */
	private static String sentCode(String mobile) {
		// Waits until the codes text mentions the mobile. If several records name that mobile, the
		// loop keeps the last one's code.
		waitFor(() -> BackendServer.list("codes").contains(mobile));
		String code = null;
		for (JsonElement e : JsonParser.parseString(BackendServer.list("codes")).getAsJsonArray()) {
			if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
				code = e.getAsJsonObject().get("code").getAsString();
			}
		}
		return code;
	}

	private static JsonObject member(String memberId) {
		// An unknown id fails the test instead of returning null.
		for (JsonElement e : JsonParser.parseString(BackendServer.list("members")).getAsJsonArray()) {
			if (memberId.equals(e.getAsJsonObject().get("memberId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no member " + memberId);
	}

	/** The URL of the uploaded head, once the upload's answer has reached the screen. */
	private static String headUploadUrl(RegisterPersonalActivity personal) {
		try {
			// Reads the private headUploadURL field by reflection. It is null until the upload's
			// answer has set it.
			Field field = RegisterPersonalActivity.class.getDeclaredField("headUploadURL");
			field.setAccessible(true);
			return (String) field.get(personal);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static JsonObject lastFile() {
		JsonArray files = JsonParser.parseString(BackendServer.list("files")).getAsJsonArray();
		// The last entry is the newest. An empty files list makes get(-1) throw.
		return files.get(files.size() - 1).getAsJsonObject();
	}

	/** A small photo in the album. */
	private static File photo() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		// A 300 by 300 bitmap filled with one colour, written losslessly as PNG to album.png in
		// the cache directory, so the cropper has a real image to load.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The forced-offline dialog on screen, or null. */
	private static Dialog offlineDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a DialogOffline that is still showing counts. Any other latest dialog, or a
		// dismissed one, gives null.
		return dialog instanceof DialogOffline && dialog.isShowing() ? dialog : null;
	}

	private static PopupWindow popup() {
		// The latest popup window the application has shown, or null if there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String popupText() {
		PopupWindow popup = popup();
		// Null when no popup exists, which lets waitFor poll it. Otherwise returns the text of its
		// toast_content view.
		return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static String toastText() {
		// Expects a toast with a custom view holding toast_content. It throws if no toast has been
		// shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}
}
