/*
 * Tests the Me tab of the main screen and each screen it opens, logged in as seeded member 10001.
 * The tests click real views, start the recorded intents with launch, and check both what the
 * screens show and what BackendServer holds afterwards. Helpers find views inside the
 * UserCenterNewFragment, take a screen's started intent, replay start-for-result round trips, and
 * bring the main screen back through pause and resume so that its refreshed values can be checked.
 * Most checks poll with waitFor because answers land after the click. Several tests change shared
 * backend data such as follows, collects and member fields.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AreaInfo;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.me.AreaChoiceActivity;
import com.galtenor.student.me.AttentionFragment;
import com.galtenor.student.me.BrowserActivity;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.me.CollectionMainActivity;
import com.galtenor.student.me.EditSignatureActivity;
import com.galtenor.student.me.FansFragment;
import com.galtenor.student.me.MyInfoActivity;
import com.galtenor.student.me.SettingActivity;
import com.galtenor.student.me.TaskActivity;
import com.galtenor.student.me.UserCenterNewFragment;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;
import com.galtenor.student.view.HorizontalNumber;
import com.galtenor.student.view.TaskCommonListView;
import com.galtenor.widget.wheel.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The Me tab and the screens it opens (the group invites are the groups area's). */
public class MeTabJobsTest extends AppTestBase {

	/** Logs in as the seeded member 10001 and opens the Me tab; returns the main screen once it shows the member. */
	private MainActivity meTab() throws Exception {
		// Login goes through AppTestBase. Waiting for the shown name makes sure the member's data
		// has arrived before any test reads the tab.
		MainActivity main = loginAs("13800000001", "123456");
		main.findViewById(R.id.tab_me).performClick();
		waitFor(() -> "林小雨".equals(text(main, R.id.text_info_name)));
		return main;
	}

