/*
 * Drives the Find tab and the community circle as a logged-in member under Robolectric. Each test
 * clicks views, launches the intents the screens start, and checks both the shown text and the
 * JSON lists that BackendServer holds. The helpers unwrap the header adapter of pull-to-refresh
 * lists so row positions count only data rows, build each row's view fresh so its click listeners
 * are bound, and read the latest toast, dialog or popup menu. Screens started for result are
 * answered by hand with receiveResult, in the order a user would close them.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.act.ActAllGroupListActivity;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.act.AllActListActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.dongtai.CircleDongTaiActivity;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.GroupDongTaiActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.dongtai.UserCoursesActivity;
import com.galtenor.student.dongtai.UserDynamicActivity;
import com.galtenor.student.dongtai.UserGroupsActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AddressInfo;
import com.galtenor.student.find.CoachRecActivity;
import com.galtenor.student.find.FindFragmentNew;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.find.article.TopicArticleListActivity;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.home.CourseTypeMainActivity;
import com.galtenor.student.me.BrowserActivity;
import com.galtenor.student.me.CameraPreviewActivity;
import com.galtenor.student.me.UserBaseInfoActivity;
import com.galtenor.student.msg.AddressActivity;
import com.galtenor.student.msg.CommentMainActivity;
import com.galtenor.student.msg.CreateAddressActivity;
import com.galtenor.student.msg.QuanZiPingLunActivity;
import com.galtenor.student.msg.ShequActivity;
import com.galtenor.student.view.TaskCommonListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The Find tab and the social feed (user pages, follow, like, comment, post). */
public class FeedJobsTest extends AppTestBase {

	/** Logs in and opens the Find tab; returns the main screen once the experts' posts are shown. */
	private static MainActivity findTab(String mobile) throws Exception {
		MainActivity main = loginAs(mobile, "123456");
		main.findViewById(R.id.tab_find).performClick();
		// The Find tab's views are built after the tab switch, so the list can be absent at first;
		// a null view and an empty adapter both keep the wait going.
		waitFor(() -> main.findViewById(R.id.wslv_coach) != null
				&& ((ListView) main.findViewById(R.id.wslv_coach)).getAdapter().getCount() > 0);
		return main;
	}

