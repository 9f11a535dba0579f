package com.galtenor.student;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.student.base.MApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** Saves an account in the userInfo preferences as a past login does. */
	protected static void saveAccount(String mobile, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit()
				.putBoolean("frist", false).commit();
		MApplication.sharedPreferences.putString("account", mobile);
		MApplication.sharedPreferences.putString("password", password);
		MApplication.sharedPreferences.commit();
	}
}
