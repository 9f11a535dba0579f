/*
 * Drives the app on Robolectric from its launcher activity through each activity it starts, and
 * records every screen it reaches. start() starts the backend, builds SplashActivity from a
 * launcher intent, and then loops. In each pass it advances the paused main looper until an
 * activity start is recorded, shows the current screen, and builds the started activity. show()
 * gathers visible texts through collect() and draws the decor view into a PNG. The walk ends after
 * ten screens, or when a screen starts nothing within its wait.
 */
package com.galtenor.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start: the host's part only. Starts the backend stand-in, then the app from its manifest
 * (MApplication and the launcher SplashActivity), follows each activity the app starts, prints
 * the screen shown with its visible texts and writes a screenshot to target/screens/.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before any activity, because setup(), visible() and the looper idling below
		// already run the splash screen's work.
		BackendServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().visible().get();
		// Ten steps at most, so activities that keep starting one another still end the test.
		for (int step = 0; step < 10; step++) {
			Intent next = null;
			// Each round moves the looper clock forward 100 ms and gives other threads 10 ms of
			// real time. After 100 empty rounds (10 s simulated, about 1 s real) the current
			// screen counts as final.
			for (int wait = 0; wait < 100 && next == null; wait++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
				next = shadowOf(activity).getNextStartedActivity();
			}
			// Captured after the wait, so the output shows the state the screen reached by the
			// time it started the next activity, or when the wait ran out.
			show(activity);
			if (next == null) {
				break;
			}
			// asSubclass throws ClassCastException if the started component is not an Activity.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, next).setup().visible().get();
		}
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// createBitmap rejects a zero width or height, which a root that was never laid out
		// reports, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named by simple class name, so a screen that is shown twice overwrites its earlier PNG.
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREENSHOT " + file.getPath());
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with its whole subtree, even if its children
		// are themselves VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextView subclasses, so their labels and input are listed too;
		// empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
