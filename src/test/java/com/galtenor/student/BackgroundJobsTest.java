package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.service.LogService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/** Jobs 77–80: crash logs, tasks and the shared helpers, as the running app reaches them. */
public class BackgroundJobsTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsLoggedUploadedAndReported() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LogService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(LogService.class, started).create().startCommand(0, 1);
		waitFor(() -> BackendServer.list("clientLogs").contains("logPath"));
		File[] logs = MApplication.cacheLogDir.listFiles((dir, name) -> name.startsWith("Log-android-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
		String report = BackendServer.list("clientLogs");
		assertTrue(report, report.contains("\"memberId\":\"00000000\"") && report.contains("/Log-android-"));
	}
}
