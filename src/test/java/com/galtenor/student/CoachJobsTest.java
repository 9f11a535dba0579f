/*
 * Drives the student app's activities under Robolectric against the local BackendServer, following
 * booking with a coach and customized training plans screen by screen. Each test logs in, clicks
 * through real views, and waits with waitFor on work that finishes later. It then checks either
 * the screen's text or the records BackendServer.list returns. The helpers chain: olderTrainTab
 * yields a MainActivity, bookingScreen walks from it through the coach list, and tomorrow loads
 * the booking grid. row and items read adapter rows, unwrapping list headers. Static counters and
 * the last popup outlive a test, so freshStatics and letToastsClose reset them around every test.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.customized.CustomizedActivity;
import com.galtenor.student.customized.CustomizedDetailActivity;
import com.galtenor.student.customized.CustomizedEvalutionActivity;
import com.galtenor.student.customized.CustomizedHistoryActivity;
import com.galtenor.student.customized.CustomizedStatusActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.home.AppointCoachListActivity2;
import com.galtenor.student.home.AppointMainActivity;
import com.galtenor.student.home.AppointMsgDescActivity;
import com.galtenor.student.home.AppointMyFragment;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.home.TabTrainFragmentV2;
import com.galtenor.student.home.TrainMainFragment;
import com.galtenor.student.me.CutImagePreviewActivity;
import com.galtenor.student.view.HorizontalNumber;
import com.galtenor.student.register.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** Coaches and appointments from the older Train tab, customized plans from the Train tab. */
public class CoachJobsTest extends AppTestBase {

