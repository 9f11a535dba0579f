package com.galtenor.student;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.CrashHandler;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.register.LoginActivity;
import com.galtenor.student.util.db.core.DBMgr;
import com.galtenor.student.util.db.core.MetaUtil;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;
import com.galtenor.student.util.db.service.CourseInfoServiceImpl;
import com.galtenor.student.util.db.service.CourseTypeServiceImpl;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Robolectric tests of the app against the backend stand-in (a fresh state for each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startBackend() {
		BackendServer.start();
		BackendServer.reset();
	}

	/**
	 * Each test is a fresh start of the app, as a new process would be. Statics outlive the
	 * Application in one JVM, so MApplication.onCreate found the previous test's closed database:
	 * forget the singletons and open the database again as onCreate does.
	 */
	@Before
	public void freshProcess() throws Exception {
		for (Class<?> cls : new Class<?>[] { DBMgr.class, UserInfo.class, UserInfoServiceImpl.class,
				CourseCompleteListServiceImpl.class, CourseInfoServiceImpl.class, CourseTypeServiceImpl.class }) {
			Field field = cls.getDeclaredField("sIns");
			field.setAccessible(true);
			field.set(null, null);
		}
		// A new EventBus (screens of earlier tests, never destroyed, stay subscribers of the old one
		// and would answer this test's events); no open chat, no push type, not offline; the follow
		// lists' refresh flags unset.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		SplashActivity.jpushType = 0;
		ChatActivity.isChat = false;
		ChatActivity.mTargetID = null;
		MApplication.isOffline = false;
		CollectionActivity.isRefreshFragment = CollectionActivity.isRefreshDongTai = false;
		Application app = RuntimeEnvironment.getApplication();
		DBMgr.create(app, MetaUtil.getMetaDataString(app, "SU_META_DB_NAME"),
				MetaUtil.getMetaDataInteger(app, "SU_META_DB_VERSION"), null).open();
	}

	/** A new process starts without the crash handler an earlier start set (MApplication.onCreate sets it once a process). */
	@After
	public void forgetCrashHandler() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		Field field = CrashHandler.class.getDeclaredField("sIns");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** A test's requests still in flight must not answer into the next test (a new process has none). */
	@After
	public void cancelRequests() {
		if (MApplication.mRequestQueue != null) {
			MApplication.mRequestQueue.cancelAll(request -> true);
			MApplication.mRequestQueue.stop();
		}
	}

	/** Runs the main looper, letting background requests finish, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in through the login screen as a user does and starts the screen it opens (MainActivity for a member with body data). */
	protected static <T extends Activity> T loginAs(String mobile, String password) throws ClassNotFoundException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return launch(nextStarted(login));
	}

	/** Saves an account in the userInfo preferences as a past login does. */
	protected static void saveAccount(String mobile, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit()
				.putBoolean("frist", false).commit();
		MApplication.sharedPreferences.putString("account", mobile);
		MApplication.sharedPreferences.putString("password", password);
		MApplication.sharedPreferences.commit();
	}

	/** A request to the backend stand-in from outside the app (another device or member). */
	protected static void post(String tail, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.fitapp.example/app/" + tail).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(json.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(c.getResponseCode() == 200);
		c.getInputStream().readAllBytes();
	}
}
