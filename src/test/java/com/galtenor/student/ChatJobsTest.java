/*
 * Exercises the Message tab and the chat features of the running app as member 10001, while other
 * members send ZanChatMessage items through RongIMClient.connectOther. The tests check
 * conversation rows and unread counts, sending text, picture, voice and body-data cards,
 * notifications and broadcasts for received messages, reconnection, cards opening their screens,
 * sharing a course, comments, likes, the community circle and opened JPush notifications. The
 * helpers at the top send messages, log in and wait for the IM connection, and read stored
 * conversations back as "type:content;" strings. They also find list views and their rows,
 * unwrapping a HeaderViewListAdapter where a list adds a header. Each action is followed by a
 * waitFor poll, because sends, loads and list updates complete asynchronously.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.chat.ChatPeopleInfoActivity;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.entity.ZanChatMessage;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** The Message tab, chat, received messages and push. */
public class ChatJobsTest extends AppTestBase {

	/**
	 * Every message in these tests goes through a private one-to-one conversation.
	 */
	private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

	/** The other member sends a chat message of the app's kind (zanType, extra JSON) to member to. */
	private static void say(String from, String to, String type, String extra) {
		// zanType selects the card kind: the assertions in chatTextPictureVoiceAndBodyData show 0
		// for text, 1 for picture, 2 for voice and 5 for body data. zanExtra carries the card's
		// JSON.
		ZanChatMessage msg = new ZanChatMessage();
		msg.setZanType(type);
		msg.setZanExtra(extra);
		send(from, to, msg);
	}