	/** The list's row at position (headers left out) as the list would show it (the rows' listeners are set when bound). */
	private static View row(ListView list, int position) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Positions here leave the headers out, and a null convertView makes the adapter inflate
		// and bind a new row, which is what gives its views working listeners for performClick.
		return adapter.getView(position, null, list);
	}

	/** The position of the list's row whose view id shows text, or -1 (the lists hold other areas' records too). */
	private static int rowWith(ListView list, int id, String text) {
		// Each step inflates a row until one matches, and the text must match exactly, so a
		// reformatted label is not found and -1 comes back.
		for (int i = 0; i < rows(list); i++) {
			if (text.equals(text(row(list, i), id))) {
				return i;
			}
		}
		return -1;
	}

	private static int rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// A list with no adapter yet counts as 0 rows, so waits built on this helper can start
		// before the data arrives.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter == null ? 0 : adapter.getCount();
	}

	private static ListView pullList(Activity activity, int id) {
		// The pull-to-refresh view wraps a plain ListView, which is the one holding the adapter
		// and the header.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Logs in and opens the community circle (Message tab → 圈子) once its posts are shown. */
	private static ShequActivity circle(String mobile) throws Exception {
		MainActivity main = loginAs(mobile, "123456");
		main.findViewById(R.id.tab_msg).performClick();
		// The Message tab's views appear only after the switch, so the 圈子 entry is awaited before
		// it is clicked.
		waitFor(() -> main.findViewById(R.id.xiaoxi_quanzi) != null);
		main.findViewById(R.id.xiaoxi_quanzi).performClick();
		ShequActivity shequ = launch(shadowOf(main).getNextStartedActivity());
		waitFor(() -> rows(pullList(shequ, R.id.listView)) > 0);
		return shequ;
	}

	private static void clickDialogOk() {
		// Takes the latest dialog shown anywhere, so it must follow straight after the action that
		// opened the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	private static boolean stored(String list, String... parts) {
		// The list comes back as JSON text, and each part must occur in it as a substring. Key
		// order and quoting in the serialized JSON therefore matter, and with no parts the answer
		// is true.
		String json = BackendServer.list(list);
		for (String part : parts) {
			if (!json.contains(part)) {
				return false;
			}
		}
		return true;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String toast() {
		// The app's toasts use a custom view, so the text is read from its toast_content view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static String started(Activity from) {
		// Consumes the next started intent, so two calls check two separate launches.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void findTabShowsBannersAndExpertsAndOpensItsScreens() throws Exception {
		MainActivity main = findTab("13800000001");
		ListView experts = main.findViewById(R.id.wslv_coach);
		// The member sees two expert posts: row 0 is 王教练's and row 1 is 李教练's, as the later tests
		// use them.
		assertEquals(2, experts.getAdapter().getCount());
		assertEquals("王教练", text(row(experts, 0), R.id.tv_nick));
		assertEquals("今天的深蹲训练，注意膝盖方向", text(row(experts, 0), R.id.text_content));

		ViewPager banners = main.findViewById(R.id.sport_viewpager);
		waitFor(() -> banners.getAdapter() != null);
		Class<?>[] opens = {UserInfoActivity.class, BrowserActivity.class, CourseDetailNewActivity.class,
				ArticleListActivity.class, ArticleXiangQingActivity2.class, GroupActivity.class, ActDetailActivity.class};
		// One hint dot per banner, so the dot count must equal the number of expected screens,
		// which follow the banners' order.
		assertEquals(opens.length, ((LinearLayout) main.findViewById(R.id.hint_points)).getChildCount());
		// The Find tab's fragment is the second one held by the main screen's fragment manager.
		Fragment find = main.getSupportFragmentManager().getFragments().get(1);
		assertTrue(find instanceof FindFragmentNew);
		// Pages are addressed relative to the current item rather than from 0, so the loop works
		// wherever the pager starts.
		int first = banners.getCurrentItem();
		for (int i = 0; i < opens.length; i++) {
			banners.setCurrentItem(first + i, false);
			// Switching without smooth scroll and then idling the main looper lets the pager
			// attach the page's fragment before it is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment banner = find.getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.sport_viewpager + ":" + (first + i));
			banner.getView().findViewById(R.id.sport_viewpager_image).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), open.getComponent().getClassName());
			// Only the article banner's screen is launched, to check that it loads its article's
			// title.
			if (opens[i] == ArticleXiangQingActivity2.class) {
				Activity article = launch(open);
				waitFor(() -> "减脂第一课：热量缺口".equals(text(article, R.id.tv_title)));
			}
		}

		ListView acts = main.findViewById(R.id.wslv_act);
		waitFor(() -> rowWith(acts, R.id.tv_textview1, "周末城市夜跑") >= 0);
		int act = rowWith(acts, R.id.tv_textview1, "周末城市夜跑");
		// The child index is the position minus the first visible position; a height above 0 shows
		// that the row is laid out where a user could tap it.
		View shown = acts.getChildAt(act - acts.getFirstVisiblePosition());
		assertTrue(shown != null && shown.getHeight() > 0);
		acts.performItemClick(shown, act, 0);
		assertEquals(ActDetailActivity.class.getName(), started(main));
		assertEquals("课程", text(main, R.id.rl_topic));

		int[] buttons = {R.id.right1, R.id.rl_group, R.id.rl_topic, R.id.rl_act, R.id.rl_act_more, R.id.rl_coach_more};
		Class<?>[] screens = {SearchMainActivity.class, ActAllGroupListActivity.class, CourseTypeMainActivity.class,
				TopicArticleListActivity.class, AllActListActivity.class, CoachRecActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// Each entry must be laid out with a height, not only present in the layout, before it
			// is clicked.
			assertTrue(main.findViewById(buttons[i]).getHeight() > 0);
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
		}
	}

	@Test
	public void coachRecommendationsListExpertsWithChat() throws Exception {
		MainActivity main = findTab("13800000001");
		main.findViewById(R.id.rl_coach_more).performClick();
		CoachRecActivity rec = launch(shadowOf(main).getNextStartedActivity());
		ListView list = pullList(rec, R.id.listView);
		// Two rows means both experts have loaded.
		waitFor(() -> rows(list) == 2);
		View second = row(list, 1);
		assertEquals("李教练", text(second, R.id.tv_nick));
		second.findViewById(R.id.tv_send_msg).performClick();
		Intent chat = shadowOf(rec).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is keyed by the expert's member id, the same 10801 that the follow test stores.
		assertEquals("10801", chat.getStringExtra("targetId"));
	}

	@Test
	public void studentPageShowsTheirPostsAndMine() throws Exception {
		ShequActivity shequ = circle("13800000001");
		View first = row(pullList(shequ, R.id.listView), 0);
		assertEquals("赵跑跑", text(first, R.id.tv_nick));
		// rl_top is the row's author block, which opens that author's page.
		first.findViewById(R.id.rl_top).performClick();
		DynamicActivity page = launch(shadowOf(shequ).getNextStartedActivity());
		waitFor(() -> text(page, R.id.text_name).equals("赵跑跑"));
		assertEquals("1", text(page, R.id.text_follow));
		assertEquals("动态 1", text(page, R.id.text_left));
		ListView posts = pullList(page, R.id.listview);
		waitFor(() -> rows(posts) == 1);
		assertEquals("五公里跑完，打卡", text(row(posts, 0), R.id.text_content));
		page.findViewById(R.id.iv_base_info).performClick();
		assertEquals(UserBaseInfoActivity.class.getName(), started(page));

		// Row 1 is the logged-in member's own post (林小雨), so this page is the member's own and
		// hides follow and chat.
		row(pullList(shequ, R.id.listView), 1).findViewById(R.id.rl_top).performClick();
		DynamicActivity myPage = launch(shadowOf(shequ).getNextStartedActivity());
		waitFor(() -> text(myPage, R.id.text_name).equals("林小雨"));
		assertEquals(View.GONE, myPage.findViewById(R.id.llayout_follow_and_chat).getVisibility());
	}

	@Test
	public void coachPageShowsProfileAndPosts() throws Exception {
		MainActivity main = findTab("13800000001");
		row(main.findViewById(R.id.wslv_coach), 0).findViewById(R.id.rl_top).performClick();
		UserInfoActivity coach = launch(shadowOf(main).getNextStartedActivity());
		waitFor(() -> text(coach, R.id.tv_name).equals("王教练"));
		assertEquals("粉丝 2", text(coach, R.id.tv_fans_count));
		// The logged-in member already follows 王教练 in the backend data, unlike 李教练 in the follow
		// test.
		assertEquals("已关注", text(coach, R.id.tv_follow));
		assertEquals(1, ((ListView) coach.findViewById(R.id.fh_listview_dynamic)).getAdapter().getCount());
		coach.findViewById(R.id.rlayout_dynamic_top).performClick();
		UserDynamicActivity posts = launch(shadowOf(coach).getNextStartedActivity());
		ListView list = pullList(posts, R.id.listview);
		waitFor(() -> rows(list) == 1);
		assertEquals("今天的深蹲训练，注意膝盖方向", text(row(list, 0), R.id.text_content));
		// The coach page's next started intent is now the chat, because the posts screen's intent
		// was taken by the launch above.
		coach.findViewById(R.id.llayout_msg).performClick();
		assertEquals(ChatActivity.class.getName(), started(coach));

		coach.findViewById(R.id.rlayout_course_top).performClick();
		UserCoursesActivity courses = launch(shadowOf(coach).getNextStartedActivity());
		ListView courseList = pullList(courses, R.id.listview);
		waitFor(() -> rowWith(courseList, R.id.textview1, "新手深蹲入门") >= 0);
		coach.findViewById(R.id.rlayout_group_top).performClick();
		UserGroupsActivity groups = launch(shadowOf(coach).getNextStartedActivity());
		ListView groupList = groups.findViewById(R.id.listview_group);
		waitFor(() -> groupList.getAdapter() != null);
		assertTrue(rowWith(groupList, R.id.tv_group_name, "晨跑小组") >= 0);
		coach.findViewById(R.id.rlayout_base_info).performClick();
		UserBaseInfoActivity info = launch(shadowOf(coach).getNextStartedActivity());
		// The label holds the caption, four spaces and the nickname, so the whole string is
		// compared.
		waitFor(() -> text(info, R.id.tv_nick).equals("昵称    王教练"));
	}

	@Test
	public void followAndUnfollowAnExpert() throws Exception {
		MainActivity main = findTab("13800000001");
		ListView experts = main.findViewById(R.id.wslv_coach);
		View follow = row(experts, 1).findViewById(R.id.tv_attention);
		follow.performClick();
		// The second click comes only after the tag turns Boolean.FALSE, the state in which the
		// click shows the unfollow dialog checked below.
		waitFor(() -> follows("10001", "10801") && Boolean.FALSE.equals(follow.getTag()));
		follow.performClick();
		assertEquals("是否取消关注?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
		clickDialogOk();
		// Confirming the dialog must remove the follow record; the wait fails if it stays.
		waitFor(() -> !follows("10001", "10801"));
	}

	@Test
	public void followingOrMessagingMyselfIsRefused() throws Exception {
		// 13800000003 logs in as 王教练 (member 10003), so the first expert post and its page are the
		// member's own.
		MainActivity main = findTab("13800000003");
		row(main.findViewById(R.id.wslv_coach), 0).findViewById(R.id.rl_top).performClick();
		UserInfoActivity self = launch(shadowOf(main).getNextStartedActivity());
		waitFor(() -> text(self, R.id.tv_name).equals("王教练"));
		self.findViewById(R.id.llayout_follow).performClick();
		// The toast comes only after the request is answered, so both its presence and its text
		// are awaited.
		waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("不能关注自己"));
		self.findViewById(R.id.llayout_msg).performClick();
		assertEquals("不能给自己发消息", toast());
		// A refused follow leaves the button's label unchanged.
		assertEquals("关注", text(self, R.id.tv_follow));

		// Deleting my post from my page reloads the page without it.
		row(self.findViewById(R.id.fh_listview_dynamic), 0).findViewById(R.id.llayout_evaluate).performClick();
		// The coach page holds only the one post seen in the coach page test, so once it is
		// deleted the whole dynamic block is hidden.
		CommentMainActivity detail = launch(shadowOf(self).getNextStartedActivity());
		detail.findViewById(R.id.right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.text_dongtai_delete).performClick();
		clickDialogOk();
		waitFor(() -> self.findViewById(R.id.llayout_dynamic).getVisibility() == View.GONE);
	}

	@Test
	public void likeAndUnlikeAPost() throws Exception {
		MainActivity main = findTab("13800000001");
		ListView experts = main.findViewById(R.id.wslv_coach);
		// Each read binds a fresh row, so the count reflects the adapter's current data rather
		// than an old view.
		assertEquals("2", text(row(experts, 0), R.id.text_favor));
		row(experts, 0).findViewById(R.id.llayout_favor).performClick();
		waitFor(() -> text(row(experts, 0), R.id.text_favor).equals("3"));
		// favourType 0 with favourValue 801 is the like of that post; the substring match needs
		// these keys in this order.
		assertTrue(stored("favours", "\"memberId\":\"10001\",\"favourType\":0,\"favourValue\":\"801\""));
		row(experts, 0).findViewById(R.id.llayout_favor).performClick();
		waitFor(() -> text(row(experts, 0), R.id.text_favor).equals("2"));
		// Unliking removes the record entirely: no favour by member 10001 remains.
		assertFalse(stored("favours", "\"memberId\":\"10001\""));
	}

	/** Whether the backend holds memberId's follow of otherId. */
	private static boolean follows(String memberId, String otherId) {
		// The pattern fixes the key order, memberId then memberAttenId, as the JSON list holds
		// them.
		return stored("follows", "\"memberId\":\"" + memberId + "\",\"memberAttenId\":\"" + otherId + "\"");
	}

	/** Opens the first expert post's comments from the Find tab once they are shown. */
	private static CommentMainActivity expertPostComments(MainActivity main) throws Exception {
		row(main.findViewById(R.id.wslv_coach), 0).findViewById(R.id.llayout_evaluate).performClick();
		CommentMainActivity detail = launch(shadowOf(main).getNextStartedActivity());
		// The post starts with one comment; waiting for it makes sure the first load is done
		// before new comments are sent.
		waitFor(() -> rows(pullList(detail, R.id.listview)) == 1);
		return detail;
	}

	private static void send(CommentMainActivity detail, String text) {
		((EditText) detail.findViewById(R.id.et_huifu)).setText(text);
		// tv_huifu sends whatever et_huifu holds.
		detail.findViewById(R.id.tv_huifu).performClick();
	}

	@Test
	public void commentReplyAndDeleteMyComment() throws Exception {
		MainActivity main = findTab("13800000001");
		CommentMainActivity detail = expertPostComments(main);
		ListView list = pullList(detail, R.id.listview);
		assertEquals("1", text(detail, R.id.tv_comment_count));
		send(detail, "很有帮助");
		waitFor(() -> rows(list) == 2);
		// The new comment is shown first, ahead of the one already there.
		assertEquals("很有帮助", text(row(list, 0), R.id.comment_content));
		assertEquals("2", text(detail, R.id.tv_comment_count));
		// The comment screen also updates the count on the Find tab's row, read here from a
		// freshly bound row.
		assertEquals("2", text(row(main.findViewById(R.id.wslv_coach), 0), R.id.text_evaluate));

		// row() leaves the header out while performItemClick counts it, hence the added header
		// count; row 1 is 张小明's original comment.
		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
		assertEquals("回复张小明：", ((EditText) detail.findViewById(R.id.et_huifu)).getHint().toString());
		send(detail, "谢谢");
		waitFor(() -> rows(list) == 3);
		// A reply is stored with commentType 1 and oneCommentId 801 next to its content.
		assertTrue(stored("comments", "\"commentType\":1,\"oneCommentId\":\"801\",\"content\":\"谢谢\""));

		// The reply took the top row, which moved 很有帮助 to row 1, as the check after the delete
		// confirms.
		row(list, 1).findViewById(R.id.delete_pinglun).performClick();
		clickDialogOk();
		waitFor(() -> rows(list) == 2);
		assertFalse(stored("comments", "很有帮助"));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		CommentMainActivity detail = expertPostComments(findTab("13800000001"));
		// A snapshot of the whole comments list, compared after the attempt to show that nothing
		// was written.
		String comments = BackendServer.list("comments");
		// Text made only of spaces counts as empty and is refused with a toast.
		send(detail, "   ");
		assertEquals("评论内容不能为空", toast());
		assertEquals(comments, BackendServer.list("comments"));
	}

	@Test
	public void deleteMyPostDropsItFromTheCircle() throws Exception {
		ShequActivity shequ = circle("13800000001");
		ListView feed = pullList(shequ, R.id.listView);
		// The row count before deleting; the feed must end one shorter.
		int posts = rows(feed);
		// Row 1 is the member's own post, circle 803, which the detail's menu lets them delete.
		row(feed, 1).findViewById(R.id.llayout_evaluate).performClick();
		CommentMainActivity detail = launch(shadowOf(shequ).getNextStartedActivity());
		waitFor(() -> rows(pullList(detail, R.id.listview)) == 1);
		detail.findViewById(R.id.right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.text_dongtai_delete).performClick();
		clickDialogOk();
		waitFor(detail::isFinishing);
		// The detail screen closes first, and the circle's feed then shows one post fewer.
		waitFor(() -> rows(feed) == posts - 1);
		assertFalse(stored("circles", "\"circleId\":\"803\""));
	}

	/** The post's comments, opened with the post and its row as the group page's GroupDynAdapter opens them (GroupJobsTest follows that route). */
	@Test
	public void groupPostCommentReplyAndDelete() throws Exception {
		ShequActivity shequ = circle("13800000001");
		// The header adapter counts the pull-to-refresh header as position 0, so item 2 is the
		// second data row, the member's own circle 803.
		Object mine = ((HeaderViewListAdapter) pullList(shequ, R.id.listView).getAdapter()).getItem(2);
		QuanZiPingLunActivity detail = launch(new Intent(shequ, QuanZiPingLunActivity.class)
				.putExtra("position", 1).putExtra("circleInfo", (Serializable) mine));
		ListView list = ((TaskCommonListView<?>) detail.findViewById(R.id.listView)).getListView();
		waitFor(() -> rows(list) == 1);
		assertEquals("第一次完成平板支撑两分钟", text(detail, R.id.content));
		((EditText) detail.findViewById(R.id.et_huifu)).setText("明天继续");
		detail.findViewById(R.id.tv_huifu).performClick();
		waitFor(() -> rows(list) == 2);
		assertEquals("2", text(detail, R.id.text_pinlu_count));

		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
		// Unlike CommentMainActivity, this screen replies through a dialog with its own input and
		// send button.
		Dialog reply = ShadowDialog.getLatestDialog();
		assertEquals("回复王教练：", ((EditText) reply.findViewById(R.id.et_huifu)).getHint().toString());
		((EditText) reply.findViewById(R.id.et_huifu)).setText("收到鼓励");
		reply.findViewById(R.id.tv_huifu).performClick();
		waitFor(() -> rows(list) == 3);
		// belongMemberId 10003 is 王教练, the author of the comment being answered.
		assertTrue(stored("comments", "\"belongMemberId\":\"10003\"", "\"content\":\"收到鼓励\""));

		detail.findViewById(R.id.right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.text_dongtai_delete).performClick();
		clickDialogOk();
		waitFor(detail::isFinishing);
		assertFalse(stored("circles", "\"circleId\":\"803\""));
		// Deleting the post also removes the replies made under it.
		assertFalse(stored("comments", "收到鼓励"));
	}

	@Test
	public void swipeAPostsPicturesAndSaveOne() throws Exception {
		MainActivity main = findTab("13800000001");
		GridView pictures = row(main.findViewById(R.id.wslv_coach), 0).findViewById(R.id.gv_content_pic);
		// Item position 1 is the second picture, which the viewer titles 2 of 3.
		pictures.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		ImageViewPageDiaryActivity viewer = launch(open);
		assertEquals("2/3", text(viewer, R.id.headMiddle));
		((ViewPager) viewer.findViewById(R.id.vPager)).setCurrentItem(2);
		// Selecting page index 2 turns the title to the third of three.
		assertEquals("3/3", text(viewer, R.id.headMiddle));

		// The save menu shows for "from" = "diary", which no present caller sends.
		ImageViewPageDiaryActivity diary = launch(new Intent(open).putExtra("from", "diary").putExtra("position", 2));
		// right1 opens the save menu in the diary mode; the popup is read as the application's
		// latest popup window.
		diary.findViewById(R.id.right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.read_share).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("存储地址:"));
		// The toast is 存储地址: followed by the path; substring(5) drops those five characters, and
		// the saved file must not be empty.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(5)).length() > 0);
	}

	/** Writes a small photo at path, as the gallery or the camera leaves one. */
	private static void photo(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG ignores the quality value; the 16 by 16 bitmap only has to decode as an image.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the add-photo tile and one of the photo menu's buttons; returns the intent it starts. */
	private static Intent addPhoto(CircleDongTaiActivity send, int button) {
		GridView grid = send.findViewById(R.id.gridView);
		grid.measure(0, 0);
		// The grid has no window here, so it is measured and laid out by hand; without that
		// getChildAt returns null and the tile has no view to click.
		grid.layout(0, 0, 1080, 1080);
		// The add-photo tile is the adapter's last item, after any photos already added.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// The menu's button starts its picker for result, and the intent is returned so the caller
		// can answer it with receiveResult.
		return shadowOf(send).getNextStartedActivityForResult().intent;
	}

	@Test
	public void postWithAlbumAndCameraPhotosShowsInTheCircle() throws Exception {
		ShequActivity shequ = circle("13800000001");
		int posts = rows(pullList(shequ, R.id.listView));
		shequ.findViewById(R.id.headRight).performClick();
		Intent post = shadowOf(shequ).getNextStartedActivity();
		CircleDongTaiActivity send = launch(post);
		((EditText) send.findViewById(R.id.content)).setText("傍晚骑行二十公里");
		CheckBox inCircle = send.findViewById(R.id.w4);
		assertEquals("在圈子中显示", inCircle.getText().toString());
		// A new post starts with the box checked, so it shows in the circle unless w4 is
		// unchecked.
		assertTrue(inCircle.isChecked());

		Intent album = addPhoto(send, R.id.xiangce);
		String picked = RuntimeEnvironment.getApplication().getCacheDir() + "/album1.png";
		photo(picked);
		// The album answers with the picked file's Uri as the result data.
		shadowOf(send).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));

		Intent camera = addPhoto(send, R.id.paizhao);
		// The camera intent carries the path where the photo is expected; the file is written
		// there and the result comes with no data.
		photo(camera.getStringExtra("path"));
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result starts a preview screen for result before the photo is added.
		Intent previewIntent = shadowOf(send).getNextStartedActivityForResult().intent;
		CameraPreviewActivity preview = launch(previewIntent);
		preview.findViewById(R.id.headRight).performClick();
		shadowOf(send).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		// Two photos plus the add tile make three grid items.
		assertEquals(3, ((GridView) send.findViewById(R.id.gridView)).getAdapter().getCount());

		send.findViewById(R.id.et).performClick(); // 所在位置: the place picker
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		AddressActivity places = launch(pick);
		ListView nearby = places.findViewById(R.id.list_address);
		// The place picker lists three nearby places once loaded.
		waitFor(() -> nearby.getAdapter().getCount() == 3);
		nearby.performItemClick(null, 0, 0);
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		// The picked place is read back from the adapter to compare what the send screen shows and
		// what it stores.
		AddressInfo place = (AddressInfo) nearby.getAdapter().getItem(0);
		assertEquals(place.title, text(send, R.id.et));
		send.findViewById(R.id.headRight).performClick();
		waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// Longitude and latitude are matched as prefixes without a closing quote, so trailing
		// digits of the stored values are not compared.
		assertTrue(stored("circles", "\"content\":\"傍晚骑行二十公里\"", "\"longitude\":\"" + place.lng,
				"\"latitude\":\"" + place.lat, "\"address\":\"" + place.address + "\""));
		// The circle is handed the post screen's OK result, after which its feed shows the new
		// post.
		shadowOf(shequ).receiveResult(post, Activity.RESULT_OK, null);
		ListView feed = pullList(shequ, R.id.listView);
		waitFor(() -> rows(feed) == posts + 1);
		assertEquals("傍晚骑行二十公里", text(row(feed, 0), R.id.text_content));
		// The feed row shows the two photos, without the add tile.
		assertEquals(2, ((GridView) row(feed, 0).findViewById(R.id.gv_content_pic)).getAdapter().getCount());

		shequ.findViewById(R.id.headRight).performClick();
		CircleDongTaiActivity textOnly = launch(shadowOf(shequ).getNextStartedActivity());
		((EditText) textOnly.findViewById(R.id.content)).setText("今天休息");
		((CheckBox) textOnly.findViewById(R.id.w4)).setChecked(false); // for me alone, at the same place
		textOnly.findViewById(R.id.et).performClick();
		// The picker is answered with the earlier picker's result, so the same place is used
		// without loading the nearby list again.
		shadowOf(textOnly).receiveResult(shadowOf(textOnly).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(places).getResultIntent());
		textOnly.findViewById(R.id.headRight).performClick();
		waitFor(textOnly::isFinishing);
		// isCircle 0 records the unchecked box, and circleType 0 sits right before it in the
		// stored record.
		assertTrue(stored("circles", "\"circleType\":0,\"isCircle\":0,\"content\":\"今天休息\"",
				"\"address\":\"" + place.address + "\""));
	}

	/** The group's page (the groups area's) opens the group post screen with its teamId. */
	@Test
	public void postIntoAGroupWithAPlaceOfMyOwn() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		// Seeds a last known position in the location.db preferences before the picker opens, near
		// the places the nearby list is expected to show.
		main.getSharedPreferences("location.db", 0).edit().putString("lat", "39.93").putString("lon", "116.45").commit();
		GroupDongTaiActivity send = launch(new Intent(main, GroupDongTaiActivity.class).putExtra("teamId", "901"));
		((EditText) send.findViewById(R.id.content)).setText("周末约跑");
		send.findViewById(R.id.rl_address).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		AddressActivity places = launch(pick);
		ListView nearby = places.findViewById(R.id.list_address);
		waitFor(() -> nearby.getAdapter().getCount() == 3);
		assertEquals("工人体育场", ((AddressInfo) nearby.getAdapter().getItem(0)).title);

		((EditText) places.findViewById(R.id.et_search)).setText("小区花园");
		places.findViewById(R.id.tv_search).performClick();
		// A search with no match empties the list and shows rl_loc, the entry that opens the
		// create-place screen.
		waitFor(() -> places.findViewById(R.id.rl_loc).getVisibility() == View.VISIBLE && nearby.getAdapter().getCount() == 0);
		places.findViewById(R.id.rl_loc).performClick();
		Intent create = shadowOf(places).getNextStartedActivityForResult().intent;
		CreateAddressActivity mine = launch(create);
		// The create screen starts with the search text as the place's name.
		assertEquals("小区花园", ((EditText) mine.findViewById(R.id.et_loc_name)).getText().toString());
		((EditText) mine.findViewById(R.id.et_loc_addr)).setText("北京市朝阳区幸福路8号");
		mine.findViewById(R.id.headRight).performClick();
		// Results go back in the order the screens close: the create screen to the picker, then
		// the picker to the send screen.
		shadowOf(places).receiveResult(create, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		// The send screen shows the city and the place's name joined by a dot.
		assertEquals("北京市.小区花园", text(send, R.id.text_address));

		send.findViewById(R.id.headRight).performClick();
		waitFor(send::isFinishing);
		// The group post is stored with the group's teamId and the address typed on the create
		// screen.
		assertTrue(stored("circles", "\"content\":\"周末约跑\"", "\"teamId\":\"901\"", "\"address\":\"北京市朝阳区幸福路8号\""));
	}
}
