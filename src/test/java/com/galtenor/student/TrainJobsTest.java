package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.home.CourseRecommendActivity;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.home.CourseActivity2;
import com.galtenor.student.home.CourseLatestListActivity;
import com.galtenor.student.home.CourseTypeListActivity;
import com.galtenor.student.home.CourseTypeMainActivity;
import com.galtenor.student.util.db.service.CourseInfoServiceImpl;
import com.galtenor.student.util.db.service.CourseTypeServiceImpl;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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

	private static MainActivity main() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		plan(main);
		return main;
	}

	private static String courseAt(android.widget.Adapter adapter, int i) {
		return ((CourseInfo) adapter.getItem(i)).courseName;
	}

	/** Scrolls the list to its end and pulls it up as a finger does (the pull-to-refresh stand-in loads more). */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 50, 0));
	}

	@Test
	public void job21_courseHubRecommendsSetsAndLatest() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.tv_course).performClick();
		CourseTypeMainActivity hub = launch(nextStarted(main));
		ListView rec = hub.findViewById(R.id.wslv_course);
		GridView sets = hub.findViewById(R.id.wsgv_topic);
		waitFor(() -> rec.getAdapter().getCount() == 2 && sets.getAdapter().getCount() == 2);
		String first = courseAt(rec.getAdapter(), 0);
		hub.findViewById(R.id.tv_course_refresh).performClick(); // 换一换
		waitFor(() -> !first.equals(courseAt(rec.getAdapter(), 0)));

		sets.performItemClick(null, 0, 0); // 新手入门
		CourseTypeListActivity set = launch(nextStarted(hub));
		ListView setList = ((PullToRefreshListView) set.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> setList.getAdapter().getCount() >= 2);
		assertEquals("七日燃脂", ((CourseInfo) setList.getAdapter().getItem(1)).courseName); // newest first: 核心入门, 七日燃脂

		hub.findViewById(R.id.tv_new_course).performClick();
		CourseLatestListActivity latest = launch(nextStarted(hub));
		PullToRefreshListView pull = latest.findViewById(R.id.listview);
		waitFor(() -> pull.getRefreshableView().getAdapter().getCount() >= 3);
		assertEquals("哑铃塑形", ((CourseInfo) pull.getRefreshableView().getAdapter().getItem(0)).courseName); // the newest
		pullUp(pull);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有更多了", toast());
	}

	@Test
	public void job22_coursesByMachineAreListedAndCached() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.tv_course).performClick();
		CourseTypeMainActivity hub = launch(nextStarted(main));
		hub.findViewById(R.id.tv_all_course).performClick();
		CourseActivity2 all = launch(nextStarted(hub));
		ViewPager pager = all.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter().getCount() == 3); // 全部类型, 徒手, 哑铃
		assertEquals("哑铃", pager.getAdapter().getPageTitle(2));
		assertEquals(2, CourseTypeServiceImpl.create().serviceLoad("10001").size());

		ViewGroup tabs = (ViewGroup) ((ViewGroup) all.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		waitFor(() -> CourseInfoServiceImpl.create().queryCourseList("10001", "702").size() == 1);
		assertEquals("哑铃塑形", CourseInfoServiceImpl.create().queryCourseList("10001", "702").get(0).courseName);
	}

	@Test
	public void job23_bodyDataLeadsToRecommendedCoursesAndNearbyCoaches() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		MainActivity main = loginAs("13800000702", "123456"); // body data without a BMI, no plan yet
		waitFor(() -> "设置个人推荐".equals(text(main, R.id.tv_custom_made)));
		main.findViewById(R.id.tv_custom_made).performClick();
		PeopleInfoActivity body = launch(nextStarted(main));
		body.findViewById(R.id.headRight1).performClick();
		CourseRecommendActivity rec = launch(nextStarted(body));
		assertEquals("31.23", app.getSharedPreferences("location.db", 0).getString("lat", ""));
		ListView courses = rec.findViewById(R.id.lv_rec_course);
		ListView coaches = rec.findViewById(R.id.lv_rec_user);
		waitFor(() -> courses.getAdapter().getCount() == 3 && coaches.getAdapter().getCount() == 1);
		assertEquals("李教练", ((SuperMember) coaches.getAdapter().getItem(0)).member.nick);
		coaches.getAdapter().getView(0, null, coaches).findViewById(R.id.tv_send_msg).performClick(); // 私信
		Intent chat = nextStarted(rec);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10701", chat.getStringExtra("targetId"));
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
