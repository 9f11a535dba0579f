/*
 * Drives the group and activity screens as logged-in members, reaching each one through a user's
 * clicks and launching each intent the previous screen starts. Group rows are found by teamId in
 * the adapter's data, while click positions follow the ListView's own numbering, in which
 * pull-to-refresh lists put a header at position 0. Fields keep my groups' controller, the Train
 * tab's list and the dismissed group's screens, so later steps of the same test can resume or
 * check them. Backend effects are checked in BackendServer's JSON lists, and chat effects through
 * RongIMClient.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.student.act.ActAllGroupListActivity;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.act.ActDetailAdverPagerFragment;
import com.galtenor.student.act.ActGroupListActivity2;
import com.galtenor.student.act.ActSignupActivity;
import com.galtenor.student.act.ActSignupListActivity;
import com.galtenor.student.act.AllActListActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.GroupDongTaiActivity;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.GroupMemberEntity;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.group.GroupDetailActivity;
import com.galtenor.student.group.GroupDismissActivity;
import com.galtenor.student.group.GroupMemberActivity;
import com.galtenor.student.group.ReviewActivity;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.msg.QuanZiPingLunActivity;
import com.galtenor.student.view.TaskCommonListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Groups (page, details, members, quit, dismiss, review, invite) and activities. */
public class GroupJobsTest extends AppTestBase {

	/** Logs in as the member and opens the main screen's tab; returns the tab's view. */
	private static View tab(String mobile, int tabId) throws Exception {
		MainActivity main = loginAs(mobile, "123456");
		main.findViewById(tabId).performClick();
		// Idling the main looper runs the tab's fragment transaction, so findFragmentById returns
		// the tab just shown.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
	}

	/** Clicks the view and starts the screen it opens. */
	private static <T extends Activity> T open(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		return launch(nextStarted(from));
	}

	/** The list's own rows, without the header a pull-to-refresh list puts ahead of them. */
	private static Adapter items(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps row position of the list as a user does and starts the screen it opens. */
	private static <T extends Activity> T openRow(Activity from, ListView list, int position) throws Exception {
		// The wait uses the wrapped adapter, but the click position is the ListView's, so in a
		// list with a header the first row is position 1.
		waitFor(() -> items(list) != null && items(list).getCount() > 0);
		// With a null view, performItemClick still calls the list's item listener with this
		// position and id.
		list.performItemClick(null, position, position);
		return launch(nextStarted(from));
	}

	/** Taps the row of the group teamId in a list of groups (the Train tab's, my groups; the member's other groups are listed too) and starts its page. */
	private static GroupActivity openGroup(Activity from, ListView list, String teamId) throws Exception {
		waitFor(() -> items(list) != null && items(list).getCount() > 0);
		int row = 0;
		// The scan index is also the click position, so this suits only lists without a header,
		// such as my groups and the Train tab's list.
		while (!teamId.equals(((GroupDetailInfo) items(list).getItem(row)).teamId)) {
			row++;
		}
		return openRow(from, list, row);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Kept so a test can pause and resume my groups, after which the screen shows the list again.
	 */
	private ActivityController<ActGroupListActivity2> myGroups;
	/**
	 * Set by myGroup and read later to watch the open Train tab drop a group the member quits.
	 */
	private ListView trainGroups;

	private static boolean lists(ListView groups, String teamId) {
		// The adapter is read as it is, with no unwrapping, which fits the headerless Train tab
		// list.
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			if (teamId.equals(((GroupDetailInfo) groups.getAdapter().getItem(i)).teamId)) {
				return true;
			}
		}
		return false;
	}

	/** The group 力量训练营 (902) as member 13800000001 reaches it: Message tab, 小组, its row among my groups. */
	private GroupActivity myGroup() throws Exception {
		View msg = tab("13800000001", R.id.tab_msg);
		trainGroups = ((Activity) msg.getContext()).findViewById(R.id.lv_group); // the Train tab, open behind
		msg.findViewById(R.id.rl_group).performClick();
		// Built through a controller instead of launch so the test can later pause and resume this
		// screen.
		myGroups = Robolectric.buildActivity(ActGroupListActivity2.class, nextStarted((Activity) msg.getContext())).setup();
		ActGroupListActivity2 groups = myGroups.get();
		return openGroup(groups, (ListView) groups.findViewById(R.id.wslv_act_list), "902");
	}

	private static ListView taskList(View root) {
		return ((TaskCommonListView<?>) root.findViewById(R.id.listView)).getListView();
	}

	@Test
	public void recommendedGroupsOpenTheGroupPage() throws Exception {
		View find = tab("13800000001", R.id.tab_find);
		find.findViewById(R.id.rl_group).performClick();
		ActAllGroupListActivity list = launch(nextStarted((Activity) find.getContext()));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> items(rows) != null && items(rows).getCount() > 0);
		int row = 0;
		// The index counts the wrapped adapter's rows only.
		while (!"903".equals(((GroupDetailInfo) items(rows).getItem(row)).teamId)) {
			row++;
		}
		// The pull-to-refresh list counts its rows from 1 (row 0 is its header).
		GroupActivity group = openRow(list, rows, row + 1);
		assertEquals("903", group.getIntent().getStringExtra("teamId"));
		waitFor(() -> text(group.findViewById(R.id.headMiddle)).equals("瑜伽小组"));
		// Group 903 has no posts, so its empty view shows.
		assertEquals(View.VISIBLE, group.findViewById(R.id.tv_data_none).getVisibility());
	}

