/*
 * Exercises articles, topics, search, payment and the WeChat entry points against BackendServer.
 * Each test logs in through the base class and opens a screen, either by clicking or by building
 * it from an intent with the extras it reads. It waits for list rows to load, then checks the
 * shown text and the backend's lists. One fragment is hosted in a plain FragmentActivity. Sizes of
 * WXAPIFactory's static lists are taken before an action, so only entries added after it are
 * checked.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.customized.CustomizedStatusActivity;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.ReadChannelInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.find.FindFragment;
import com.galtenor.student.find.ReadTagActivity;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.find.article.TopicArticleListActivity;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.find.search.SearchMoreActivity;
import com.galtenor.student.pay.PayActivity;
import com.galtenor.student.wxapi.WXEntryActivity;
import com.galtenor.student.view.TaskCommonListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer;

/** Articles, topics, search, pay and the WeChat callbacks. */
public class ArticleSearchJobsTest extends AppTestBase {

	/**
	 * Null when no toast has been shown yet, so it can be polled inside waitFor.
	 */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/**
	 * Counts data rows only. A HeaderViewListAdapter adds header and footer views, so its wrapped
	 * adapter is counted instead. No adapter counts as 0.
	 */
	private static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount()
				: a == null ? 0 : a.getCount();
	}

	/** The backend's records of a list. */
	private static List<JsonObject> records(String list) {
		List<JsonObject> out = new ArrayList<>();
		JsonParser.parseString(BackendServer.list(list)).getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
		return out;
	}

	/** The list position of the first item the test holds. */
	private static int position(ListView lv, Predicate<Object> test) {
		// Walks the full adapter, headers included, so the index matches what performItemClick and
		// setSelection expect. Null items are skipped before the predicate casts them.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) != null && test.test(lv.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("not listed");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static MainActivity findTab() throws Exception {
		// Logs in as member 10001, opens the Find tab, and waits until rl_act exists for later
		// clicks.
		MainActivity main = loginAs("13800000001", "123456");
		main.findViewById(R.id.tab_find).performClick();
		waitFor(() -> main.findViewById(R.id.rl_act) != null);
		return main;
	}

	/** The article screen shows the article the backend holds. */
	private static void assertArticle(Intent intent, String title) throws Exception {
		// The article screen must name ArticleXiangQingActivity2. After loadDataWithBaseURL has
		// been called, the title must appear both in the loaded HTML and in the title view.
		assertEquals(ArticleXiangQingActivity2.class.getName(), intent.getComponent().getClassName());
		Activity article = launch(intent);
		WebView web = article.findViewById(R.id.wv_content);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(title));
		assertEquals(title, ((TextView) article.findViewById(R.id.tv_title)).getText().toString());
	}

	/** 66: articles of a tag (ReadTagActivity has no caller: started with its extras) → the article. */
	@Test
	public void readArticlesOfTag() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadTagActivity.class)
				.putExtra("labelId", "1251").putExtra("labelName", "饮食");
		ReadTagActivity tag = Robolectric.buildActivity(ReadTagActivity.class, intent).setup().get();
		ListView lv = ((TaskCommonListView<?>) tag.findViewById(R.id.listView)).getListView();
		// Label 1251 is expected to list 3 articles, and the header must show the label name
		// passed in.
		waitFor(() -> rows(lv) == 3);
		assertEquals("饮食", ((TextView) tag.findViewById(R.id.headMiddle)).getText().toString());
		lv.performItemClick(null, 1, 0);
		assertArticle(shadowOf(tag).getNextStartedActivity(), "减脂第一课：热量缺口");
	}

	/** 66: the older Find tab (FindFragment, hosted by nothing: put in a plain host) → a channel's page → its newest article. */
	@Test
	public void readArticlesOfChannel() throws Exception {
		loginAs("13800000001", "123456");
		// An empty FragmentActivity holds the fragment in android.R.id.content. The test waits
		// until the fragment's view exists.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FindFragment find = new FindFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitAllowingStateLoss();
		waitFor(() -> find.getView() != null);
		ViewPager vp = find.getView().findViewById(R.id.viewPager);
		// Three pages are expected, with page 1 titled 健身. Selecting page 1 makes the pager build
		// it.
		waitFor(() -> vp.getAdapter().getCount() == 3);
		assertEquals("健身", vp.getAdapter().getPageTitle(1).toString());
		vp.setCurrentItem(1);
		ListView[] lv = new ListView[1];
		// The one-element array lets the lambda hand back the list it found. Ten rows mark the
		// first page of that channel as loaded.
		waitFor(() -> (lv[0] = channelList(vp)) != null && rows(lv[0]) == 10);
		lv[0].performItemClick(null, 1, 0);
		assertArticle(shadowOf(host).getNextStartedActivity(), "减脂期的力量训练");
	}

	/** The list of the pager's first channel page (page 0 is 推荐). */
	private static ListView channelList(ViewPager vp) {
		// Scans the pager's children in child order, not page order. It returns null until a page
		// with a listView is attached, which keeps waitFor polling.
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (vp.getChildAt(i).findViewById(R.id.listView) != null) {
				return vp.getChildAt(i).findViewById(android.R.id.list);
			}
		}
		return null;
	}

	/** 67: Find tab 专题 → all topics, a page at a time. */
	@Test
	public void browseTopicsPaged() throws Exception {
		MainActivity main = findTab();
		main.findViewById(R.id.rl_act).performClick();
		TopicArticleListActivity topics = launch(nextStarted(main));
		ListView lv = ((PullToRefreshListView) topics.findViewById(R.id.listview)).getRefreshableView();
		// The first load holds 10 rows. Selecting position 10 scrolls to the end, which is
		// expected to load more.
		waitFor(() -> rows(lv) == 10);
		lv.setSelection(10);
		// The expected total is the number of backend topics with readType 2, so the test follows
		// whatever the data set holds.
		long all = records("topics").stream().filter(t -> t.has("readType") && t.get("readType").getAsInt() == 2).count();
		waitFor(() -> rows(lv) == all);
		int at = position(lv, t -> "1212".equals(((ReadChannelInfo) t).readId));
		lv.setSelection(at);
		// Waits until the row for topic 1212 is laid out. The row's child index is its position
		// minus the first visible position. Its name view must be fully on screen: the visible
		// rect's height equals the view's height.
		waitFor(() -> lv.getFirstVisiblePosition() <= at && at <= lv.getLastVisiblePosition());
		TextView name = lv.getChildAt(at - lv.getFirstVisiblePosition()).findViewById(R.id.textview1);
		assertEquals("力量基础", name.getText().toString());
		Rect shown = new Rect();
		assertTrue(name.getGlobalVisibleRect(shown) && shown.height() == name.getHeight());
	}

	/** 68: a topic's articles; 收藏 once, then again; an article opens. */
	@Test
	public void readTopicAndFavouriteTwice() throws Exception {
		MainActivity main = findTab();
		main.findViewById(R.id.rl_act).performClick();
		TopicArticleListActivity topics = launch(nextStarted(main));
		ListView lv = ((PullToRefreshListView) topics.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> rows(lv) == 10);
		// Opens topic 1201 by its adapter position, headers included.
		lv.performItemClick(null, position(lv, t -> "1201".equals(((ReadChannelInfo) t).readId)), 0);
		ArticleListActivity topic = launch(shadowOf(topics).getNextStartedActivity());
		ListView articles = topic.findViewById(R.id.listView);
		waitFor(() -> rows(articles) == 7);
		assertEquals("减脂专题", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		topic.findViewById(R.id.right1).performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		// The second click must answer with the already-collected toast. The backend must then
		// hold exactly one collect of type 4 for 1201 by member 10001.
		topic.findViewById(R.id.right1).performClick();
		waitFor(() -> "已经收藏过了".equals(toast()));
		assertEquals(1, records("collects").stream().filter(c -> "1201".equals(c.get("collectValue").getAsString())
				&& c.get("collectType").getAsInt() == 4 && "10001".equals(c.get("memberId").getAsString())).count());
		articles.performItemClick(null, 0, 0);
		assertArticle(shadowOf(topic).getNextStartedActivity(), "减脂第一课：热量缺口");
	}

	private static SearchMainActivity search(MainActivity main, String keyword) throws Exception {
		// right1 on the main screen opens search. The keyword is typed and search clicked, and the
		// method returns without waiting for results.
		main.findViewById(R.id.right1).performClick();
		SearchMainActivity search = launch(nextStarted(main));
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.tv_search).performClick();
		return search;
	}

	/** 69: search 减脂: every section, the keyword in red; follow a user from the results. */
	@Test
	public void searchEverythingAndFollow() throws Exception {
		SearchMainActivity search = search(findTab(), "减脂");
		ListView users = search.findViewById(R.id.wslv_user);
		// Waits on the user section only, then checks the other five sections at once.
		waitFor(() -> rows(users) > 0);
		for (int id : new int[] { R.id.wslv_course, R.id.wslv_article, R.id.wslv_zhuanti, R.id.wslv_act, R.id.wslv_group }) {
			assertTrue(rows((ListView) search.findViewById(id)) > 0);
		}
		ListView articles = search.findViewById(R.id.wslv_article);
		// The first article row is built through the adapter to read the title. Exactly one
		// ForegroundColorSpan must mark the keyword in it.
		CharSequence title = ((TextView) articles.getAdapter().getView(0, null, articles).findViewById(R.id.tv_read_title)).getText();
		assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class).length);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_article_more).getVisibility());
		ListView acts = search.findViewById(R.id.wslv_act);
		assertEquals("2026-12-26 08:00  2026-12-26 10:00", text(acts.getAdapter().getView(0, null, acts), R.id.tv_textview2));
		// The follow button is clicked on a row the adapter builds for user 11201, not on a
		// displayed row. Success shows as a follow record naming 11201.
		View row = users.getAdapter().getView(position(users, u -> "11201".equals(((SuperMember) u).memberId)), null, users);
		row.findViewById(R.id.tv_attention).performClick();
		waitFor(() -> BackendServer.list("follows").contains("\"memberAttenId\":\"11201\""));
	}

	/** 69: an empty keyword is refused; a keyword nothing holds finds nothing. */
	@Test
	public void searchEmptyAndNothingFound() throws Exception {
		SearchMainActivity search = search(findTab(), "");
		// An empty keyword is refused straight away with a toast, so no wait is needed.
		assertEquals("关键字不能为空", toast());
		((EditText) search.findViewById(R.id.et_search)).setText("不存在的词");
		search.findViewById(R.id.tv_search).performClick();
		// A keyword with no match must show a toast and make tv_data_none visible.
		waitFor(() -> "没有搜索到相关数据".equals(toast()));
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_data_none).getVisibility());
	}

	/** 70: 更多 on the articles → every article with the keyword → one opens. */
	@Test
	public void searchMoreArticles() throws Exception {
		SearchMainActivity search = search(findTab(), "减脂");
		waitFor(() -> search.findViewById(R.id.tv_article_more).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.tv_article_more).performClick();
		SearchMoreActivity more = launch(nextStarted(search));
		ListView lv = more.findViewById(R.id.list_more);
		// Waits for at least 7 rows, then opens article 1227 by its position.
		waitFor(() -> rows(lv) >= 7);
		assertEquals("减脂", ((TextView) more.findViewById(R.id.headMiddle)).getText().toString());
		lv.performItemClick(null, position(lv, a -> "1227".equals(((NewArticleInfo) a).readId)), 0);
		assertArticle(shadowOf(more).getNextStartedActivity(), "减脂后如何保持");
	}

	private static PayActivity pay(String params) {
		// PayActivity reads the whole order from one JSON string extra named params.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("params", params);
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/** 71: a tip of 5 yuan (PopwinTip's extras; it has no caller): the WeChat request is sent, and stays unpaid. */
	@Test
	public void tipByWeChatStaysUnpaid() throws Exception {
		loginAs("13800000001", "123456");
		// Requests already sent by earlier tests in the same JVM are skipped by starting from this
		// size.
		int sent = WXAPIFactory.SENT.size();
		// A type 1 order of money 5: the button shows 5元, and the backend records money 500, a
		// factor of 100.
		PayActivity pay = pay(new JSONObject().put("memberId", "10001").put("type", "1").put("remark", "10003")
				.put("money", "5").toString());
		assertEquals("确认支付5元", ((TextView) pay.findViewById(R.id.tv_commit_pay)).getText().toString());
		pay.findViewById(R.id.tv_commit_pay).performClick();
		waitFor(() -> WXAPIFactory.SENT.size() > sent);
		PayReq req = WXAPIFactory.SENT.get(sent);
		JsonObject payment = records("payments").get(0);
		// The payment's prepayid must match the request handed to WeChat. The payment stays
		// unpaid, the pay screen finishes, and no other screen starts.
		assertEquals(req.prepayId, payment.get("prepayid").getAsString());
		assertEquals("500", payment.get("money").getAsString());
		assertEquals("unpaid", payment.get("state").getAsString());
		assertEquals("Sign=WXPay", req.packageValue);
		assertTrue(pay.isFinishing());
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	/** 71: the points path (payType 1, set by the test: nothing in the app sets it) pays at once and shows the order. */
	@Test
	public void payByPointsOpensOrderStatus() throws Exception {
		loginAs("13800000001", "123456");
		// payType is static on MApplication. The finally block resets it to 0 so later tests in
		// the same JVM do not see it.
		MApplication.payType = 1;
		try {
			// A type 2 order paid with 100 points. The button shows the points, the payment
			// becomes paid, and member 10001's point field must end at 20.
			PayActivity pay = pay(new JSONObject().put("memberId", "10001").put("type", "2").put("money", "30")
					.put("payScore", 100).toString());
			assertEquals("确认支付100积分", ((TextView) pay.findViewById(R.id.tv_commit_pay)).getText().toString());
			pay.findViewById(R.id.tv_commit_pay).performClick();
			assertEquals(CustomizedStatusActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
			// A broadcast with the refresh_customized action must have been sent through the
			// application.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "com.galtenor.student.home.refresh_customized".equals(i.getAction())));
			assertEquals("paid", records("payments").get(0).get("state").getAsString());
			assertEquals(20, records("members").stream().filter(m -> "10001".equals(m.get("memberId").getAsString()))
					.findFirst().get().get("point").getAsInt());
		} finally {
			MApplication.payType = 0;
		}
	}

	/** 72: WeChat's refresh broadcast registers the app; its callback screen relays nothing and closes; the share service is kept. */
	@Test
	public void weChatRegisterAndCallback() {
		// Counting from the current size ignores registrations made earlier in the same JVM.
		int registered = WXAPIFactory.REGISTERED.size();
		// The app is expected to react to this WeChat broadcast by registering itself. The id
		// registered first after the mark is checked.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		waitFor(() -> WXAPIFactory.REGISTERED.size() > registered);
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.REGISTERED.get(registered));
		// WXEntryActivity must already be finishing right after setup, with no intent extras
		// given.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		// The static share controller on MApplication must exist and report this descriptor.
		assertEquals("com.umeng.share", MApplication.mController.getDescriptor());
	}
}
