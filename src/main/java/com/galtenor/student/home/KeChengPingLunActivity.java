/*
 * Lists the comments on one item, identified by the circleId from the intent, and lets the member
 * post a top-level comment or a reply to a listed comment. TaskCommonListView loads the comments
 * in pages of 10 from the commentPager service. Its success callback fills listJSONObject, which
 * the adapter shows, and updates the total count. Tapping a comment stores its index in
 * reverted_position and focuses the input, and send then posts either a top-level comment to
 * belongMemberId or a reply to that comment's author. A successful post reloads the list, raises
 * the shown count by one, posts a PushEvent on EventBus and resets the reply state.
 */
package com.galtenor.student.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CommentsAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.entity.MemberCommentPager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.view.TaskCommonListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评论
 */
public class KeChengPingLunActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private TextView text_nodata;
	private EditText edit_comments;
	private ListView lv_comments;
	private TextView text_send;
	private TextView text_comment_count;
	private ImageView iv_back;
	private View view_empty;

	/**
	 * Comments shown by the adapter; cleared on a refresh and appended to for later pages inside
	 * the list view's success callback.
	 */
	private List<MemberComment> listJSONObject = new ArrayList<MemberComment>();
	private TaskCommonListView<MemberCommentPager> commonListView;
	private CommentsAdapter adapter;
	private String circleId;
	/**
	 * Owner of the commented item, from the intent's memberId extra; top-level comments are
	 * addressed to this member.
	 */
	private String belongMemberId;
	/**
	 * Starts from the intent's count and is replaced by the server's dataCount on each load.
	 */
	private int commentCount;
	/**
	 * Index in listJSONObject of the comment being replied to; -1 when there is no reply target, so
	 * send posts a top-level comment.
	 */
	private int reverted_position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanzi_pinglun_new);
		initData();
		initLayout();
		setLayoutData();
	}

	private void initData() {
		commentCount = getIntent().getIntExtra("commentCount", 0);
		circleId = getIntent().getStringExtra("circleId");
		belongMemberId = getIntent().getStringExtra("memberId");
	}

	private void initLayout() {
		iv_back = (ImageView) findViewById(R.id.iv_comment_back);
		text_comment_count = (TextView) findViewById(R.id.text_comments_count);
		text_send = (TextView) findViewById(R.id.text_send);
		text_nodata = (TextView) findViewById(R.id.text_nodata);
		edit_comments = (EditText) findViewById(R.id.edit_comments);
		view_empty = findViewById(R.id.view_empty);

		edit_comments.setOnFocusChangeListener(this);
		view_empty.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		text_send.setOnClickListener(this);
		commonListView = (TaskCommonListView<MemberCommentPager>) findViewById(R.id.lv_comments);
		lv_comments = commonListView.getListView();
	}

	private void setLayoutData() {
		adapter = new CommentsAdapter(act, listJSONObject);
		lv_comments.setAdapter(adapter);
		lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are taken as one ahead of listJSONObject indices, so tapping
				// position 2 makes comment 1 the reply target and puts its author's nick in the
				// hint.
				reverted_position = (position - 1);
				edit_comments
						.setHint("回复"
								+ listJSONObject.get(reverted_position).commentMember.nick
								+ ":");
				// Focusing the input also fires onFocusChange, which shows view_empty so a tap
				// outside can dismiss the keyboard.
				edit_comments.setFocusable(true);
				edit_comments.setFocusableInTouchMode(true);
				edit_comments.requestFocus();
				ViewTool.showSoftInput(act, edit_comments);
			}
		});
		commonListView
				.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<MemberCommentPager>() {
					@Override
					public void success(int ajaxId, MemberCommentPager data,
							boolean isRefresh) {
						// Switches pull gestures off after each load, so the list cannot be pulled
						// to refresh or to load more.
						commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
						if (isRefresh) {
							listJSONObject.clear();
						}
						// A null page or page list leaves the list and count untouched, but the
						// adapter is still notified, which matters after a refresh has cleared the
						// list.
						if (data != null && data.datas != null) {
							ArrayList<MemberComment> list = data.datas;
							commentCount = data.dataCount;
							text_comment_count.setText("评论 共" + commentCount + "条");
							commonListView.setPageCount(data.pageCount);
							if (list == null || list.isEmpty()) {
								ViewTool.setViewsGone(commonListView);
								ViewTool.setViewsVisible(text_nodata);
							} else {
								listJSONObject.addAll(list);
								ViewTool.setViewsGone(text_nodata);
								ViewTool.setViewsVisible(commonListView);
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
		// Hands the list view the names and starting values of the paging parameters, page 1 with
		// 10 per page, beside the fixed belongType 1 and belongId filter.
		listJSONObject.clear();
		try {
			JSONObject params = new JSONObject();
			params.put("belongType", 1);
			params.put("belongId", circleId);
			commonListView.setPageIndex("pageIndex", 1);
			commonListView.setPageSize("pageSize", 10);
			commonListView
					.setType(new TypeToken<TaskResult<MemberCommentPager>>() {
					}.getType());
			commonListView
					.ajaxPost(
							0,
							"http://www.fitapp.example/fitapp/restful/news/commentPager",
							params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_comment_back:
			finish();
			break;

		case R.id.text_send:
			String comment = edit_comments.getText().toString();
			// -1 means no reply target, so a top-level comment (commentType 0) goes to the item
			// owner. Otherwise a reply (commentType 1) goes to the tapped comment's author, with
			// its commentId sent as oneCommentId.
			if (reverted_position == -1) {
				send(comment, belongMemberId, 0, null);
			} else {
				MemberComment data = listJSONObject.get(reverted_position);
				send(comment, data.memberCommentId, 1, data.commentId);
			}
			break;
		case R.id.view_empty:
			// Clearing focus fires onFocusChange, which hides this overlay and drops the text and
			// reply target.
			edit_comments.clearFocus();
			ViewTool.hideSoftInput(act, edit_comments);
			break;
		default:
			break;
		}
	}

	/**
	 * The belongMemberId parameter shadows the field of the same name. Empty input is rejected
	 * with a toast before any request is made, and the post runs behind a progress dialog from
	 * DialogTaskHttpCallback.
	 */
	private void send(String content, String belongMemberId, int commentType,
			String oneCommentId) {
		if (TextUtils.isEmpty(content)) {
			ToastTool.showShortMsg(act, "评论内容不能为空");
			return;
		}
		try {/* 评论传参 */
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("commentType", commentType);
			jsonObject.put("memberCommentId", UserInfo.getUserInfo()
					.getMemberId());
			jsonObject.put("belongMemberId", belongMemberId);
			jsonObject.put("content", content);
			jsonObject.put("belongType", 1);
			jsonObject.put("belongId", circleId);
			// oneCommentId is sent only for replies, tying the reply to the comment it answers.
			if (commentType == 1) {
				jsonObject.put("oneCommentId", oneCommentId);
			}
			HttpUtil.postTaskJson(
					4,
					"http://www.fitapp.example/fitapp/restful/news/memberComment",
					jsonObject,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<Map<String, Object>>(act)
							.showDialog()
							.callback(
									new TaskHttpCallBack<Map<String, Object>>() {
										@Override
										public void success(
												int tag,
												TaskResult<Map<String, Object>> json) {
											if (json.isSuccess()) {
												// Reloads the comments from page 1; the count is
												// raised locally so the header updates before the
												// reload's dataCount replaces it.
												commonListView.refresh();
												commentCount++;
												text_comment_count
														.setText("评论 共"
																+ commentCount
																+ "条");
												// 数据刷新
												EventBus.getDefault().post(
														new PushEvent(
																"course_"
																		+ commentCount));
												edit_comments.setText("");
												edit_comments.setHint("");
												reverted_position = -1;
												ViewTool.hideSoftInput(act,
														edit_comments);
											}
										}
									}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus discards the typed text and the reply target, so a reply hint does not
		// outlive the input session. Gaining focus shows view_empty, whose tap closes the
		// keyboard.
		if (!hasFocus) {
			ViewTool.setViewsGone(view_empty);
			edit_comments.setText("");
			edit_comments.setHint("");
			reverted_position = -1;
		} else {
			ViewTool.setViewsVisible(view_empty);
		}
	}
}