	@Test
	public void myGroupsOpenTheGroupPageWithItsPostsAndTheirComments() throws Exception {
		GroupActivity group = myGroup();
		assertEquals("902", group.getIntent().getStringExtra("teamId"));
		ListView posts = group.findViewById(R.id.lv_group_dyn);
		// Group 902 starts with two posts, the first being the member's own.
		waitFor(() -> posts.getAdapter().getCount() == 2);
		// getView with no convertView binds a fresh row from the adapter's current data.
		View first = posts.getAdapter().getView(0, null, posts);
		assertEquals("深蹲终于到60公斤了", text(first.findViewById(R.id.content)));
		assertEquals("林小雨", text(first.findViewById(R.id.textName)));
		first.findViewById(R.id.pinlun).performClick(); // a post's comments (see FeedJobsTest)
		QuanZiPingLunActivity comments = launch(nextStarted(group));
		assertEquals("深蹲终于到60公斤了", text(comments.findViewById(R.id.content)));
		String before = text(comments.findViewById(R.id.text_pinlu_count));
		((EditText) comments.findViewById(R.id.et_huifu)).setText("加油");
		comments.findViewById(R.id.tv_huifu).performClick();
		// The wait is for any change of the count, so it does not rest on the starting value.
		waitFor(() -> !before.equals(text(comments.findViewById(R.id.text_pinlu_count))));
		String count = text(comments.findViewById(R.id.text_pinlu_count)); // the group page's row counts it too
		// Rebinding the group page's first row shows the same count, so the comment screen updated
		// the open page's data.
		assertEquals(count, text(posts.getAdapter().getView(0, null, posts).findViewById(R.id.pinluncount)));

		comments.findViewById(R.id.right1).performClick(); // my post: delete it
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.text_dongtai_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(comments::isFinishing);
		waitFor(() -> posts.getAdapter().getCount() == 1); // gone from the open group page
	}