	/** A view of the Me tab (the Train tab has views of the same ids). */
	private static View me(MainActivity main, int id) {
		// Only the Me fragment's own view is searched, because the Train tab reuses the same ids.
		// The result is null until that fragment has a view.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserCenterNewFragment && f.getView() != null) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	private static String text(MainActivity main, int id) {
		View view = me(main, id);
		// A missing view reads as empty text, so polling with text() before the tab is built keeps
		// waiting instead of throwing.
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	private static Intent click(MainActivity main, int id) {
		me(main, id).performClick();
		// Returns the intent this click started, or null if none. Each call takes that intent off
		// the shadow's queue, so it can be read only once.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void mePageShowsMemberAndOpensEachRow() throws Exception {
		MainActivity main = meTab();
		waitFor(() -> "3".equals(text(main, R.id.text_task_count))); // daily tasks not done today
		assertEquals(View.VISIBLE, me(main, R.id.text_task_count).getVisibility());
		assertEquals("每天进步一点点", text(main, R.id.text_info_signature));
		assertEquals("1", text(main, R.id.text_coach));
		assertEquals("1", text(main, R.id.text_follow));
		assertEquals("1", text(main, R.id.text_fans));
		assertEquals("120", text(main, R.id.text_shop_coin));

		// The head picture opens the full-screen viewer, and its datas extra contains the image
		// url.
		Intent head = click(main, R.id.civ_coach_head);
		assertEquals(ImageViewPageActivity.class.getName(), head.getComponent().getClassName());
		assertTrue(head.getStringExtra("datas").contains("imageUrl"));
		assertEquals(MyInfoActivity.class.getName(), click(main, R.id.llayout_edit).getComponent().getClassName());
		// The coach, follow and fans rows pass type 0, 1 and 2. The fans row is also checked to
		// open CollectionActivity.
		assertEquals("0", click(main, R.id.llayout_coach).getStringExtra("type"));
		assertEquals("1", click(main, R.id.llayout_follow).getStringExtra("type"));
		Intent fans = click(main, R.id.llayout_fans);
		assertEquals(CollectionActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("2", fans.getStringExtra("type"));
		Intent own = click(main, R.id.rlayout_own_page);
		assertEquals(DynamicActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("10001", own.getStringExtra("memberId"));
		assertEquals(TaskActivity.class.getName(), click(main, R.id.rlayout_mission).getComponent().getClassName());
		Intent body = click(main, R.id.rlayout_body);
		assertEquals(PeopleInfoActivity.class.getName(), body.getComponent().getClassName());
		// The body row passes edit 1. The body-data test below expects that value to make saving
		// only close the screen.
		assertEquals(1, body.getIntExtra("edit", 0));
		assertEquals(BrowserActivity.class.getName(), click(main, R.id.rlayout_shop).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), click(main, R.id.rlayout_setting).getComponent().getClassName());
	}

	/** Comes back to the main screen, as after closing the screen on top of it. */
	private static void reshow(MainActivity main) {
		// Pausing and then resuming the main screen is how the tests make the Me tab show data
		// changed on other screens.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		waitFor(() -> true);
	}

	/** The seeded member 10001 as the backend now holds it. */
	private static JsonObject member10001() {
		// Reads the backend list fresh on each call, so the result reflects saves made since.
		// Returns null if member 10001 is absent.
		for (JsonElement e : JsonParser.parseString(BackendServer.list("members")).getAsJsonArray()) {
			if ("10001".equals(e.getAsJsonObject().get("memberId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String toastText() {
		// Reads the custom toast layout's text view, so this works only for toasts built with
		// toast_content.
		TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content);
		return content.getText().toString();
	}

	/** Starts the screen its caller started for a result, and hands that result back to the caller. */
	private static <T extends Activity> T forResult(Activity caller, java.util.function.Consumer<T> use) throws Exception {
		// The caller must already have started the screen for a result. The next pending one is
		// taken and launched.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		T screen = launch(started.intent);
		use.accept(screen);
		// The screen has to finish inside use, or this keeps waiting. Its result code and intent
		// are then handed to the caller as a returned result.
		waitFor(screen::isFinishing);
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void editProfileSavesAndShowsOnMePage() throws Exception {
		MainActivity main = meTab();
		MyInfoActivity info = launch(click(main, R.id.llayout_edit));
		EditText nick = info.findViewById(R.id.edit_nick);
		waitFor(() -> "林小雨".equals(nick.getText().toString()));
		nick.setText("雨小林");

		info.findViewById(R.id.rlayout_sex).performClick();
		// The option tv_nan in the sex dialog leads to sex 1 on the backend, as checked after
		// saving.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_nan).performClick();

		info.findViewById(R.id.rlayout_age).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wv_height)).setCurrentItem(29);
		// Wheel index 29 shows age 30, so the wheel starts at age 1. The saved birthday is checked
		// only for its -06-01 ending.
		pop.findViewById(R.id.tv_pop_ok).performClick();
		assertEquals("30", ((TextView) info.findViewById(R.id.text_age)).getText().toString());

		info.findViewById(R.id.rlayout_area).performClick();
		this.<AreaChoiceActivity>forResult(info, area -> {
			ListView list = area.findViewById(R.id.area_choice_list);
			// The area list first shows two entries. Picking index 1 reloads the same list with
			// that entry's sub-areas, which is detected by the new first item. Index 1 is then
			// picked again on the second level.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
			list.performItemClick(null, 1, 1); // 上海
			waitFor(() -> ((AreaInfo) list.getAdapter().getItem(0)).areaName.equals("黄浦区"));
			list.performItemClick(null, 1, 1); // 浦东新区
		});
		// The area text joins both chosen levels with a space.
		assertEquals("上海 浦东新区", ((TextView) info.findViewById(R.id.text_area)).getText().toString());

		info.findViewById(R.id.rlayout_signature).performClick();
		this.<EditSignatureActivity>forResult(info, sign -> {
			((EditText) sign.findViewById(R.id.edit_signature)).setText("坚持就是胜利");
			// headRight confirms the signature and finishes the screen, so forResult passes the
			// text back to the profile screen.
			sign.findViewById(R.id.headRight).performClick();
		});
		assertEquals("坚持就是胜利", ((TextView) info.findViewById(R.id.text_signature)).getText().toString());

		// The member fields checked next are the ones sent when saving.
		info.findViewById(R.id.text_save).performClick();
		waitFor(info::isFinishing);
		JsonObject m = member10001();
		assertEquals(1, m.get("sex").getAsInt());
		assertEquals("浦东新区", m.get("areaName2").getAsString());
		assertTrue(m.get("birthday").getAsString().endsWith("-06-01"));
		// The tab is brought back before checking, since the new name is expected only after
		// returning.
		reshow(main);
		waitFor(() -> "雨小林".equals(text(main, R.id.text_info_name)));
		assertEquals("坚持就是胜利", text(main, R.id.text_info_signature));
	}

	@Test
	public void overLongNickIsRefusedAndLeavingAsksOnlyAfterChanges() throws Exception {
		MainActivity main = meTab();
		MyInfoActivity info = launch(click(main, R.id.llayout_edit));
		EditText nick = info.findViewById(R.id.edit_nick);
		waitFor(() -> "林小雨".equals(nick.getText().toString()));
		// This nick has 33 characters, over the 32 named in the toast. The save is refused and the
		// screen stays open.
		nick.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三");
		info.findViewById(R.id.text_save).performClick();
		assertEquals("昵称不可超过\n32个字", toastText());
		assertFalse(info.isFinishing());

		// Going back after a change asks first. Cancel keeps the screen and its edits.
		info.findViewById(R.id.iv_back).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("数据尚未保存\n是否放弃修改？", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
		ask.findViewById(R.id.btn_cancle).performClick();
		assertFalse(info.isFinishing());

		nick.setText("林小雨"); // unchanged again: saving keeps the profile as it was
		info.findViewById(R.id.text_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("林小雨", member10001().get("nick").getAsString());
		// The seeded sex 2 is still what the backend holds.
		assertEquals(2, member10001().get("sex").getAsInt());
	}

	/** Drags a ruler of the body-data screen to the value, as a finger does, and lets it go. */
	private static void drag(HorizontalNumber ruler, int value) {
		// getScrollXBy turns a ruler value into a scroll offset. The ACTION_UP lets the ruler
		// settle, and the wait ends once its current value matches.
		ruler.scrollTo(ruler.getScrollXBy(value), 0);
		ruler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> ruler.getmCurrent() == value);
	}

	@Test
	public void bodyDataFromMePageIsSavedOnServerAndLocally() throws Exception {
		MainActivity main = meTab();
		PeopleInfoActivity body = launch(click(main, R.id.rlayout_body));
		waitFor(() -> "165".equals(((TextView) body.findViewById(R.id.text_height)).getText().toString()));
		assertEquals("52", ((TextView) body.findViewById(R.id.text_weight)).getText().toString());
		drag(body.findViewById(R.id.wv_weight), 55);
		assertEquals("55", ((TextView) body.findViewById(R.id.text_weight)).getText().toString());
		body.findViewById(R.id.headRight1).performClick();
		waitFor(body::isFinishing);
		assertNull(shadowOf(body).getNextStartedActivity()); // edit 1 only closes
		assertEquals("55", member10001().get("weight").getAsString());
		// bmi follows from weight 55 and the shown height 165: 55 / 1.65² ≈ 20.2, which is stored
		// as "20".
		assertEquals("20", member10001().get("bmi").getAsString());
		// The local member store is updated as well as the server.
		assertEquals("55", UserInfoServiceImpl.create().load("10001").getWeight());
	}

	@Test
	public void firstLoginWithoutBodyDataFillsItInThenMain() throws Exception {
		// Member 10002 has no body data, so this login lands on the body screen with edit 4
		// instead of the main screen.
		PeopleInfoActivity body = loginAs("13800000002", "123456");
		assertEquals(4, body.getIntent().getIntExtra("edit", 0));
		drag(body.findViewById(R.id.wv_height), 176);
		body.findViewById(R.id.headRight1).performClick();
		// With edit 4, saving moves on to the main screen and sets isBody to 1 in the local store.
		Intent next = nextStarted(body);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, UserInfoServiceImpl.create().load("10002").getIsBody());
		assertTrue(BackendServer.list("members").contains("\"height\":\"176\""));
	}

	/** The list of the follow-list page (fragment class) once it shows rows rows. */
	private static ListView followList(CollectionActivity screen, Class<?> page, int rows) {
		// A one-slot array lets the lambda hand the found list out.
		ListView[] list = new ListView[1];
		waitFor(() -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (page.isInstance(f) && f.getView() != null) {
					list[0] = ((TaskCommonListView<?>) f.getView().findViewById(R.id.listView)).getListView();
				}
			}
			// Header rows are subtracted, so rows counts only items.
			return list[0] != null && list[0].getAdapter() != null
					&& list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() == rows;
		});
		// The 300 ms window starts when the count first matched. The assert after it then catches
		// rows added a second time.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled); // a later answer has landed: each row once
		assertEquals(rows, list[0].getAdapter().getCount() - list[0].getHeaderViewsCount());
		return list[0];
	}

	/** The row view the list shows for its index-th item (after the list's header). */
	private static View row(ListView list, int index) {
		// Calling getView with no recycled view builds a fresh row, so its buttons can be clicked
		// even if the list never laid the row out.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	@Test
	public void followListsFollowUnfollowAndOpenUserOrChat() throws Exception {
		MainActivity main = meTab();
		CollectionActivity lists = launch(click(main, R.id.llayout_follow));
		ListView following = followList(lists, AttentionFragment.class, 1);
		View coach = row(following, 0);
		assertEquals("王教练", ((TextView) coach.findViewById(R.id.textUser)).getText().toString());
		// The item click opens the coach's user page with id 10003. The row's own buttons open
		// chat and unfollow.
		following.performItemClick(null, following.getHeaderViewsCount(), 0); // a coach's page
		Intent page = shadowOf(lists).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10003", page.getStringExtra("memberId"));
		coach.findViewById(R.id.btSend).performClick(); // 私信
		Intent chat = shadowOf(lists).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10003", chat.getStringExtra("targetId"));
		coach.findViewById(R.id.btAttention).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否取消关注？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming the dialog removes the 10001→10003 pair from the backend's follows.
		waitFor(() -> !BackendServer.list("follows").contains("{\"memberId\":\"10001\",\"memberAttenId\":\"10003\""));

		lists.findViewById(R.id.rl_tab3).performClick(); // my fans
		ListView fans = followList(lists, FansFragment.class, 1);
		View fan = row(fans, 0);
		assertEquals("张小明", ((TextView) fan.findViewById(R.id.textUser)).getText().toString());
		fan.findViewById(R.id.btAttention).performClick(); // follow back: the list shows both following
		// The follow button's drawable switching to icon_attentioned shows the follow-back in the
		// row.
		waitFor(() -> shadowOf(((ImageView) row(fans, 0).findViewById(R.id.btAttention)).getDrawable())
				.getCreatedFromResId() == R.drawable.icon_attentioned);
		fans.performItemClick(null, fans.getHeaderViewsCount(), 0); // a student's page
		page = shadowOf(lists).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10002", page.getStringExtra("memberId"));

		lists.finish();
		reshow(main);
		// After the coach was unfollowed and a fan followed back, the coach count drops to 0 while
		// follow and fans stay at 1.
		waitFor(() -> "0".equals(text(main, R.id.text_coach)));
		assertEquals("1", text(main, R.id.text_follow));
		assertEquals("1", text(main, R.id.text_fans));
		lists = launch(click(main, R.id.llayout_follow)); // the follow-back's reload flag is still set
		// The follow list now holds the followed-back student in place of the coach.
		View followed = row(followList(lists, AttentionFragment.class, 1), 0);
		assertEquals("张小明", ((TextView) followed.findViewById(R.id.textUser)).getText().toString());
	}

	@Test
	public void favouritesOpenRemoveAndSayWhenGone() throws Exception {
		meTab();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CollectionMainActivity.class);
		CollectionMainActivity favs = launch(start.putExtra("memberId", "10001")); // no caller: started as the code would
		ListView list = ((TaskCommonListView<?>) favs.findViewById(R.id.listView)).getListView();
		int top = list.getHeaderViewsCount();
		// Three favourites are seeded for member 10001, newest first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == top + 3);
		list.performItemClick(null, top, 0); // newest: a course
		Intent course = shadowOf(favs).getNextStartedActivity();
		assertEquals(CourseDetailNewActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("702", course.getStringExtra("courseId"));
		list.performItemClick(null, top + 1, 1); // an article
		Intent article = shadowOf(favs).getNextStartedActivity();
		assertEquals(ArticleXiangQingActivity2.class.getName(), article.getComponent().getClassName());
		assertEquals("1221", article.getStringExtra("articleId"));
		// A favourite whose target is gone shows a toast, and the row's title is replaced by the
		// same text.
		list.performItemClick(null, top + 2, 2); // a course no longer there
		assertEquals("该信息已被删除", toastText());
		assertEquals("该信息已被删除", ((TextView) list.getAdapter().getView(top + 2, null, list).findViewById(R.id.tv_read_title)).getText().toString());

		// A long press on the first row asks before deleting. Confirming removes course 702 from
		// the backend and one row from the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, top, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == top + 2);
		assertFalse(BackendServer.list("collects").contains("\"collectValue\":\"702\""));
	}

	@Test
	public void tasksShowSubTasksAndClaimingRaisesPoints() throws Exception {
		MainActivity main = meTab();
		TaskActivity tasks = launch(click(main, R.id.rlayout_mission));
		TextView summary = tasks.findViewById(R.id.text_summary);
		ListView list = tasks.findViewById(R.id.lv_task);
		waitFor(() -> list.getAdapter().getCount() == 4 && summary.getText().length() > 0);
		// The summary joins level, points and today's done/total tasks. The 120 points match the
		// Me tab's shop-coin value.
		assertEquals("等级 Lv.1    积分 120    今日任务 2/7", summary.getText().toString());

		list.getAdapter().getView(0, null, list).performClick(); // 每日任务: its tasks in a popup
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View subs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("每日任务", ((TextView) subs.findViewById(R.id.text_task_name)).getText().toString());
		// The daily task group lists its 3 sub-tasks in the popup.
		assertEquals(3, ((ViewGroup) subs.findViewById(R.id.llayout_subs)).getChildCount());
		subs.findViewById(R.id.text_close).performClick();

		View done = list.getAdapter().getView(2, null, list); // 完善个人资料, done, points not claimed
		assertEquals("+20积分", ((TextView) done.findViewById(R.id.text_score)).getText().toString());
		done.findViewById(R.id.iv_right).performClick();
		// Claiming adds the task's 20 points, so 120 + 20 = 140. A popup then names the task and
		// the gain.
		waitFor(() -> summary.getText().toString().contains("积分 140"));
		View toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("完善个人资料", ((TextView) toast.findViewById(R.id.text_task_name)).getText().toString());
		assertEquals("+20", ((TextView) toast.findViewById(R.id.text_score)).getText().toString());

		tasks.finish();
		reshow(main);
		// The Me tab shows the new total once it comes back.
		waitFor(() -> "140".equals(text(main, R.id.text_shop_coin)));
	}

	@Test
	public void pointsMallOpensTheMembersPageServedByTheBackend() throws Exception {
		MainActivity main = meTab();
		BrowserActivity mall = launch(click(main, R.id.rlayout_shop));
		WebView web = mall.findViewById(R.id.browser);
		String url = shadowOf(web).getLastLoadedUrl();
		// The mall url ends with the member id 10001 and then 1.
		assertEquals("http://www.fitapp.example/fitapp/app/index.html#/goodsList/10001/1", url);
		// The page is fetched straight from the backend to check that it is served there.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("积分商城"));
		}
		// The WebView client closes the screen when it is asked to load this url.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.fitapp.example/fitapp/outface/mall?action=000001");
		assertTrue(mall.isFinishing()); // the mall's way back closes it
	}

	@Test
	public void photosFullScreenHeadAndAlbum() throws Exception {
		MainActivity main = meTab();
		ImageViewPageActivity head = launch(click(main, R.id.civ_coach_head));
		assertEquals(1, ((ViewPager) head.findViewById(R.id.vPager)).getAdapter().getCount());
		assertEquals(View.GONE, head.findViewById(R.id.headMiddle).getVisibility()); // one picture: no counter

		Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageViewPageActivity.class);
		ImageViewPageActivity album = launch(start.putExtra("memberId", "10001")); // album mode, as a user page starts it
		ViewPager pager = album.findViewById(R.id.vPager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		TextView counter = album.findViewById(R.id.headMiddle);
		assertEquals("1/2", counter.getText().toString());
		pager.setCurrentItem(1); // swipe
		// The counter is 1-based: the current index plus one, over the count.
		assertEquals("2/2", counter.getText().toString());
	}

	@Test
	public void anEmptyNickStaysEmptyWhenTheProfileIsSavedAgain() throws Exception {
		MainActivity main = meTab();
		MyInfoActivity info = launch(click(main, R.id.llayout_edit));
		EditText nick = info.findViewById(R.id.edit_nick);
		waitFor(() -> "林小雨".equals(nick.getText().toString()));
		// An empty nick is saved as empty rather than refused.
		nick.setText("");
		info.findViewById(R.id.text_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("", member10001().get("nick").getAsString());

		reshow(main);
		MyInfoActivity again = launch(click(main, R.id.llayout_edit));
		waitFor(() -> "10001".equals(((TextView) again.findViewById(R.id.text_memberid)).getText().toString()));
		// Saving again without edits must keep the nick empty.
		again.findViewById(R.id.text_save).performClick();
		waitFor(again::isFinishing);
		assertEquals("", member10001().get("nick").getAsString());
	}
}