	/** Logs in as the member and starts MainActivity with the older Train tab (TrainMainFragment) in its place. */
	private static ActivityController<MainActivity> olderTrainTab(String mobile) {
		// setup() takes the login screen through create, start and resume, so its views exist
		// before the credentials are typed in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		// MainActivity is built from the intent the login click started, so it gets whatever
		// extras login put in it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
		// The fragment commit is asynchronous, so the wait below for right2 is what shows the
		// replaced fragment's view is attached.
		main.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new TrainMainFragment()).commit();
		waitFor(() -> main.get().findViewById(R.id.right2) != null);
		return main;
	}

	/** The clock of the older Train tab → the coach list → "预约" on the first coach: the booking screen. */
	private static AppointMainActivity bookingScreen(Activity main) throws Exception {
		// The clock button starts the coach list, and nextStarted hands back that intent.
		main.findViewById(R.id.right2).performClick();
		return bookingScreen(nextStarted(main));
	}

	/**
	 * Takes the coach-list intent directly, for callers that start the list themselves while
	 * MainActivity is stopped.
	 */
	private static AppointMainActivity bookingScreen(Intent coachList) throws Exception {
		AppointCoachListActivity2 list = launch(coachList);
		ListView coaches = list.findViewById(R.id.listview);
		// Coaches load asynchronously, and row 0 of an empty adapter cannot be built, so this
		// waits for the first row.
		waitFor(() -> coaches.getAdapter().getCount() > 0);
		row(coaches, 0).findViewById(R.id.tv_appoint).performClick();
		// The coach list starts the booking screen for a result, so the intent comes from the
		// for-result queue, which chooseCoachToBook also checks.
		return launch(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	/** Waits for today's slots, then opens tomorrow's tab and waits for its slots. */
	private static AdapterView<?> tomorrow(AppointMainActivity appoint) {
		AdapterView<?> grid = appoint.findViewById(R.id.gridview);
		// Waiting for today's slots first keeps the tab click from racing the screen's first load.
		waitFor(() -> grid.getAdapter().getCount() > 0);
		appoint.findViewById(R.id.rl_time_region2).performClick();
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	private static void tap(AdapterView<?> grid, int position) {
		// Passes the position as the id too, with a row freshly built by row() rather than a view
		// laid out in the grid.
		grid.performItemClick(row(grid, position), position, position);
	}

	private static View row(AdapterView<?> list, int position) {
		// No convert view is passed, so each call builds a new row view from the adapter; callers
		// read or click inside that view.
		return items(list).getView(position, null, list);
	}

	/** The list's own rows, without the header a pull-to-refresh list puts ahead of them. */
	private static Adapter items(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// Unwrapping makes position 0 the first data row. With one header, the wrapped adapter's
		// row 0 is the list's row 1.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String popupText() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns "" when no popup has been shown, so callers can compare with equals. The latest
		// popup may be an older one, which is why callers poll.
		return popup == null ? "" : ((TextView) popup.getContentView().findViewById(R.id.toast_content)).getText().toString();
	}

	/** Statics a new process starts without: a pending reload of my appointments, the Train tab's order counters. */
	@Before
	public void freshStatics() {
		// Static fields can carry values from an earlier test in the same run, so each test starts
		// with no pending reload and zero order counts.
		AppointMyFragment.refresh = false;
		TabTrainFragmentV2.oder_count = TabTrainFragmentV2.oder_unFinish_count = 0;
	}

	/** A PopwinToast closes itself from a timer thread 1.5 s later: let it close before the next test. */
	@After
	public void letToastsClose() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup is captured once, and a null popup counts as already closed.
		waitFor(() -> popup == null || !popup.isShowing());
	}

	@Test
	public void chooseCoachToBook() throws Exception {
		Activity main = olderTrainTab("13800000001").get();
		main.findViewById(R.id.right2).performClick();
		AppointCoachListActivity2 list = launch(nextStarted(main));
		ListView coaches = list.findViewById(R.id.listview);
		ListView recommended = list.findViewById(R.id.listview_rec);
		// The member already follows one coach and is recommended at least two, so both lists must
		// load before rows are read.
		waitFor(() -> coaches.getAdapter().getCount() == 1 && recommended.getAdapter().getCount() >= 2);
		assertEquals("王教练", ((TextView) row(coaches, 0).findViewById(R.id.tv_username)).getText().toString());

		View li = row(recommended, 1);
		assertEquals("李教练", ((TextView) li.findViewById(R.id.tv_username)).getText().toString());
		// Following the second recommended coach reloads the followed list, which grows to two
		// with that coach appended after the existing one.
		li.findViewById(R.id.tv_attention).performClick();
		waitFor(() -> coaches.getAdapter().getCount() == 2);
		assertEquals("李教练", ((TextView) row(coaches, 1).findViewById(R.id.tv_username)).getText().toString());

		row(coaches, 0).findViewById(R.id.tv_appoint).performClick();
		ShadowActivity.IntentForResult booking = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AppointMainActivity.class.getName(), booking.intent.getComponent().getClassName());
		assertEquals(AppointCoachListActivity2.ACTIVITY_REQ_CODE_APPOINT, booking.requestCode);
		// The extra is JSON text, matched as a substring on the followed coach's memberAttenId.
		assertTrue(booking.intent.getStringExtra(AppointCoachListActivity2.EXTRA_ATTENTIONINFO).contains("\"memberAttenId\":\"10003\""));
	}

	@Test
	public void bookContiguousSlotsThenTheyShowTaken() throws Exception {
		Activity main = olderTrainTab("13800000001").get();
		AppointMainActivity appoint = bookingScreen(main);
		// The intent is kept so the same booking screen can be reopened after this booking is
		// stored.
		Intent again = appoint.getIntent();
		AdapterView<?> grid = tomorrow(appoint);
		// Slot n covers 09:00 + 30n minutes for half an hour. Slots 0 and 1 are adjacent, so they
		// merge into 09:00-10:00.
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("预约时段[09:00-10:00]", text(appoint, R.id.tv_appoint_time));
		appoint.findViewById(R.id.tv_appoint).performClick();
		waitFor(() -> "预约申请已提交，等待教练确认".equals(popupText()));
		// After the confirmation popup, the screen finishes itself with RESULT_OK.
		waitFor(appoint::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(appoint).getResultCode());

		// Reopened with the same intent, the grid reads the stored booking and draws both booked
		// slots in the disabled colour.
		AppointMainActivity reopened = launch(again);
		AdapterView<?> taken = tomorrow(reopened);
		int disabled = reopened.getResources().getColor(R.color.appoint_tv_bg_disable);
		assertEquals(disabled, ((ColorDrawable) row(taken, 0).getBackground()).getColor());
		assertEquals(disabled, ((ColorDrawable) row(taken, 1).getBackground()).getColor());
		// Tapping a taken slot shows the floating tip instead of selecting it.
		tap(taken, 0);
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.tv_float_tips).getVisibility());
	}

	@Test
	public void nonContiguousSlotsAreRefused() throws Exception {
		AppointMainActivity appoint = bookingScreen(olderTrainTab("13800000001").get());
		AdapterView<?> grid = tomorrow(appoint);
		tap(grid, 0);
		// Slot 2 skips slot 1, so the choice is refused with a popup. The selection keeps only
		// slot 0, 09:00-09:30.
		tap(grid, 2);
		assertEquals("选择的时间段必须连续", popupText());
		assertEquals("预约时段[09:00-09:30]", text(appoint, R.id.tv_appoint_time));
	}

	@Test
	public void myAppointmentsRefreshAfterBooking() throws Exception {
		ActivityController<MainActivity> main = olderTrainTab("13800000001");
		// tv_tab2 switches the tab, and the current fragment's child fragments are then searched
		// for the my-appointments page.
		main.get().findViewById(R.id.tv_tab2).performClick();
		Fragment tab = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
		View page = null;
		// The loop keeps the last AppointMyFragment found, and page stays null if there is none.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			page = f instanceof AppointMyFragment ? f.getView() : page;
		}
		ListView mine = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
		// items() is null until the pull-to-refresh list gets its adapter, so it is checked before
		// counting rows.
		waitFor(() -> items(mine) != null && items(mine).getCount() == 1);
		assertEquals("成功", ((TextView) row(mine, 0).findViewById(R.id.tv_state)).getText().toString());

		main.get().findViewById(R.id.right2).performClick();
		// Main is paused and stopped while the booking screen is on top, so the restart and resume
		// later replay a return to it.
		main.pause().stop();
		AppointMainActivity appoint = bookingScreen(nextStarted(main.get()));
		AdapterView<?> grid = tomorrow(appoint);
		// Slot 3 starts at 09:00 + 3×30 min, giving the 10:30-11:00 checked below.
		tap(grid, 3);
		appoint.findViewById(R.id.tv_appoint).performClick();
		waitFor(appoint::isFinishing);
		main.restart().resume();
		waitFor(() -> items(mine).getCount() == 2);
		// The new booking is expected at row 0, ahead of the earlier successful one.
		View booked = row(mine, 0);
		assertEquals("等待确认", ((TextView) booked.findViewById(R.id.tv_state)).getText().toString());
		assertEquals("10:30-11:00", ((TextView) booked.findViewById(R.id.item_tv_time_region_val)).getText().toString());
		assertEquals("王教练", ((TextView) booked.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void acceptCoachInvitation() throws Exception {
		// The intent is built before login, with uuid choosing the invitation. It is reused to
		// reopen the same invitation once it has been answered.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointMsgDescActivity.class).putExtra("uuid", "1001");
		loginAs("13800000001", "123456");
		AppointMsgDescActivity invitation = launch(intent);
		waitFor(() -> text(invitation, R.id.headMiddle).equals("王教练的上课邀请"));
		assertEquals("10:00-11:00", text(invitation, R.id.tv_time_val));
		assertEquals("2016年06月01日", text(invitation, R.id.tv_date_val));
		invitation.findViewById(R.id.tv_accept).performClick();
		waitFor(invitation::isFinishing);

		// Once accepted, the reopened invitation hides its accept button.
		AppointMsgDescActivity answered = launch(intent);
		waitFor(() -> text(answered, R.id.headMiddle).equals("王教练的上课邀请"));
		assertEquals(View.GONE, answered.findViewById(R.id.tv_accept).getVisibility());
		// The backend's appointments must now hold a record starting at the invitation's date and
		// time.
		assertTrue(BackendServer.list("appointments").contains("\"beginTime\":\"2016-06-01 10:00:00\""));
	}

	/** Logs in and waits for the Train tab's customized-plan banner (v2/lbsorder/home). */
	private static MainActivity trainTab(String mobile) throws Exception {
		MainActivity main = loginAs(mobile, "123456");
		// The banner is loaded once its count text has the expected suffix and does not start with
		// 0.
		waitFor(() -> text(main, R.id.tv_customized_count).endsWith("人参加") && !text(main, R.id.tv_customized_count).startsWith("0"));
		return main;
	}

	/** The Train tab's "更多" → the history of a member without an open order. */
	private static CustomizedHistoryActivity history(String mobile) throws Exception {
		MainActivity main = trainTab(mobile);
		// The history entry starts CustomizedHistoryActivity, which is launched from the intent it
		// started.
		main.findViewById(R.id.rlayout_customized_history).performClick();
		return launch(nextStarted(main));
	}

	private static ListView pulled(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
	}

	@Test
	public void requestCustomizedPlan() throws Exception {
		MainActivity main = trainTab("13800011001");
		main.findViewById(R.id.rlayout_customized).performClick();
		CustomizedActivity form = launch(nextStarted(main));
		ViewGroup kits = form.findViewById(R.id.flayout_equipment);
		// Equipment choices load asynchronously, three are expected, and the second is picked.
		waitFor(() -> kits.getChildCount() == 3);
		kits.getChildAt(1).performClick();
		((ViewGroup) form.findViewById(R.id.flayout_train_prefer)).getChildAt(0).performClick();
		((ViewGroup) form.findViewById(R.id.flayout_train_target)).getChildAt(0).performClick();
		((EditText) form.findViewById(R.id.edit_other)).setText("膝盖不好，少跳跃");
		// Height and weight come from the member's stored profile.
		assertEquals("身高：162cm 体重：50kg", text(form, R.id.tv_height) + " " + text(form, R.id.tv_weight));

		form.findViewById(R.id.tv_update_info).performClick();
		Intent edit = nextStarted(form);
		assertEquals(3, edit.getIntExtra("edit", 0));
		PeopleInfoActivity people = launch(edit);
		waitFor(() -> text(people, R.id.text_height).equals("162"));
		((HorizontalNumber) people.findViewById(R.id.wv_height)).setmCurrent(164);
		people.findViewById(R.id.headRight1).performClick();
		waitFor(() -> text(form, R.id.tv_height).equals("身高：164cm"));

		form.findViewById(R.id.rlayout_photo).performClick();
		// The photo popup's album option starts an image pick for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.xiangce).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 60×80 PNG is written to the cache so the pick result can point to an existing
			// file.
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering the picked file makes the form start the cropping screen for a result.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult cut = shadowOf(form).getNextStartedActivityForResult();
		// visible() attaches the cropper's window so its views are laid out before its confirm
		// button is clicked.
		CutImagePreviewActivity cutter = Robolectric.buildActivity(CutImagePreviewActivity.class, cut.intent).setup().visible().get();
		cutter.findViewById(R.id.headRight).performClick();
		waitFor(cutter::isFinishing);
		// The cropper's own result code is handed back, with no data intent.
		shadowOf(form).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), null);
		waitFor(() -> form.findViewById(R.id.iv_upload_tip).getVisibility() == View.GONE);

		form.findViewById(R.id.tv_comfirm).performClick();
		waitFor(form::isFinishing);
		// freshStatics zeroes this counter, so 1 can only come from the order just submitted.
		waitFor(() -> TabTrainFragmentV2.oder_unFinish_count == 1);
		String orders = BackendServer.list("orders");
		assertTrue(orders.contains("\"remark\":\"膝盖不好，少跳跃\""));
		// (?s) lets .* cross line breaks. The bodyimg value must start with http and end in .png.
		assertTrue(orders.matches("(?s).*\"bodyimg\":\"http[^\"]+\\.png\".*")); // the uploaded photo's url
		main.findViewById(R.id.rlayout_customized).performClick(); // the order waits for a coach (see trackCustomizedOrder)
		CustomizedStatusActivity status = launch(nextStarted(main));
		TextView wait = status.findViewById(R.id.tv_bottom_status_title);
		waitFor(() -> wait.getText().toString().equals("等待教练回应"));
		// getGlobalVisibleRect returns true only when part of the view is on screen.
		assertTrue(wait.getGlobalVisibleRect(new Rect()));
		assertFalse(status.findViewById(R.id.tv_check).isShown());
	}

	@Test
	public void trackCustomizedOrder() throws Exception {
		MainActivity main = trainTab("13800000001");
		// This member's unfinished order comes from the backend's data, so the counter is already
		// 1 once the banner has loaded.
		assertEquals(1, TabTrainFragmentV2.oder_unFinish_count);
		main.findViewById(R.id.rlayout_customized).performClick();
		CustomizedStatusActivity status = launch(nextStarted(main));
		ListView steps = status.findViewById(R.id.listview_status);
		// Four status steps are expected, so the last one, checked below, is row 3.
		waitFor(() -> steps.getAdapter().getCount() == 4);
		assertTrue(steps.isShown() && steps.getChildCount() > 0); // laid out on screen, its rows scroll
		assertEquals("定制完成", ((TextView) row(steps, 3).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("你的私人课程已送达", ((TextView) row(steps, 3).findViewById(R.id.tv_desc)).getText().toString());
		status.findViewById(R.id.tv_check).performClick();
		Intent detail = nextStarted(status);
		assertEquals(CustomizedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("lcrid"));
	}

	@Test
	public void customizedHistory() throws Exception {
		CustomizedHistoryActivity history = history("13800011002");
		ListView list = pulled(history);
		// This member has two finished orders, and the first row shows no rating button.
		waitFor(() -> items(list).getCount() == 2);
		assertEquals("李教练", ((TextView) row(list, 0).findViewById(R.id.tv_coach_name)).getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_evalution).getVisibility());
		row(list, 0).performClick();
		Intent detail = nextStarted(history);
		assertEquals(CustomizedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getStringExtra("lcrid"));
	}

	@Test
	public void readPlanAndPlayVoiceNote() throws Exception {
		CustomizedHistoryActivity history = history("13800011002");
		ListView list = pulled(history);
		waitFor(() -> items(list).getCount() == 2);
		row(list, 0).performClick();
		// A one-element array lets the lambda store the created player's shadow.
		ShadowMediaPlayer[] voice = new ShadowMediaPlayer[1];
		// The listeners are set before the detail screen launches, so the player it creates is
		// captured and every source gets a length.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> voice[0] = shadow);
		// Every data source gets a 1000 ms duration and no preparation delay, so prepare completes
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		CustomizedDetailActivity detail = launch(nextStarted(history));
		waitFor(() -> text(detail, R.id.tv_coach_name).equals("李教练"));
		assertEquals("核心燃脂定制课", text(detail, R.id.tv_course_name));
		assertEquals("上肢加哑铃推举，听语音说明", text(detail, R.id.tv_desc));
		assertEquals("1's语音", text(detail, R.id.tv_seconds));

		detail.findViewById(R.id.rlayout_voice).performClick();
		waitFor(() -> voice[0].getState() == ShadowMediaPlayer.State.STARTED);
		// The voice note is downloaded into MApplication.cacheVideoDir, and the player must be
		// playing that file.
		File note = new File(MApplication.cacheVideoDir, "voice-1001.wav");
		assertEquals(DataSource.toDataSource(note.getAbsolutePath()), voice[0].getDataSource());
		assertEquals(8044, note.length());

		// The coach's head opens the coach's profile, and the course link opens the course by its
		// courseId.
		detail.findViewById(R.id.rlayout_head).performClick();
		Intent coach = nextStarted(detail);
		assertEquals(UserInfoActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("11003", coach.getStringExtra("memberId"));
		detail.findViewById(R.id.view_course).performClick();
		assertEquals("1001", nextStarted(detail).getStringExtra("courseId"));
	}

	@Test
	public void rateFinishedOrder() throws Exception {
		loginAs("13800011002", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizedEvalutionActivity.class)
				.putExtra("coachId", "11003").putExtra("lcrid", "1003");
		CustomizedEvalutionActivity rate = launch(intent);
		// Before rating, the coach has a 5.0 score over one order.
		waitFor(() -> text(rate, R.id.tv_customized_evalution_score).equals("5.0分"));
		assertEquals("1单", text(rate, R.id.tv_customized_evalution_count));
		// Tapping star_4 sets grade 4, and the level text changes with it.
		rate.findViewById(R.id.iv_customized_evalution_star_4).performClick();
		assertEquals("满意", text(rate, R.id.tv_customized_evalution_desc));
		((EditText) rate.findViewById(R.id.et_customized_evalution_add_text)).setText("讲解清楚");
		rate.findViewById(R.id.btn_customized_evalution_submit).performClick();
		waitFor(rate::isFinishing);

		CustomizedEvalutionActivity again = launch(intent);
		// 4.5 over 2 orders matches the mean of the earlier 5.0 and the new grade 4.
		waitFor(() -> text(again, R.id.tv_customized_evalution_score).equals("4.5分"));
		assertEquals("2单", text(again, R.id.tv_customized_evalution_count));
		assertTrue(BackendServer.list("orders").contains("\"vgrade\":4,\"vgtext\":\"讲解清楚\""));
	}

	@Test
	public void customizedTargetsOnTheFirstRowHaveNoTopMargin() throws Exception {
		MainActivity main = trainTab("13800011001");
		main.findViewById(R.id.rlayout_customized).performClick();
		CustomizedActivity form = launch(nextStarted(main));
		ViewGroup targets = form.findViewById(R.id.flayout_train_target);
		// Four training targets are expected. The first has no top margin, and the fourth's
		// positive margin places it on a later row.
		waitFor(() -> targets.getChildCount() == 4);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) targets.getChildAt(0).getLayoutParams()).topMargin);
		assertTrue(((ViewGroup.MarginLayoutParams) targets.getChildAt(3).getLayoutParams()).topMargin > 0);
	}
}
