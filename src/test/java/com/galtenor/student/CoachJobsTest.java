package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.student.home.AppointCoachListActivity2;
import com.galtenor.student.home.AppointMainActivity;
import com.galtenor.student.home.AppointMsgDescActivity;
import com.galtenor.student.home.AppointMyFragment;
import com.galtenor.student.home.TrainMainFragment;
import com.galtenor.student.register.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 50–58: coaches and appointments from the older Train tab, customized plans from the Train tab. */
public class CoachJobsTest extends AppTestBase {

	/** Logs in as the member and starts MainActivity with the older Train tab (TrainMainFragment) in its place. */
	private static ActivityController<MainActivity> olderTrainTab(String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
		main.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new TrainMainFragment()).commit();
		waitFor(() -> main.get().findViewById(R.id.right2) != null);
		return main;
	}

	/** The clock of the older Train tab → the coach list → "预约" on the first coach: the booking screen. */
	private static AppointMainActivity bookingScreen(Activity main) throws Exception {
		main.findViewById(R.id.right2).performClick();
		return bookingScreen(nextStarted(main));
	}

	private static AppointMainActivity bookingScreen(Intent coachList) throws Exception {
		AppointCoachListActivity2 list = launch(coachList);
		ListView coaches = list.findViewById(R.id.listview);
		waitFor(() -> coaches.getAdapter().getCount() > 0);
		row(coaches, 0).findViewById(R.id.tv_appoint).performClick();
		return launch(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	/** Opens the day tab (0 today … 6) and waits for its slots. */
	private static AdapterView<?> day(AppointMainActivity appoint, int region) {
		AdapterView<?> grid = appoint.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		appoint.findViewById(new int[] { R.id.rl_time_region1, R.id.rl_time_region2 }[region]).performClick();
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	private static void tap(AdapterView<?> grid, int position) {
		grid.performItemClick(row(grid, position), position, position);
	}

	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String popupText() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? "" : ((TextView) popup.getContentView().findViewById(R.id.toast_content)).getText().toString();
	}

	/** A PopwinToast closes itself from a timer thread 1.5 s later: let it close before the next test. */
	@After
	public void letToastsClose() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor(() -> popup == null || !popup.isShowing());
	}

	@Test
	public void job50_chooseCoachToBook() throws Exception {
		Activity main = olderTrainTab("13800000001").get();
		main.findViewById(R.id.right2).performClick();
		AppointCoachListActivity2 list = launch(nextStarted(main));
		ListView coaches = list.findViewById(R.id.listview);
		ListView recommended = list.findViewById(R.id.listview_rec);
		waitFor(() -> coaches.getAdapter().getCount() == 1 && recommended.getAdapter().getCount() == 2);
		assertEquals("王教练", ((TextView) row(coaches, 0).findViewById(R.id.tv_username)).getText().toString());

		View li = row(recommended, 1);
		assertEquals("李教练", ((TextView) li.findViewById(R.id.tv_username)).getText().toString());
		li.findViewById(R.id.tv_attention).performClick();
		waitFor(() -> coaches.getAdapter().getCount() == 2);
		assertEquals("李教练", ((TextView) row(coaches, 1).findViewById(R.id.tv_username)).getText().toString());

		row(coaches, 0).findViewById(R.id.tv_appoint).performClick();
		ShadowActivity.IntentForResult booking = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AppointMainActivity.class.getName(), booking.intent.getComponent().getClassName());
		assertEquals(AppointCoachListActivity2.ACTIVITY_REQ_CODE_APPOINT, booking.requestCode);
		assertTrue(booking.intent.getStringExtra(AppointCoachListActivity2.EXTRA_ATTENTIONINFO).contains("\"memberAttenId\":\"10003\""));
	}

	@Test
	public void job51_bookContiguousSlotsThenTheyShowTaken() throws Exception {
		Activity main = olderTrainTab("13800000001").get();
		AppointMainActivity appoint = bookingScreen(main);
		Intent again = appoint.getIntent();
		AdapterView<?> grid = day(appoint, 1);
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("预约时段[09:00-10:00]", text(appoint, R.id.tv_appoint_time));
		appoint.findViewById(R.id.tv_appoint).performClick();
		waitFor(() -> "预约申请已提交，等待教练确认".equals(popupText()));
		waitFor(appoint::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(appoint).getResultCode());

		AppointMainActivity reopened = launch(again);
		AdapterView<?> taken = day(reopened, 1);
		int disabled = reopened.getResources().getColor(R.color.appoint_tv_bg_disable);
		assertEquals(disabled, ((ColorDrawable) row(taken, 0).getBackground()).getColor());
		assertEquals(disabled, ((ColorDrawable) row(taken, 1).getBackground()).getColor());
		tap(taken, 0);
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.tv_float_tips).getVisibility());
	}

	@Test
	public void job51_nonContiguousSlotsAreRefused() throws Exception {
		AppointMainActivity appoint = bookingScreen(olderTrainTab("13800000001").get());
		AdapterView<?> grid = day(appoint, 1);
		tap(grid, 0);
		tap(grid, 2);
		assertEquals("选择的时间段必须连续", popupText());
		assertEquals("预约时段[09:00-09:30]", text(appoint, R.id.tv_appoint_time));
	}

	@Test
	public void job52_myAppointmentsRefreshAfterBooking() throws Exception {
		ActivityController<MainActivity> main = olderTrainTab("13800000001");
		main.get().findViewById(R.id.tv_tab2).performClick();
		Fragment tab = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
		View page = null;
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			page = f instanceof AppointMyFragment ? f.getView() : page;
		}
		ListView mine = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		assertEquals("成功", ((TextView) row(mine, 0).findViewById(R.id.tv_state)).getText().toString());

		main.get().findViewById(R.id.right2).performClick();
		main.pause().stop();
		AppointMainActivity appoint = bookingScreen(nextStarted(main.get()));
		AdapterView<?> grid = day(appoint, 1);
		tap(grid, 3);
		appoint.findViewById(R.id.tv_appoint).performClick();
		waitFor(appoint::isFinishing);
		main.restart().resume();
		waitFor(() -> mine.getAdapter().getCount() == 2);
		View booked = row(mine, 0);
		assertEquals("等待确认", ((TextView) booked.findViewById(R.id.tv_state)).getText().toString());
		assertEquals("10:30-11:00", ((TextView) booked.findViewById(R.id.item_tv_time_region_val)).getText().toString());
		assertEquals("王教练", ((TextView) booked.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void job53_acceptCoachInvitation() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointMsgDescActivity.class).putExtra("uuid", "1001");
		loginAs("13800000001", "123456");
		AppointMsgDescActivity invitation = launch(intent);
		waitFor(() -> text(invitation, R.id.headMiddle).equals("王教练的上课邀请"));
		assertEquals("10:00-11:00", text(invitation, R.id.tv_time_val));
		assertEquals("2016年06月01日", text(invitation, R.id.tv_date_val));
		invitation.findViewById(R.id.tv_accept).performClick();
		waitFor(invitation::isFinishing);

		AppointMsgDescActivity answered = launch(intent);
		waitFor(() -> text(answered, R.id.headMiddle).equals("王教练的上课邀请"));
		assertEquals(View.GONE, answered.findViewById(R.id.tv_accept).getVisibility());
		assertTrue(backend.BackendServer.list("appointments").contains("\"beginTime\":\"2016-06-01 10:00:00\""));
	}
}
