/*
 * Tests the Train tab and the course flows end to end against BackendServer. These cover the plan
 * list and groups, the course hub and lists by machine type, and recommendations from body data.
 * They also cover course details with likes, favourites and comments, video preview and guided
 * training, the download service, and the CourseCompleteList cache service. Most tests log in as
 * member 10001 through loginAs, wait for the plan via plan(), and follow each started intent with
 * launch(). Results are checked in the UI, in BackendServer's stored lists and in local DB
 * services. Conditions are waited for wherever answers arrive on other threads.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.dongtai.DongTaiActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.home.KeChengPingLunActivity;
import com.galtenor.student.home.PlayerActivity;
import com.galtenor.student.home.VideoPlayerNewActivity;
import com.galtenor.student.view.TaskCommonListView;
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
import com.galtenor.student.service.DownloadService;
import com.galtenor.student.util.db.core.DBMgr;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The Train tab, the course hub, course details, training with the video, downloads. */
public class TrainJobsTest extends AppTestBase {

	/**
	 * Both conditions are needed. With an empty plan the heading turns to "推荐课程" and the same list
	 * holds recommendations, so a non-empty adapter alone could be the wrong content.
	 */
	private static ListView plan(MainActivity main) {
		ListView lv = main.findViewById(R.id.lv_course);
		waitFor(() -> lv.getAdapter().getCount() > 0 && "我的课程".equals(text(main, R.id.tv_course)));
		return lv;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Toasts use a custom layout, so the message is read from its toast_content view. Callers
	 * first wait until a toast exists, because a null latest toast would throw here.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	@Test
	public void trainTabShowsMyPlanGroupsAndBanner() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		ListView lv = plan(main);
		assertEquals("七日燃脂", ((CourseInfo) lv.getAdapter().getItem(0)).courseName);
		// Loading the plan also caches it locally, with courseId "701" for member 10001.
		assertEquals("701", CourseCompleteListServiceImpl.create().queryList("10001").get(0).courseId);
		waitFor(() -> "我加入的小组".equals(text(main, R.id.tv_group)));
		android.widget.Adapter groups = ((ListView) main.findViewById(R.id.lv_group)).getAdapter();
		boolean mine = false; // the member's groups of other areas are listed too
		for (int i = 0; i < groups.getCount(); i++) {
			mine |= "701".equals(((com.galtenor.student.entity.GroupDetailInfo) groups.getItem(i)).teamId);
		}
		assertTrue(mine);
		waitFor(() -> text(main, R.id.tv_customized_count).matches("[1-9]\\d*人参加")); // others' orders count too

		// The plan is removed on the server only, so the local cache still holds it when the
		// screen restarts.
		post("restful/train/deleteCourseComplete", "{\"courseCompleteId\":\"701\"}"); // left on another device
		MainActivity again;
		synchronized (Class.forName("backend.Store")) { // the backend answers only after the screen is up
			again = launch(new Intent(main, MainActivity.class));
			// This check must stay inside the synchronized block. Outside it, the server's empty
			// answer could already have replaced the cached rows.
			ListView cached = again.findViewById(R.id.lv_course);
			assertEquals("七日燃脂", courseAt(cached.getAdapter(), 0)); // from the DB at once
		}
		waitFor(() -> "推荐课程".equals(text(again, R.id.tv_course))); // the server's empty plan: recommendations
		// The empty server answer must also clear the local cache.
		assertTrue(CourseCompleteListServiceImpl.create().queryList("10001").isEmpty());
	}

