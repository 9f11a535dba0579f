package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Jobs 19–30: the Train tab, the course hub, course details, training with the video, downloads. */
public class TrainJobsTest extends AppTestBase {

	private static ListView plan(MainActivity main) {
		ListView lv = main.findViewById(R.id.lv_course);
		waitFor(() -> lv.getAdapter().getCount() > 0 && "我的课程".equals(text(main, R.id.tv_course)));
		return lv;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	@Test
	public void job19_trainTabShowsMyPlanGroupsAndBanner() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		ListView lv = plan(main);
		assertEquals("七日燃脂", ((CourseInfo) lv.getAdapter().getItem(0)).courseName);
		assertEquals("701", CourseCompleteListServiceImpl.create().queryList("10001").get(0).courseId);
		waitFor(() -> "我加入的小组".equals(text(main, R.id.tv_group)));
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_group)).getAdapter().getCount());
		waitFor(() -> "1人参加".equals(text(main, R.id.tv_customized_count)));
	}

	@Test
	public void job20_longPressRemovesCourseFromPlan() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		ListView lv = plan(main);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0 || !"我的课程".equals(text(main, R.id.tv_course)));
		assertEquals("[]", BackendServer.list("courseCompletes"));
		waitFor(() -> CourseCompleteListServiceImpl.create().queryList("10001").isEmpty());
	}

	@Test
	public void job20_failedDeleteShowsMessage() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		ListView lv = plan(main);
		post("restful/train/deleteCourseComplete", "{\"courseCompleteId\":\"701\"}"); // removed on another device
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("删除失败！", toast());
		assertEquals(1, lv.getAdapter().getCount());
	}

	/** A request to the backend stand-in from outside the app (another device of the member). */
	private static void post(String tail, String json) throws Exception {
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