	@Test
	public void groupPagePostsIntoTheGroup() throws Exception {
		GroupActivity group = myGroup();
		GroupDongTaiActivity post = open(group, R.id.tv_group_post);
		// The post screen gets the group's teamId from the group page.
		assertEquals("902", post.getIntent().getStringExtra("teamId"));
		((EditText) post.findViewById(R.id.content)).setText("今天练了腿");
		post.findViewById(R.id.headRight).performClick();
		waitFor(post::isFinishing);
		// The group page started the post screen for result; once handed OK it shows the new post
		// first among three.
		shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ListView posts = group.findViewById(R.id.lv_group_dyn);
		waitFor(() -> posts.getAdapter().getCount() == 3);
		assertEquals("今天练了腿", text(posts.getAdapter().getView(0, null, posts).findViewById(R.id.content)));
	}

	@Test
	public void detailsMembersLeaderMapAndQuit() throws Exception {
		GroupActivity group = myGroup();
		GroupDetailActivity detail = open(group, R.id.headRight);
		waitFor(() -> text(detail.findViewById(R.id.text_leader_name)).equals("王教练"));
		assertEquals("力量训练营", text(detail.findViewById(R.id.text_group_name)));
		// The member, not the leader 王教练, sees the quit entry.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.text_group_quite).getVisibility());

		detail.findViewById(R.id.civ_head_leader).performClick();
		Intent leader = shadowOf(detail).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), leader.getComponent().getClassName());
		// The leader's page is a DynamicActivity keyed by memberId 10003.
		assertEquals("10003", leader.getStringExtra("memberId"));

		// No map app is installed: MapUtil's own fallback tells so.
		detail.findViewById(R.id.rlayout_location).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无可打开程序", ShadowToast.getTextOfLatestToast());

		GroupMemberActivity members = open(detail, R.id.rlayout_member);
		ListView list = taskList(members.getWindow().getDecorView());
		waitFor(() -> items(list) != null && items(list).getCount() == 3);
		// BackendServer.sentInClear must report false for the v2/infor/teamLeaguer path.
		assertFalse(BackendServer.sentInClear("v2/infor/teamLeaguer"));
		View third = items(list).getView(2, null, list);
		assertEquals("李健身", text(third.findViewById(R.id.text_name)));
		// Following the third member stores a follow with memberAttenId 10902.
		third.findViewById(R.id.iv_follow).performClick();
		waitFor(() -> BackendServer.list("follows").contains("\"memberAttenId\":\"10902\""));

		// The Train tab must list 902 before quitting, so the later wait really sees it dropped.
		waitFor(() -> lists(trainGroups, "902"));
		detail.findViewById(R.id.text_group_quite).performClick();
		waitFor(detail::isFinishing);
		waitFor(() -> !lists(trainGroups, "902")); // the open Train tab drops it
		// The membership record 906 is gone from teamMembers.
		assertFalse(BackendServer.list("teamMembers").contains("\"leaguerId\":\"906\""));
		// Back on my groups, the list no longer holds the group: 晨练小组 is left.
		myGroups.pause().resume();
		ListView mine = myGroups.get().findViewById(R.id.wslv_act_list);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		assertEquals("701", ((GroupDetailInfo) mine.getAdapter().getItem(0)).teamId);
		assertEquals("暂无小组", text(myGroups.get().findViewById(R.id.text_no_active))); // its empty text
	}

	@Test
	public void inviteAFollowerToTheGroup() throws Exception {
		GroupActivity group = myGroup();
		waitFor(() -> text(group.findViewById(R.id.headMiddle)).equals("力量训练营"));
		CollectionActivity follows = open(group, R.id.tv_group_invite);
		// The pager shows the followed members (page 1, 关注): 王教练.
		ListView list = taskList(follows.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView());
		waitFor(() -> items(list) != null && items(list).getCount() == 1);
		// The follows list has a header, so its one row is clicked at position 1.
		list.performItemClick(null, 1, 1);
		waitFor(follows::isFinishing);
		// An array holds the message because the anonymous callback can only write through an
		// effectively final local.
		Message[] sent = new Message[1];
		// Reads the latest private message to 10003, 王教练, the followed member who was invited.
		RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "10003", 1,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						sent[0] = messages.get(0);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
		waitFor(() -> sent[0] != null);
		ZanChatMessage invite = (ZanChatMessage) sent[0].getContent();
		// zanType 8 marks the invite card, and its extra holds the group's name.
		assertEquals("8", invite.getZanType());
		assertTrue(invite.getZanExtra().contains("小组邀请：力量训练营"));
	}

	/**
	 * Set by dismissScreen so the dismiss tests can check that the group page and the details
	 * close too.
	 */
	private GroupActivity page;
	private GroupDetailActivity details;

	/** The leader 13800000001 opens the dismiss screen of 晨跑小组 (901): Train tab group row, 详情, menu, 解散小组. */
	private GroupDismissActivity dismissScreen() throws Exception {
		View train = tab("13800000001", R.id.tab_train);
		page = openGroup((Activity) train.getContext(), train.findViewById(R.id.lv_group), "901");
		assertEquals("901", page.getIntent().getStringExtra("teamId"));
		details = open(page, R.id.headRight);
		// The more button shows once the details have loaded, so it is awaited before the menu is
		// opened.
		waitFor(() -> details.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.iv_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The menu's 解散小组 entry carries the xiangce id.
		menu.getContentView().findViewById(R.id.xiangce).performClick();
		return launch(nextStarted(details));
	}

	/** The stand-in's record of the named list whose key holds value. */
	private static JsonObject record(String list, String key, String value) {
		// Parses the list on each call and returns the first match, or null when no record holds
		// the value.
		for (JsonElement e : JsonParser.parseString(BackendServer.list(list)).getAsJsonArray()) {
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The app's toasts carry a custom view, whose toast_content holds the message.
		return toast == null ? null : text(toast.getView().findViewById(R.id.toast_content));
	}

	/** Asks for the code and returns the one the stand-in "sent" for the team. */
	private static String requestCode(GroupDismissActivity dismiss) {
		dismiss.findViewById(R.id.text_get_code).performClick();
		// The button turning to 重发 shows the code request has been answered, so the code is
		// already in the codes list.
		waitFor(() -> text(dismiss.findViewById(R.id.text_get_code)).startsWith("重发"));
		JsonArray codes = JsonParser.parseString(BackendServer.list("codes")).getAsJsonArray();
		// The last entry of codes is the newest, the one just requested.
		return codes.get(codes.size() - 1).getAsJsonObject().get("code").getAsString();
	}

	@Test
	public void leaderDismissesTheGroupWithTheCode() throws Exception {
		GroupDismissActivity dismiss = dismissScreen();
		String code = requestCode(dismiss);
		((EditText) dismiss.findViewById(R.id.edit_code)).setText(code);
		dismiss.findViewById(R.id.text_commit).performClick();
		waitFor(dismiss::isFinishing);
		assertTrue(page.isFinishing());
		assertTrue(details.isFinishing());
		// Dismissing sets the team's state to 3 rather than removing its record.
		assertEquals(3, record("teams", "teamId", "901").get("state").getAsInt());
		// A new MainActivity loads the Train tab's groups again instead of reusing the earlier
		// screen.
		ListView groups = launch(new Intent(page, MainActivity.class)).findViewById(R.id.lv_group); // a new start
		waitFor(() -> items(groups) != null && items(groups).getCount() == 2); // 力量训练营, 晨练小组
		for (int i = 0; i < 2; i++) {
			assertFalse("901".equals(((GroupDetailInfo) items(groups).getItem(i)).teamId));
		}
		GroupActivity gone = launch(new Intent(page, GroupActivity.class).putExtra("teamId", "901")); // its posts are gone too
		waitFor(() -> gone.findViewById(R.id.tv_data_none).getVisibility() == View.VISIBLE);
	}

	@Test
	public void wrongDismissCodeIsRefused() throws Exception {
		GroupDismissActivity dismiss = dismissScreen();
		String code = requestCode(dismiss);
		((EditText) dismiss.findViewById(R.id.edit_code)).setText(code.equals("000000") ? "111111" : "000000");
		dismiss.findViewById(R.id.text_commit).performClick();
		// The refusal shows as a toast while the dismiss screen and the group page stay open.
		waitFor(() -> "验证码错误".equals(toastText()));
		assertFalse(dismiss.isFinishing());
		assertFalse(page.isFinishing());
	}

	@Test
	public void leaderApprovesAJoinRequestFromTheChatCard() throws Exception {
		// The applicant's client (another member's, not the app's) sends the join request card to the leader.
		ZanChatMessage ask = new ZanChatMessage();
		// zanType 7 with contentId 901 makes the card a request to join group 901.
		ask.setZanType("7");
		ask.setZanExtra("{\"contentId\":\"901\",\"content\":\"张小明申请加入晨跑小组\"}");
		// connectOther sends as member 10002 to 10001, the leader's member id.
		RongIMClient.connectOther("10002").sendMessage(Conversation.ConversationType.PRIVATE, "10001", ask, "", "",
				new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer messageId) {
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
					}
				}, null);
		View msg = tab("13800000001", R.id.tab_msg);
		MainActivity main = (MainActivity) msg.getContext();
		// The new conversation is the first row of the Message tab's list.
		ChatActivity chat = openRow(main, (ListView) msg.findViewById(R.id.listView), 0);
		assertEquals("10002", chat.getIntent().getStringExtra("targetId"));
		ListView messages = chat.findViewById(R.id.listView);
		waitFor(() -> messages.getAdapter().getCount() > 0);
		View card = messages.getAdapter().getView(0, null, messages);
		assertEquals("张小明申请加入晨跑小组", text(card.findViewById(R.id.text_active_name)));
		card.findViewById(R.id.rl_active).performClick();
		ReviewActivity review = launch(nextStarted(chat));
		// The title is the card's content followed by 小组, as this screen shows it.
		waitFor(() -> text(review.findViewById(R.id.text_title)).equals("申请加入晨跑小组小组"));
		assertEquals("张小明", text(review.findViewById(R.id.text_name)));
		review.findViewById(R.id.text_agree).performClick();
		waitFor(review::isFinishing);

		// The group's member list now holds the applicant; no request is left.
		main.findViewById(R.id.tab_train).performClick();
		GroupActivity group = openGroup(main, main.findViewById(R.id.lv_group), "901");
		GroupDetailActivity detail = open(group, R.id.headRight);
		GroupMemberActivity members = open(detail, R.id.rlayout_member);
		ListView list = taskList(members.getWindow().getDecorView());
		// The applicant joins as the fourth member, at the end of the list.
		waitFor(() -> items(list) != null && items(list).getCount() == 4);
		assertEquals("张小明", text(items(list).getView(3, null, list).findViewById(R.id.text_name)));
		members.findViewById(R.id.rlayout_right).performClick();
		waitFor(() -> items(list).getCount() == 0);
	}

	/** The Find tab's 全部活动 list as 13800000001 sees it, and the first activity's detail (力量训练公开课). */
	private ActDetailActivity firstActivity() throws Exception {
		View find = tab("13800000001", R.id.tab_find);
		waitFor(() -> find.findViewById(R.id.rl_act_more).getVisibility() == View.VISIBLE);
		find.findViewById(R.id.rl_act_more).performClick();
		AllActListActivity list = launch(nextStarted((Activity) find.getContext()));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		// Position 1 is the first activity, because the pull-to-refresh header takes position 0.
		ActDetailActivity detail = openRow(list, rows, 1);
		waitFor(() -> text(detail.findViewById(R.id.tv_name)).equals("力量训练公开课"));
		return detail;
	}

	@Test
	public void activitiesListDetailAndItsGroup() throws Exception {
		ActDetailActivity detail = firstActivity();
		// The activity's id arrives in the EXTRA_PARAMS_ID extra.
		assertEquals("901", detail.getIntent().getStringExtra("EXTRA_PARAMS_ID"));
		assertEquals("已报名 1/20", text(detail.findViewById(R.id.tv_num)));
		ViewPager banner = detail.findViewById(R.id.vp_adver);
		// An endless carousel: page 3 shows the second of the two pictures again.
		ActDetailAdverPagerFragment page = (ActDetailAdverPagerFragment) banner.getAdapter().instantiateItem(banner, 3);
		assertEquals("http://www.app.example/img/exercise901b.png", page.getArguments().getSerializable("URL"));
		assertEquals("力量训练营", text(detail.findViewById(R.id.tv_team)));
		// The activity's team link opens its group, 902.
		GroupActivity group = open(detail, R.id.tv_team);
		assertEquals("902", group.getIntent().getStringExtra("teamId"));
	}

	@Test
	public void signUpForAnActivity() throws Exception {
		ActDetailActivity detail = firstActivity();
		ActSignupActivity signup = open(detail, R.id.tv_signup);
		EditText phone = signup.findViewById(R.id.et_phone);
		// Spaces only count as empty, and the refusal shows in a popup rather than a toast, before
		// any request.
		phone.setText("  ");
		signup.findViewById(R.id.tv_commit).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("请填写正确的手机号码", text(popup.getContentView().findViewById(R.id.toast_content)));
		// A malformed number is refused by the stand-in: the screen stays and nothing is stored.
		phone.setText("1380000");
		signup.findViewById(R.id.tv_commit).performClick();
		// The progress dialog closes once the refused request is answered.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(signup.isFinishing());
		assertFalse(BackendServer.list("exerciseSignups").contains("\"memberId\":\"10001\""));

		phone.setText("13800000001");
		signup.findViewById(R.id.tv_commit).performClick();
		waitFor(signup::isFinishing);
		// Success shows as a toast after the screen closes.
		assertEquals("报名成功", toastText());
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		// Back on the detail, the stand-in's state says the member has signed up: no second sign-up.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(() -> text(detail.findViewById(R.id.tv_signup)).equals("已报名"));
		assertFalse(detail.findViewById(R.id.tv_signup).isClickable());
		// The sign-up count rises from 1 to 2 of 20.
		assertEquals("已报名 2/20", text(detail.findViewById(R.id.tv_num)));
	}

	@Test
	public void seeWhoSignedUp() throws Exception {
		ActSignupListActivity list = open(firstActivity(), R.id.tv_signup_list);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		// One sign-up exists in the data: 李健身, with the phone number shown beside the name.
		waitFor(() -> items(rows).getCount() == 1);
		View row = items(rows).getView(0, null, rows);
		assertEquals("李健身", text(row.findViewById(R.id.tv_textview1)));
		assertEquals("13800000902", text(row.findViewById(R.id.tv_textview2)));
	}

	@Test
	public void memberRowReusedFromOwnRowStillOffersFollow() throws Exception {
		GroupActivity group = myGroup();
		GroupDetailActivity detail = open(group, R.id.headRight);
		waitFor(() -> text(detail.findViewById(R.id.text_leader_name)).equals("王教练"));
		GroupMemberActivity members = open(detail, R.id.rlayout_member);
		ListView list = taskList(members.getWindow().getDecorView());
		waitFor(() -> items(list) != null && items(list).getCount() == 3);
		int me = 0;
		// Finds the member's own row by memberId, since its position is not fixed.
		while (!"10001".equals(((GroupMemberEntity) items(list).getItem(me)).memberId)) {
			me++;
		}
		View row = items(list).getView(me, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.iv_follow).getVisibility()); // no following oneself
		row = items(list).getView(2, row, list); // the same row scrolled onto 李健身
		assertEquals("李健身", text(row.findViewById(R.id.text_name)));
		// Passing the member's own row as convertView checks that binding another member sets the
		// follow button back to visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_follow).getVisibility());
	}
}