	@Test
	public void longPressRemovesCourseFromPlan() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		ListView lv = plan(main);
		// The listener is called directly with a null view at position 0, and the dialog's btn_ok
		// confirms the removal.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Either outcome ends the wait, since an emptied plan may switch the list to
		// recommendations instead of leaving it empty.
		waitFor(() -> lv.getAdapter().getCount() == 0 || !"我的课程".equals(text(main, R.id.tv_course)));
		assertEquals("[]", BackendServer.list("courseCompletes"));
		// The local delete is waited for separately, because it may trail the list update.
		waitFor(() -> CourseCompleteListServiceImpl.create().queryList("10001").isEmpty());
	}

	@Test
	public void failedDeleteShowsMessage() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		ListView lv = plan(main);
		// Deleting first on the server makes the app's own delete request fail, so its error path
		// runs.
		post("restful/train/deleteCourseComplete", "{\"courseCompleteId\":\"701\"}"); // removed on another device
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("删除失败！", toast());
		// After the failure the row stays in the list.
		assertEquals(1, lv.getAdapter().getCount());
	}

	/**
	 * Logged-in member 10001 with the plan loaded, the starting point for tests that go on to the
	 * course hub.
	 */
	private static MainActivity main() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		plan(main);
		return main;
	}

	private static String courseAt(android.widget.Adapter adapter, int i) {
		return ((CourseInfo) adapter.getItem(i)).courseName;
	}

	/** The list's own rows, without the header a pull-to-refresh list puts ahead of them. */
	private static android.widget.Adapter items(android.widget.Adapter adapter) {
		// A list with a header reports positions that count the header. Rows taken from the
		// wrapped adapter are header-free, so a click position is one more than the row index (see
		// i + 1 below).
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The position of the named course among the list's own rows (other areas' courses are listed too), or -1. */
	private static int courseRow(android.widget.Adapter adapter, String name) {
		// Works on header-free rows, so the result is a row index and not a click position, unless
		// the adapter has no header.
		adapter = items(adapter);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(courseAt(adapter, i))) {
				return i;
			}
		}
		return -1;
	}

	/** Scrolls the list to its end and pulls it up as a finger does (the pull-to-refresh stand-in loads more). */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Selecting the last row scrolls the list to its end, and idling lets the layout settle.
		// Then comes a down at y 400 and an up at y 50 50 ms later: a 350 px upward drag.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 50, 0));
	}

	@Test
	public void courseHubRecommendsSetsAndLatest() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.tv_course).performClick();
		CourseTypeMainActivity hub = launch(nextStarted(main));
		ListView rec = hub.findViewById(R.id.wslv_course);
		GridView sets = hub.findViewById(R.id.wsgv_topic);
		// The hub is ready when recommendations are listed and the topic grid holds its two sets.
		waitFor(() -> rec.getAdapter().getCount() > 0 && sets.getAdapter().getCount() == 2);
		String first = courseAt(rec.getAdapter(), 0);
		hub.findViewById(R.id.tv_course_refresh).performClick(); // 换一换
		// Refreshing must change the first recommended course; the wait ends when its name
		// differs.
		waitFor(() -> !first.equals(courseAt(rec.getAdapter(), 0)));

		sets.performItemClick(null, 0, 0); // 新手入门
		CourseTypeListActivity set = launch(nextStarted(hub));
		ListView setList = ((PullToRefreshListView) set.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> items(setList.getAdapter()).getCount() >= 2);
		assertEquals("七日燃脂", courseAt(items(setList.getAdapter()), 1)); // newest first: 核心入门, 七日燃脂

		hub.findViewById(R.id.tv_new_course).performClick();
		CourseLatestListActivity latest = launch(nextStarted(hub));
		PullToRefreshListView pull = latest.findViewById(R.id.listview);
		waitFor(() -> items(pull.getRefreshableView().getAdapter()).getCount() >= 3);
		android.widget.Adapter newest = pull.getRefreshableView().getAdapter();
		// The latest list is ordered newest first.
		assertTrue(courseRow(newest, "哑铃塑形") < courseRow(newest, "核心入门")); // newest first
		assertTrue(courseRow(newest, "核心入门") < courseRow(newest, "七日燃脂"));
		// The end of the latest list is reached, so pulling up yields the no-more toast.
		pullUp(pull);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有更多了", toast());
	}

	@Test
	public void coursesByMachineAreListedAndCached() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.tv_course).performClick();
		CourseTypeMainActivity hub = launch(nextStarted(main));
		hub.findViewById(R.id.tv_all_course).performClick();
		CourseActivity2 all = launch(nextStarted(hub));
		ViewPager pager = all.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter().getCount() == 3); // 全部类型, 徒手, 哑铃
		assertEquals("哑铃", pager.getAdapter().getPageTitle(2));
		// The two machine types are cached for member 10001, beside the "全部类型" page.
		assertEquals(2, CourseTypeServiceImpl.create().serviceLoad("10001").size());
		ListView every = ((PullToRefreshListView) all.findViewById(R.id.listview)).getRefreshableView(); // 全部类型
		waitFor(() -> items(every.getAdapter()).getCount() == 7);
		for (int i = 0; i < 7; i++) { // each course opens its details with its days
			// i + 1 skips the pull-to-refresh header. Each of the seven courses must open details
			// whose days text reads like "1/2天".
			every.performItemClick(null, i + 1, 0);
			CourseDetailNewActivity detail = launch(nextStarted(all));
			waitFor(() -> text(detail, R.id.days).matches("[1-9]/[1-9]天"));
		}

		// The indicator's first child holds the tab views. Clicking tab 2 selects the "哑铃" page,
		// whose course is then cached under type "702".
		ViewGroup tabs = (ViewGroup) ((ViewGroup) all.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		waitFor(() -> CourseInfoServiceImpl.create().queryCourseList("10001", "702").size() == 1);
		assertEquals("哑铃塑形", CourseInfoServiceImpl.create().queryCourseList("10001", "702").get(0).courseName);
	}

	@Test
	public void bodyDataLeadsToRecommendedCoursesAndNearbyCoaches() throws Exception {
		// A GPS fix is simulated before login, so the location is available when recommendations
		// are built. Its latitude is later stored as the string "31.23" in the "location.db"
		// preferences.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		MainActivity main = loginAs("13800000702", "123456"); // body data without a BMI, no plan yet
		waitFor(() -> "设置个人推荐".equals(text(main, R.id.tv_custom_made)));
		main.findViewById(R.id.tv_custom_made).performClick();
		PeopleInfoActivity body = launch(nextStarted(main));
		// headRight1 on the body-data screen opens the recommendations.
		body.findViewById(R.id.headRight1).performClick();
		CourseRecommendActivity rec = launch(nextStarted(body));
		assertEquals("31.23", app.getSharedPreferences("location.db", 0).getString("lat", ""));
		ListView courses = rec.findViewById(R.id.lv_rec_course);
		ListView coaches = rec.findViewById(R.id.lv_rec_user);
		waitFor(() -> courses.getAdapter().getCount() > 0 && coaches.getAdapter().getCount() == 1);
		assertEquals("李教练", ((SuperMember) coaches.getAdapter().getItem(0)).member.nick);
		// getView builds a fresh row, since convertView is null. Clicking its message button must
		// open ChatActivity with the coach's member id as targetId.
		coaches.getAdapter().getView(0, null, coaches).findViewById(R.id.tv_send_msg).performClick(); // 私信
		Intent chat = nextStarted(rec);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10701", chat.getStringExtra("targetId"));
	}

	/** Opens the first course of my plan (七日燃脂) and waits for its details. */
	private static CourseDetailNewActivity detailFromPlan() throws Exception {
		return detailFromPlan(loginAs("13800000001", "123456"));
	}

	/**
	 * Clicking row 0 of the plan must start details with "fromtrain" set. The helper returns once
	 * the course name has loaded.
	 */
	private static CourseDetailNewActivity detailFromPlan(MainActivity main) throws Exception {
		ListView lv = plan(main);
		lv.performItemClick(null, 0, 0);
		Intent open = nextStarted(main);
		assertTrue(open.getBooleanExtra("fromtrain", false));
		CourseDetailNewActivity detail = launch(open);
		waitFor(() -> "七日燃脂".equals(text(detail, R.id.couseName)));
		return detail;
	}

	@Test
	public void courseDetailsShowActionsByDay() throws Exception {
		CourseDetailNewActivity detail = detailFromPlan();
		assertEquals("王教练", text(detail, R.id.name));
		// Day 1 of 2, and the state button offers to leave because the course is in the member's
		// plan.
		assertEquals("1/2天", text(detail, R.id.days));
		assertEquals("退出训练", text(detail, R.id.text_course_state));
		assertEquals("3", text(detail, R.id.action_numbers));
		ExpandableListView days = detail.findViewById(R.id.elist);
		assertEquals(2, days.getExpandableListAdapter().getGroupCount());
		// Child 0 of group 0 is the first action of day 1.
		assertEquals("深蹲", ((CourseAction) days.getExpandableListAdapter().getChild(0, 1 - 1)).actionName);
		// The day's header is built directly with isExpanded true to read its duration label.
		assertEquals("约 2 分钟", ((TextView) days.getExpandableListAdapter().getGroupView(0, true, null, days).findViewById(R.id.action_min)).getText().toString());
		// Opening the details records a read for member 10001 on the server.
		assertTrue(BackendServer.list("courseReads").contains("\"memberId\":\"10001\""));
		assertFalse(detail.findViewById(R.id.reset_load).isShown());
		detail.findViewById(R.id.img).performClick(); // the coach's page (DongTaiActivity, its posts first)
		DongTaiActivity coach = launch(nextStarted(detail));
		waitFor(() -> coach.findViewById(R.id.listView) != null); // the tabs come with the member's answer
		// Posts are read through the TaskCommonListView's inner ListView, so items() drops its
		// header.
		ListView posts = ((TaskCommonListView<?>) coach.findViewById(R.id.listView)).getListView();
		waitFor(() -> items(posts.getAdapter()).getCount() == 1);
		assertFalse(coach.findViewById(R.id.reset_load).isShown() || coach.findViewById(R.id.dongtai_nodata).isShown());

		boolean[] answered = new boolean[1]; // a page of a member the server no longer has: its answer is a failure
		// A one-element array is used because the lambda needs an effectively final variable. It
		// records when the memberDetail request has finished.
		MApplication.mRequestQueue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().endsWith("memberDetail"));
		DongTaiActivity gone = launch(new Intent(detail, DongTaiActivity.class).putExtra("memberId", "19999"));
		waitFor(() -> answered[0]);
		// An unknown member leaves the page without its list once the failed answer has been
		// handled.
		assertNull(gone.findViewById(R.id.listView));
	}

	@Test
	public void joinCourseAddsItToMyPlan() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.tv_course).performClick();
		CourseTypeMainActivity hub = launch(nextStarted(main));
		ListView rec = hub.findViewById(R.id.wslv_course);
		waitFor(() -> rec.getAdapter().getCount() > 0);
		// "核心入门" is not in the plan, so its details offer "加入训练".
		rec.performItemClick(null, courseRow(rec.getAdapter(), "核心入门"), 0);
		CourseDetailNewActivity detail = launch(nextStarted(hub));
		waitFor(() -> "加入训练".equals(text(detail, R.id.text_course_state)));
		detail.findViewById(R.id.text_course_state).performClick();
		Intent back = nextStarted(detail);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Joining returns to the existing MainActivity with CLEAR_TOP, and main switches to
		// tab_find.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.findViewById(R.id.tab_find).isSelected()); // the "find" event
		assertTrue(BackendServer.list("courseCompletes").contains("\"courseId\":\"703\""));
		ListView plan = launch(new Intent(main, MainActivity.class)).findViewById(R.id.lv_course);
		// A fresh main then lists two plan courses: 七日燃脂 and the one just joined.
		waitFor(() -> plan.getAdapter().getCount() == 2);
	}

	@Test
	public void likeAndFavouriteCourse() throws Exception {
		CourseDetailNewActivity detail = detailFromPlan();
		assertEquals("1", text(detail, R.id.dingNum));
		detail.findViewById(R.id.linear_imgdingNum).performClick();
		// The like count goes from 1 to 2 once the server has accepted the like.
		waitFor(() -> "2".equals(text(detail, R.id.dingNum)));
		detail.findViewById(R.id.right1).performClick();
		View pop = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("收藏", ((TextView) pop.findViewById(R.id.read_collect)).getText().toString());
		pop.findViewById(R.id.read_collect).performClick();
		waitFor(() -> BackendServer.list("collects").contains("\"collectValue\":\"701\""));

		// A new details screen opened by courseId alone must show the saved like. Clicking it
		// again unlikes, taking the count back to 1.
		CourseDetailNewActivity again = launch(new Intent(detail, CourseDetailNewActivity.class).putExtra("courseId", "701"));
		waitFor(() -> "2".equals(text(again, R.id.dingNum)));
		again.findViewById(R.id.linear_imgdingNum).performClick(); // liked already: unlike
		waitFor(() -> "1".equals(text(again, R.id.dingNum)));
		again.findViewById(R.id.right1).performClick();
		// Once favourited, the same popup entry offers to cancel it.
		assertEquals("取消收藏", ((TextView) shadowOf(again.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.read_collect)).getText().toString());
	}

	@Test
	public void readAndAddCourseComments() throws Exception {
		CourseDetailNewActivity detail = detailFromPlan();
		assertEquals("1", text(detail, R.id.talkNum));
		detail.findViewById(R.id.linear_imgtalkNum).performClick();
		KeChengPingLunActivity comments = launch(nextStarted(detail));
		ListView list = ((TaskCommonListView<?>) comments.findViewById(R.id.lv_comments)).getListView();
		waitFor(() -> "评论 共1条".equals(text(comments, R.id.text_comments_count)));
		list.performItemClick(null, 1, 1); // the first comment (row 0 is the list's header): a reply to it
		((EditText) comments.findViewById(R.id.edit_comments)).setText("同感");
		comments.findViewById(R.id.text_send).performClick();
		waitFor(() -> BackendServer.list("comments").contains("同感"));
		// Replying to comment 701 stores commentType 1 with oneCommentId "701".
		assertTrue(BackendServer.list("comments").contains("\"commentType\":1,\"oneCommentId\":\"701\""));
		((EditText) comments.findViewById(R.id.edit_comments)).setText("明天继续练");
		comments.findViewById(R.id.text_send).performClick();
		// The count reaches 3: the existing comment, the reply and the new comment.
		waitFor(() -> list.getAdapter().getCount() >= 3 && "评论 共3条".equals(text(comments, R.id.text_comments_count)));
		assertTrue(BackendServer.list("comments").contains("明天继续练"));
	}

	@Test
	public void previewOneActionVideo() throws Exception {
		CourseDetailNewActivity detail = detailFromPlan();
		ExpandableListView days = detail.findViewById(R.id.elist);
		// Expandable lists count group headers in flat positions, so position 1 is the first child
		// of group 0.
		days.performItemClick(null, 1, 0); // the first action row under day 1
		Intent open = nextStarted(detail);
		assertEquals("http://www.fitapp.example/app/media/squat.mp4?v=1", open.getStringExtra("videoUrl"));
		PlayerActivity player = launch(open);
		// The progress view is gone once the clip is ready. The player's path must then be an
		// existing local file.
		waitFor(() -> player.findViewById(R.id.pg).getVisibility() == View.GONE);
		String path = shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath();
		assertTrue(path, new java.io.File(path).isFile());
	}

	@Test
	public void trainAlongWithVideoAndRecordCompletion() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each clip plays a second
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity main = loginAs("13800000001", "123456");
		CourseDetailNewActivity detail = detailFromPlan(main);
		detail.findViewById(R.id.text_course_play).performClick(); // 开始训练, day 1: 深蹲, 俯卧撑
		VideoPlayerNewActivity player = launch(nextStarted(detail));
		SurfaceView surface = player.findViewById(R.id.player_surface);
		// Robolectric's fake surface holder never reports a surface by itself, so every registered
		// callback is fired by hand.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder()); // the system made the surface
		}
		waitFor(() -> player.findViewById(R.id.content).getVisibility() == View.VISIBLE); // 深蹲 done: rest
		assertEquals("俯卧撑", text(player, R.id.next_action_text));
		player.findViewById(R.id.video_control_next_layout).performClick(); // 继续下一个
		waitFor(() -> player.findViewById(R.id.course_complete).getVisibility() == View.VISIBLE);
		// The next clip is written to the cache directory before the course ends.
		assertTrue(new File(MApplication.cacheVideoDir, "pushup.mp4").isFile());
		// Finishing the day raises completeCount to 1 on the server and records a play for member
		// 10001.
		waitFor(() -> BackendServer.list("courseCompletes").contains("\"completeCount\":1"));
		waitFor(() -> BackendServer.list("plays").contains("\"umid\":\"10001\""));
		assertFalse(BackendServer.sentInClear("ztask/play"));
		// The "easy" feedback is sent as assess "1" and then closes the player.
		player.findViewById(R.id.feekback_easy).performClick();
		waitFor(player::isFinishing);
		assertTrue(BackendServer.list("courseAssesses").contains("\"assess\":\"1\""));

		ListView lv = plan(main); // the open Train tab
		// The main screen opened earlier is reused, and its plan row must show one training
		// session.
		waitFor(() -> "已训练1次".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textview5)).getText().toString()));
	}

	@Test
	public void downloadServiceFetchesCourseVideos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Integer> rates = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every progress broadcast's "rate" extra is kept in order; -1 marks one without
				// that extra.
				rates.add(intent.getIntExtra("rate", -1));
			}
		}, new IntentFilter(DownloadService.ACTION_UPDATE_PROGRESS));
		ArrayList<String> videos = new ArrayList<>(Arrays.asList("http://www.fitapp.example/app/media/curl.mp4?v=1",
				"http://www.fitapp.example/app/media/press.mp4?v=1"));
		Intent start = new Intent(app, DownloadService.class).putExtra("courseId", "702").putStringArrayListExtra("downList", videos);
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1); // no route: started as the system would
		// Completion is flagged under the course id in "download_record". "videoCacheInfo" maps
		// each URL without its "?v=1" query to the cached file's path.
		waitFor(() -> app.getSharedPreferences("download_record", 0).getBoolean("702", false));
		assertTrue(new File(MApplication.cacheVideoDir, "press.mp4").isFile());
		assertEquals(new File(MApplication.cacheVideoDir, "curl.mp4").getPath(),
				app.getSharedPreferences("videoCacheInfo", 0).getString("http://www.fitapp.example/app/media/curl.mp4", ""));
		// The last broadcast must carry rate 200.
		assertEquals(200, (int) rates.get(rates.size() - 1));
	}

	/**
	 * courseId is derived from the row id, for example "a" becomes "ca", and the embedded
	 * CourseInfo shares that id.
	 */
	private static CourseCompleteList planRow(String memberId, String id, String name) {
		CourseCompleteList row = new CourseCompleteList();
		row.memberId = memberId;
		row.courseCompleteId = id;
		row.courseId = "c" + id;
		row.courseInfo = new CourseInfo();
		row.courseInfo.courseId = row.courseId;
		row.courseInfo.courseName = name;
		return row;
	}

	@Test
	public void planCacheTableComesFromTheEntityFields() {
		Cursor rows = DBMgr.get().open().rawQuery("SELECT * FROM CourseCompleteList", null);
		// The table's columns follow the entity fields, except courseInfo.
		assertTrue(rows.getColumnIndex("courseCompleteId") >= 0 && rows.getColumnIndex("completeCount") >= 0);
		assertEquals(-1, rows.getColumnIndex("courseInfo")); // @ColumnExclusive: kept in the CourseInfo table
		rows.close();
	}

	@Test
	public void planCacheInsertsQueriesUpdatesAndDeletesThroughTheService() {
		CourseCompleteListServiceImpl cache = CourseCompleteListServiceImpl.create();
		// Three rows for two members. queryList("1") must return member 1's two rows in insertion
		// order, each with its course name.
		cache.insert(new ArrayList<>(Arrays.asList(planRow("1", "a", "甲"), planRow("1", "b", "乙"), planRow("2", "c", "丙"))));
		ArrayList<CourseCompleteList> mine = cache.queryList("1");
		assertEquals(2, mine.size());
		assertEquals("乙", mine.get(1).courseInfo.courseName);
		// update sets completeCount on one row, keyed by member and courseCompleteId.
		cache.update("1", "b", 3);
		assertEquals(3, cache.query("1", "b").completeCount);
		cache.delete("1", "a");
		assertEquals(1, cache.queryList("1").size());
		// delete(member) removes every remaining row of member 1, and member 2's row still carries
		// its course name.
		cache.delete("1");
		assertTrue(cache.queryList("1").isEmpty());
		assertEquals("丙", cache.queryList("2").get(0).courseInfo.courseName);
	}

	@Test
	public void downloadServiceSurvivesARestartWithoutAnIntent() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// a sticky service restarted by the system gets a null intent
		assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
	}

	@Test
	public void countedActionOfMoreThanTenRepsRunsToTheEnd() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each clip plays a second
		loginAs("13800000001", "123456");
		// A one-day, one-action course built in memory and passed in the "CourseActionList" extra,
		// with a counted action of 12 reps.
		CourseAction squat = new CourseAction(); // course 1101, day 1: 深蹲 ×12
		squat.actionName = "深蹲";
		squat.actionType = 2;
		squat.actionTypeNumber = 12;
		squat.actionVideoTimes = "5";
		squat.courseActionDesc = "深蹲：保持呼吸均匀";
		squat.actionUrl = squat.actionDescUrl = "http://www.fitapp.example/app/media/squat.mp4?v=1";
		CourseActionList day = new CourseActionList();
		day.actionList = new ArrayList<>(Arrays.asList(squat));
		VideoPlayerNewActivity player = launch(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerNewActivity.class)
				.putExtra("CourseActionList", new ArrayList<>(Arrays.asList(day))).putExtra("train", false));
		SurfaceView surface = player.findViewById(R.id.player_surface);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		waitFor(() -> player.findViewById(R.id.course_complete).getVisibility() == View.VISIBLE); // no 10.mp3 prompt: the count goes on
	}
}
