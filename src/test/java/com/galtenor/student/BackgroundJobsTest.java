/*
 * Drives the running app through Robolectric to check its background work. The default
 * uncaught-exception handler starts LogService, which writes a Log-android- file and reports it to
 * clientLogs. Download saves a video under MApplication.cacheVideoDir, reads it back from there,
 * and reports a server miss as an error without leaving a file. A chat message completes task 8,
 * which then shows in TaskActivity's daily-task popup. Each test acts on the app, then polls with
 * waitFor until BackendServer's recorded lists or the UI reach the expected state, and only then
 * asserts.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.home.CourseTypeMainActivity;
import com.galtenor.student.me.TaskActivity;
import com.galtenor.student.service.LogService;
import com.galtenor.student.util.Download;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;

/** Crash logs, tasks and the shared helpers, as the running app reaches them. */
public class BackgroundJobsTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsLoggedUploadedAndReported() throws Exception {
		// Invoking the installed default handler directly runs the crash path on the test thread;
		// the handler is expected to start LogService rather than upload anything itself.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LogService.class.getName(), started.getComponent().getClassName());

		// Robolectric records the started service intent but does not run the service, so the test
		// builds LogService from that same intent and delivers one start command.
		Robolectric.buildService(LogService.class, started).create().startCommand(0, 1);
		// The upload finishes asynchronously; waiting for logPath to appear in clientLogs ensures
		// the file was written and reported before the directory is read.
		waitFor(() -> BackendServer.list("clientLogs").contains("logPath"));
		// The prefix filter keeps any other files in the log cache directory from counting toward
		// the single expected log.
		File[] logs = MApplication.cacheLogDir.listFiles((dir, name) -> name.startsWith("Log-android-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
		String report = BackendServer.list("clientLogs");
		// This test logs no one in, so the report must carry memberId 00000000 along with a path
		// to the Log-android- file.
		assertTrue(report, report.contains("\"memberId\":\"00000000\"") && report.contains("/Log-android-"));
	}

	@Test
	public void downloadFetchesAVideoOnceThenReadsItFromTheCache() throws Exception {
		String url = "http://www.fitapp.example/app/media/squat.mp4?v=1";
		// The first call has no cached copy, so it fetches from the server and must save into
		// cacheVideoDir.
		File first = new File(download(url));
		assertEquals(MApplication.cacheVideoDir, first.getParentFile());
		// Overwriting the saved file with a marker shows whether the second call reads the cache:
		// a fresh download would replace "cached" with the server's bytes.
		Files.write(first.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
		File second = new File(download(url));
		assertEquals(first, second);
		assertEquals("cached", new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8));
	}

	/** The path Download answers for the URL. */
	private static String download(String url) {
		// A one-element array lets the anonymous callback hand the path back, because inner
		// classes may only capture effectively final locals.
		String[] path = new String[1];
		new Download().download(url, false, new Download.AbstractDownload() {
			@Override
			public void onSuccess(String filePath) {
				path[0] = filePath;
			}
		});
		// Only onSuccess is overridden, so a failed download never sets path[0].
		waitFor(() -> path[0] != null);
		return path[0];
	}

	@Test
	public void aTaskDoneInChatShowsInTheTaskListWhoseTasksOpenTheirScreens() throws Exception {
		// The chat can only send once the seeded student is logged in and the IM client reports
		// CONNECTED.
		MainActivity main = loginAs("13800000001", "123456");
		waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("targetId", "10003")).setup().get();
		((EditText) chat.findViewById(R.id.dtietext)).setText("教练好");
		chat.findViewById(R.id.send).performClick(); // the first message completes task 8
		// Task 8 must be recorded for member 10001 in taskLogs before the Me tab is opened, so the
		// task list loads it already done.
		waitFor(() -> BackendServer.list("taskLogs").contains("\"umid\":\"10001\",\"toid\":\"8\""));

		main.findViewById(R.id.tab_me).performClick();
		// The Me tab's views are inflated after the click, so rlayout_mission is polled for rather
		// than read at once.
		waitFor(() -> main.findViewById(R.id.rlayout_mission) != null);
		main.findViewById(R.id.rlayout_mission).performClick();
		TaskActivity tasks = launch(shadowOf(main).getNextStartedActivity());
		ListView list = tasks.findViewById(R.id.lv_task);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick(); // 每日任务
		// The daily-task popup opens asynchronously after the row click.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ViewGroup subs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.llayout_subs);
		// Drawables have no useful equality, so the finished chat task is identified by the
		// resource id its icon was created from.
		assertEquals(R.drawable.img_subtask_complete, icon(subTask(subs, "和好友聊一聊")));
		// An unfinished task row opens the screen that completes it; 完成一次训练 must lead to
		// CourseTypeMainActivity.
		subTask(subs, "完成一次训练").performClick();
		assertEquals(CourseTypeMainActivity.class.getName(),
				shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
	}

	/** The popup's row of that task. */
	private static View subTask(ViewGroup subs, String name) {
		// Rows are matched by exact title text, so their order in the popup does not matter.
		for (int i = 0; i < subs.getChildCount(); i++) {
			View row = subs.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.text_subtask_title)).getText().toString())) {
				return row;
			}
		}
		// Naming the task makes an absent row readable in the test report instead of surfacing as
		// a NullPointerException.
		throw new AssertionError("no task " + name);
	}

	/**
	 * Reads, through Robolectric's drawable shadow, the resource id the row's status image was
	 * created from, so tests can compare icons by id.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_text_subtask_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aVideoTheServerLacksIsAnErrorNotACachedFile() {
		String[] answer = new String[1];
		// Both callbacks are overridden, so the outcome collapses to one string: "saved <path>" or
		// "error".
		new Download().download("http://www.fitapp.example/app/media/missing.mp4", false, new Download.AbstractDownload() {
			@Override
			public void onSuccess(String filePath) {
				answer[0] = "saved " + filePath;
			}

			@Override
			public void onError(String errorMsg) {
				answer[0] = "error";
			}
		});
		waitFor(() -> answer[0] != null);
		assertEquals("error", answer[0]);
		// The failed download must leave no missing.mp4 in the video cache, or a later call would
		// read it as a cached video.
		assertFalse(new File(MApplication.cacheVideoDir, "missing.mp4").exists());
	}
}