	private static void send(String from, String to, MessageContent msg) {
		// connectOther opens a client for the sending member, so the message reaches 10001 from
		// "from". Both callbacks are empty because tests check results through the UI or through
		// stored conversations.
		RongIMClient.connectOther(from).sendMessage(PRIVATE, to, msg, null, null,
				new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer messageId) {
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
					}
				}, null);
		waitFor(() -> true);
	}

	private static String text(String content) {
		// content is spliced into the JSON unescaped, so it must not contain quotes or
		// backslashes.
		return "{\"content\":\"" + content + "\"}";
	}

	/** Logs in as the seeded student and waits until MainActivity has connected the IM client. */
	private static MainActivity student() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		return main;
	}

	/** The contents (extra "content") of member's conversation with other, oldest first. */
	private static String contents(String member, String other) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Member 10001 is the logged-in student and is read through the app's own client; any
		// other member is read through a connection of its own.
		RongIMClient client = member.equals("10001") ? RongIMClient.getInstance() : RongIMClient.connectOther(member);
		for (Conversation c : client.getConversationList()) {
			if (c.getTargetId().equals(other)) {
				for (Message m : c.getMessages()) {
					// Every message is cast to ZanChatMessage, so this helper only suits
					// conversations holding the app's own kind of message.
					ZanChatMessage z = (ZanChatMessage) m.getContent();
					// For example, texts 你好 then 在吗 give "0:你好;0:在吗;". A missing content field
					// appends an empty string, because optString returns "" when the key is
					// absent.
					sb.append(z.getZanType()).append(':')
							.append(new JSONObject(z.getZanExtra()).optString("content")).append(';');
				}
			}
		}
		return sb.toString();
	}

	private static ListView messageList(MainActivity main) {
		// Switching to the Message tab is what builds the conversation list.
		main.findViewById(R.id.tab_msg).performClick();
		waitFor(() -> true);
		View root = main.findViewById(R.id.xiaoxi_quanzi);
		// The conversation list is not inside xiaoxi_quanzi itself, so the loop climbs ancestors
		// until one contains R.id.listView, the list sharing that screen.
		while (root.findViewById(R.id.listView) == null) {
			root = (View) root.getParent();
		}
		return (ListView) root.findViewById(R.id.listView);
	}

	/** The list's own rows, without the header a pull-to-refresh list puts ahead of them. */
	private static Adapter items(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// A list with headers wraps its adapter, which shifts positions by the header count;
		// unwrapping gives positions that match the data.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row for the position through the adapter instead of reading an on-screen
		// child, so it works before layout.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void conversationsWithNamesAndUnreadCountsAndClear() throws Exception {
		MainActivity main = student();
		say("10002", "10001", "0", text("你好"));
		say("10003", "10001", "0", text("明天练腿"));
		say("10003", "10001", "0", text("记得热身"));
		// Three unread messages from two senders give a tab badge of 3.
		assertEquals("3", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());
		ListView list = messageList(main);
		// There is one row per conversation, so senders 10002 and 10003 give two rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// 10003 (王教练) sent last, so his row comes first, showing his latest text and an unread
		// count of 2.
		assertEquals("王教练", rowText(list, 0, R.id.text_msg_textUser));
		assertEquals("记得热身", rowText(list, 0, R.id.text_msg_textContent));
		assertEquals("2", rowText(list, 0, R.id.text_count));
		assertEquals("张小明", rowText(list, 1, R.id.text_msg_textUser));

		// A long press on position 1 (张小明, member 10002) followed by the dialog's confirm must
		// delete the stored messages as well as the row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("", contents("10001", "10002"));

		// entries and screens are parallel arrays: clicking each Message-tab entry must start the
		// activity at the same index.
		int[] entries = { R.id.xiaoxi_quanzi, R.id.xiaoxi_pinglun, R.id.xiaoxi_zan, R.id.rl_group, R.id.headRight };
		String[] screens = { "msg.ShequActivity", "msg.CommentListActivity", "msg.MessageZanActivity",
				"act.ActGroupListActivity2", "me.CollectionActivity" };
		for (int i = 0; i < entries.length; i++) {
			// The entries sit outside the list, so they are searched from the root view of the
			// list's parent.
			View entry = ((View) list.getParent()).getRootView().findViewById(entries[i]);
			entry.performClick();
			assertEquals("com.galtenor.student." + screens[i], nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void aConversationEndingInAnotherKindOfMessageKeepsItsHistory() throws Exception {
		MainActivity main = student();
		say("10002", "10001", "0", text("你好"));
		say("10003", "10001", "0", text("明天练腿"));
		send("10003", "10001", new MessageContent() { // a kind of message the app does not make
			@Override
			public byte[] encode() {
				return new byte[0];
			}

			@Override
			public void writeToParcel(android.os.Parcel dest, int flags) {
			}
		});
		ListView list = messageList(main);
		// Only 10002's row is listed: 10003's conversation, whose latest message is of the other
		// kind, gets no row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("张小明", rowText(list, 0, R.id.text_msg_textUser));
		// The store must still hold exactly two messages for 10003, the two texts sent before the
		// other kind of message.
		int kept = 0;
		for (Conversation c : RongIMClient.getInstance().getConversationList()) {
			kept += c.getTargetId().equals("10003") ? c.getMessages().size() : 0;
		}
		assertEquals(2, kept);
	}

	/**
	 * Opens the conversation in the first row and waits until the chat shows exactly rows
	 * messages; callers arrange for the wanted conversation to be first.
	 */
	private static ChatActivity openChatWith(MainActivity main, String other, int rows) throws Exception {
		ListView list = messageList(main);
		waitFor(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		ChatActivity chat = launch(nextStarted(main));
		ListView msgs = chat.findViewById(R.id.listView);
		waitFor(() -> msgs.getAdapter().getCount() == rows);
		return chat;
	}

	@Test
	public void chatTextPictureVoiceAndBodyData() throws Exception {
		MainActivity main = student();
		say("10002", "10001", "0", text("在吗"));
		ChatActivity chat = openChatWith(main, "10002", 1);
		ListView msgs = chat.findViewById(R.id.listView);
		assertEquals("张小明", ((TextView) chat.findViewById(R.id.headMiddle)).getText().toString());
		// Opening the chat marks the conversation read, so its unread count drops to 0.
		assertEquals(0, RongIMClient.getInstance().getConversationList().get(0).getUnreadMessageCount());

		((EditText) chat.findViewById(R.id.dtietext)).setText("在的");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> msgs.getAdapter().getCount() == 2);

		// An 8×8 PNG written to disk is handed back as the picked picture through the result of
		// the activity that choice1 starts.
		java.io.File picture = java.io.File.createTempFile("pick", ".png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
		chat.findViewById(R.id.choice1).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		waitFor(() -> msgs.getAdapter().getCount() == 3);

		// yuyin switches to voice input; pressing speak starts recording.
		chat.findViewById(R.id.yuyin).performClick();
		View speak = chat.findViewById(R.id.speak);
		speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advancing the main looper three seconds runs the recording's time-based work.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// what the recorder writes (Robolectric's MediaRecorder writes no file)
		try (java.io.FileOutputStream amr = new java.io.FileOutputStream(
				new java.io.File(android.os.Environment.getExternalStorageDirectory(), "sound.amr"))) {
			amr.write("#!AMR\n".getBytes());
		}
		Thread.sleep(2100); // a voice note under two seconds is not sent
		// ACTION_UP at event time 3000 ends the press and sends the note.
		speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 3000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> msgs.getAdapter().getCount() == 4);

		chat.findViewById(R.id.choice3).performClick();
		Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ChatPeopleInfoActivity.class.getName(), info.getComponent().getClassName());
		ChatPeopleInfoActivity people = launch(info);
		// headRight1 sets the people screen's result; the test passes that result code and intent
		// back to the chat itself.
		people.findViewById(R.id.headRight1).performClick();
		shadowOf(chat).receiveResult(info, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
		waitFor(() -> msgs.getAdapter().getCount() == 5);

		// Read from 10002's side, the stored order is text, text, a picture URL, then a voice URL,
		// and finally a body-data card named 林小雨.
		String stored = contents("10002", "10001");
		assertTrue(stored, stored.startsWith("0:在吗;0:在的;1:http://"));
		assertTrue(stored, stored.contains(";2:http://"));
		assertTrue(stored, stored.endsWith(";5:林小雨;"));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		MainActivity main = student();
		say("10002", "10001", "0", text("在吗"));
		ChatActivity chat = openChatWith(main, "10002", 1);
		((EditText) chat.findViewById(R.id.dtietext)).setText("   ");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> true);
		// Whitespace-only text must not be sent, so the stored conversation still holds only the
		// first message.
		assertEquals("0:在吗;", contents("10002", "10001"));
	}

	@Test
	public void receivedMessageNotifiesOrRefreshesTheOpenChat() throws Exception {
		MainActivity main = student();
		say("10003", "10001", "0", text("练完了吗"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's member id, 10003.
		Notification n = shadowOf(nm).getNotification(10003);
		assertEquals("您有一条新消息", shadowOf(n).getContentTitle().toString());
		// The notification's pending intent is read back and launched later to open the chat.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());

		ChatActivity chat = launch(open);
		ListView msgs = chat.findViewById(R.id.listView);
		waitFor(() -> msgs.getAdapter().getCount() == 1);
		// While 10003's chat is open, his new message refreshes its list instead of posting
		// another notification, so the manager still holds one.
		say("10003", "10001", "0", text("快点"));
		waitFor(() -> msgs.getAdapter().getCount() == 2);
		assertEquals(1, shadowOf(nm).size());

		List<Intent> before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int sent = before.size();
		// Messages from member 8000 are handled differently: the notification opens
		// CustomizedStatusActivity and the last broadcast is refresh_customized.
		say("8000", "10001", "0", text("您的定制已更新"));
		Intent status = shadowOf(shadowOf(nm).getNotification(8000).contentIntent).getSavedIntent();
		assertEquals("com.galtenor.student.customized.CustomizedStatusActivity", status.getComponent().getClassName());
		List<Intent> after = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.galtenor.student.home.refresh_customized", after.get(after.size() - 1).getAction());
	}

	@Test
	public void reconnectsOnConnectivityAndGoesOfflineWhenItFails() throws Exception {
		MainActivity main = student();
		RongIMClient.getInstance().disconnect();
		// After a manual disconnect, a CONNECTIVITY_ACTION broadcast must make MainActivity
		// connect again.
		main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);

		// a start without network: no connect; when the network comes, the reconnect has no token
		RongIMClient.init(main);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// Clearing the active network before the second MainActivity is built keeps it from
		// connecting, so the status stays DISCONNECTED.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity second = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
				RongIMClient.getInstance().getCurrentConnectionStatus());
		shadowOf(cm).setActiveNetworkInfo(net);
		second.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// Either outcome passes: MApplication.isOffline set, or the latest dialog being
		// DialogOffline.
		waitFor(() -> com.galtenor.student.base.MApplication.isOffline
				|| ShadowDialog.getLatestDialog() instanceof com.galtenor.student.view.DialogOffline);
	}

	@Test
	public void chatCardsOpenTheirScreens() throws Exception {
		// Every media source reports a 3000 ms duration, so voice playback can start under
		// Robolectric.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity main = student();
		// Each row holds a zanType, the card's extra JSON and the suffix of the screen its click
		// must open; the voice card opens no screen.
		String[][] cards = {
				{ "1", "{\"content\":\"http://www.fitapp.example/files/1101.png\"}", "dongtai.ImageViewPageActivity" },
				{ "3", "{\"content\":\"腿部力量入门\",\"contentId\":\"1101\",\"imgUrl\":\"\"}", "home.CourseDetailNewActivity" },
				{ "5", "{\"content\":\"王教练\",\"contentId\":\"10003\"}", "chat.DialogBodyDataActivity" },
				{ "7", "{\"content\":\"申请加入跑团\",\"contentId\":\"901\"}", "group.ReviewActivity" },
				{ "8", "{\"content\":\"邀请你加入跑团\",\"contentId\":\"901\"}", "group.GroupActivity" },
				{ "9", "{\"content\":\"周末夜跑\",\"contentId\":\"a1\"}", "act.ActDetailActivity" },
				{ "2", "{\"content\":\"http://www.service.example/app/files/voice-1001.wav\",\"voiceLength\":\"3\"}", null } };
		for (String[] card : cards) {
			say("10003", "10001", card[0], card[1]);
		}
		ChatActivity chat = openChatWith(main, "10003", cards.length);
		ListView msgs = chat.findViewById(R.id.listView);
		// views holds the clickable part of the first six cards in card order; the voice card at
		// index 6 is checked separately.
		int[] views = { R.id.img, R.id.rel_course, R.id.rl_body, R.id.rl_active, R.id.rl_active, R.id.rl_active };
		for (int i = 0; i < views.length; i++) {
			msgs.getAdapter().getView(i, null, msgs).findViewById(views[i]).performClick();
			Intent next = nextStarted(chat);
			assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(cards[i][2]));
			if (i == 2) { // 王教练's body data, each with its unit once
				Activity body = launch(next);
				waitFor(() -> "180cm".equals(((TextView) body.findViewById(R.id.text_height)).getText().toString()));
			}
		}
		View voice = msgs.getAdapter().getView(6, null, msgs);
		// Clicking the voice bubble starts playback, which is confirmed when the left-side icon
		// changes to voice_icon01_left.
		voice.findViewById(R.id.voice_ll).performClick();
		android.widget.ImageView icon = voice.findViewById(R.id.voice_img);
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.voice_icon01_left);
	}

	/**
	 * Depth-first search that returns the first ListView at or below view, or null; used where the
	 * list sits inside fragments or wrappers.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = listIn(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void sendACourseToAFriend() throws Exception {
		student();
		// SelectTargetUserFragment is hosted by nothing: the test hosts it with the extras it reads
		android.os.Bundle course = new android.os.Bundle();
		// One course, id 1101, titled 腿部力量入门; the title reappears in the confirmation text.
		course.putInt("EXTRA_PARAMS_COUSER_COUNT", 1);
		course.putString("EXTRA_PARAMS_COUSER_IDS", "1101");
		course.putString("EXTRA_PARAMS_COUSER_TITLE", "腿部力量入门");
		android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(
				android.support.v4.app.FragmentActivity.class,
				new Intent().putExtra("EXTRA_TYPE", 1).putExtra("EXTRA_PARAMS", course)).setup().get();
		com.galtenor.student.me.SelectTargetUserFragment select = new com.galtenor.student.me.SelectTargetUserFragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putInt(com.galtenor.student.me.SelectTargetUserFragment.KEY_TYPE, 0);
		select.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, select).commit();
		// listIn and items are evaluated again on each poll because the fragment's view and
		// adapter exist only after the commit runs.
		waitFor(() -> select.getView() != null && items(listIn(select.getView())) != null
				&& items(listIn(select.getView())).getCount() > 0);
		ListView friends = listIn(select.getView());
		// the library's list has its loading header at position 0
		friends.getOnItemClickListener().onItemClick(friends, null, 1, 1);
		android.app.Dialog sure = ShadowDialog.getLatestDialog();
		// The confirmation names the course and the friend 王教练; confirming starts a chat with
		// 10003 carrying courseIds 1101.
		assertEquals("发送课程\"腿部力量入门\"给王教练", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
		sure.findViewById(R.id.btn_ok).performClick();
		Intent chat = nextStarted(host);
		assertEquals("10003", chat.getStringExtra("targetId"));
		assertEquals("1101", chat.getStringExtra("courseIds"));

		// home.SendMenberListActivity (started by nothing): my fans, follow back, 私信
		com.galtenor.student.home.SendMenberListActivity fans = org.robolectric.Robolectric.buildActivity(
				com.galtenor.student.home.SendMenberListActivity.class, new Intent().putExtra("courseIds", "1101"))
				.setup().get();
		ListView fanList = listIn(fans.findViewById(R.id.listView));
		// This list's rows are real children, so the test waits for a child beyond the headers and
		// takes the first one after them.
		waitFor(() -> fanList.getChildCount() > fanList.getHeaderViewsCount());
		View row = fanList.getChildAt(fanList.getHeaderViewsCount());
		assertEquals("张小明", ((TextView) row.findViewById(R.id.textUser)).getText().toString());
		row.findViewById(R.id.btAttention).performClick();
		// The follow-back must be recorded in follows as 10001 following 10002.
		waitFor(() -> BackendServer.list("follows").contains("\"memberId\":\"10001\",\"memberAttenId\":\"10002\""));
		row.findViewById(R.id.btSend).performClick();
		assertEquals("10002", nextStarted(fans).getStringExtra("targetId"));

		// chat.SendKechengListActivity (started by nothing): a coach's courses; the chosen one goes back
		loginAs("13800000003", "123456");
		com.galtenor.student.chat.SendKechengListActivity courses = org.robolectric.Robolectric.buildActivity(
				com.galtenor.student.chat.SendKechengListActivity.class).setup().get();
		ListView courseList = courses.findViewById(R.id.listView);
		waitFor(() -> courseList.getAdapter().getCount() > 0);
		// The scan has no bound, so course 1101 must be in the list.
		int position = 0;
		while (!"1101".equals(((com.galtenor.student.entity.CourseInfo) courseList.getAdapter().getItem(position)).courseId)) {
			position++;
		}
		shadowOf(courseList).performItemClick(position);
		assertEquals(com.galtenor.student.chat.SendKechengListActivity.from_SEND, shadowOf(courses).getResultCode());
		assertEquals("1101", shadowOf(courses).getResultIntent().getStringExtra("courseId"));
	}

	/** Opens one of the Message tab's entries and starts the screen it opens. */
	private static <T extends Activity> T openEntry(MainActivity main, int entry) throws Exception {
		((View) messageList(main).getParent()).getRootView().findViewById(entry).performClick();
		return launch(nextStarted(main));
	}

	@Test
	public void commentsOnMeAndMineWithAReply() throws Exception {
		com.galtenor.student.msg.CommentListActivity comments = openEntry(student(), R.id.xiaoxi_pinglun);
		ListView received = listIn(comments.findViewById(R.id.fragment_tab));
		waitFor(() -> items(received).getCount() > 0);
		int position = 0; // others' comments on my posts are listed too
		while (!"厉害！".equals(((TextView) items(received).getView(position, null, received)
				.findViewById(R.id.text_com_content)).getText().toString())) {
			position++;
		}
		View row = items(received).getView(position, null, received);
		assertEquals("张小明", ((TextView) row.findViewById(R.id.zan_nick)).getText().toString());
		// Tapping the received comment opens the reply dialog. Sending must post a commentType 1
		// reply on belongId 1101 to comment 1101.
		row.findViewById(R.id.rl_content).performClick();
		android.app.Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.et_huifu)).setText("谢谢鼓励");
		reply.findViewById(R.id.tv_huifu).performClick();
		waitFor(() -> BackendServer.list("comments").contains("\"belongId\":\"1101\",\"belongType\":0,\"commentType\":1,\"oneCommentId\":\"1101\",\"content\":\"谢谢鼓励\""));

		comments.findViewById(R.id.tab2).performClick();
		// tab2 replaces the fragment's list, so the wait needs a different ListView with exactly
		// two items before anything is read.
		waitFor(() -> listIn(comments.findViewById(R.id.fragment_tab)) != received
				&& items(listIn(comments.findViewById(R.id.fragment_tab))).getCount() == 2);
		ListView mine = listIn(comments.findViewById(R.id.fragment_tab));
		// The reply just sent must appear first among my own comments.
		assertEquals("谢谢鼓励", ((TextView) items(mine).getView(0, null, mine)
				.findViewById(R.id.text_com_content)).getText().toString());

		// a page whose comments carry their replies: each reply names its member as a comment does
		MemberComment nested = new Gson().fromJson("{\"replyList\":[{\"belongMember\":{\"nick\":\"张小明\"},"
				+ "\"belongMemberId\":\"10002\"}]}", MemberComment.class);
		assertEquals("张小明", nested.replyList.get(0).belongMember.nick);
	}

	@Test
	public void likesIReceived() throws Exception {
		MainActivity main = student();
		post("restful/member/memberFavour", "{\"memberId\":\"10003\",\"favourType\":0,\"favourValue\":\"803\"}"); // my photo post
		com.galtenor.student.msg.MessageZanActivity likes = openEntry(main, R.id.xiaoxi_zan);
		ListView list = listIn(likes.findViewById(R.id.listView));
		// The added like makes two rows: the photo post first, then 张小明's like.
		waitFor(() -> items(list).getCount() == 2);
		View photo = items(list).getView(0, null, list);
		assertEquals("林小雨", ((TextView) photo.findViewById(R.id.rl_quanzi).findViewById(R.id.tv_name)).getText().toString());
		View row = items(list).getView(1, null, list);
		assertEquals("张小明", ((TextView) row.findViewById(R.id.zan_nick)).getText().toString());
		// With the network up, no reload prompt shows.
		assertFalse(likes.findViewById(R.id.reset_load).isShown());
		assertEquals("赞了这条动态：", ((TextView) row.findViewById(R.id.text_zan_type)).getText().toString());
		row.findViewById(R.id.fl_head).performClick();
		assertEquals("10002", nextStarted(likes).getStringExtra("memberId"));

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new MessageZanActivity must show reset_load, and the latest
		// dialog must not be showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		com.galtenor.student.msg.MessageZanActivity offline = org.robolectric.Robolectric
				.buildActivity(com.galtenor.student.msg.MessageZanActivity.class).setup().get();
		waitFor(() -> offline.findViewById(R.id.reset_load).isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void communityCircleLikeAndComment() throws Exception {
		com.galtenor.student.msg.ShequActivity circle = openEntry(student(), R.id.xiaoxi_quanzi);
		ListView list = listIn(circle.findViewById(R.id.listView));
		waitFor(() -> items(list).getCount() > 0);
		int position = 0;
		// The scan has no bound, so circle 1101 must be among the loaded items.
		while (!"1101".equals(((com.galtenor.student.entity.CircleInfo) items(list).getItem(position)).circleId)) {
			position++;
		}
		View row = items(list).getView(position, null, list);
		// Once rows are loaded, neither the reload prompt nor the no-data view may be visible.
		assertFalse(circle.findViewById(R.id.reset_load).isShown() || circle.findViewById(R.id.shequ_nodata).isShown());
		assertEquals("今天跑了五公里", ((com.galtenor.student.entity.CircleInfo) items(list).getItem(position)).content);
		assertEquals("1", ((TextView) row.findViewById(R.id.text_favor)).getText().toString());
		row.findViewById(R.id.llayout_favor).performClick();
		TextView favours = row.findViewById(R.id.text_favor);
		// Liking raises the count from 1 to 2 and must record favourType 0 on circle 1101 by
		// 10001.
		waitFor(() -> "2".equals(favours.getText().toString()));
		assertTrue(BackendServer.list("favours").contains("\"memberId\":\"10001\",\"favourType\":0,\"favourValue\":\"1101\""));
		row.findViewById(R.id.llayout_evaluate).performClick();
		Intent comment = nextStarted(circle);
		assertEquals("com.galtenor.student.msg.CommentMainActivity", comment.getComponent().getClassName());
		// The comment screen receives the whole CircleInfo as a serializable extra, not just its
		// id.
		assertEquals("1101", ((com.galtenor.student.entity.CircleInfo) comment.getSerializableExtra("EXTRA_PARAMS_CIRCLE")).circleId);
	}

	/** The user opens a push notification: JPush hands its extras to the app's receiver; returns the screen it starts. */
	private static Intent openPush(String type, String value) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The app's package goes in as the category. pushValue is spliced in raw, so callers must
		// pass valid JSON.
		app.sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory(app.getPackageName()).putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA,
						"{\"pushType\":\"" + type + "\",\"pushValue\":" + value + "}"));
		waitFor(() -> true);
		// Returns the latest activity started from the application context, which is null if the
		// receiver started none.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedPushLeadsToItsScreen() throws Exception {
		// A saved account lets the splash screen log in and move on to MainActivity.
		saveAccount("13800000001", "123456");
		// Type 4 with an article payload must pass through SplashActivity and MainActivity to the
		// article with articleId 1201.
		Intent splash = openPush("4", "{\"readId\":\"1201\",\"coachId\":\"10003\",\"imgPath\":\"\",\"title\":\"跑前热身\"}");
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		SplashActivity start = launch(splash);
		MainActivity main = launch(nextStarted(start));
		Intent article = nextStarted(main);
		assertEquals("com.galtenor.student.find.article.ArticleXiangQingActivity2", article.getComponent().getClassName());
		assertEquals("1201", article.getStringExtra("articleId"));

		Intent course = openPush("6", "{\"courseId\":\"1101\"}");
		// Type 6 must deliver its payload inside the json_value bundle.
		assertEquals("1101", course.getBundleExtra("json_value").getString("courseId"));
		launch(openPush("2", "{}"));
		// Launching the screen from the type-2 push must record 2 in SplashActivity.jpushType.
		assertEquals(2, SplashActivity.jpushType);
	}

	@Test
	public void bodyDataCardWithoutHeightShowsTheWeight() throws Exception {
		post("restful/member/manageMember", "{\"memberId\":\"10003\",\"height\":\"\"}"); // 王教练 left his height empty
		MainActivity main = student();
		say("10003", "10001", "5", "{\"content\":\"王教练\",\"contentId\":\"10003\"}");
		ChatActivity chat = openChatWith(main, "10003", 1);
		ListView msgs = chat.findViewById(R.id.listView);
		msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.rl_body).performClick();
		Activity body = launch(nextStarted(chat));
		// With the height empty, the body-data screen must still fill in the weight, 78kg.
		waitFor(() -> "78kg".equals(((TextView) body.findViewById(R.id.text_weight)).getText().toString()));
	}
}
