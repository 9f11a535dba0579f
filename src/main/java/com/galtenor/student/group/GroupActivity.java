/*
 * Fires the team-name request and the request for the first twenty posts without waiting for
 * either; both are keyed by the current member id and teamId. The post list is a single ArrayList
 * owned here and handed to GroupDynAdapter, so each reload clears and refills it in place and then
 * notifies the adapter. Posts reload when a new post returns RESULT_OK or a PushEvent reports a
 * deletion, while a comment event only updates one row's count.
 */
package com.galtenor.student.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.GroupDynAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.GroupDongTaiActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CirclePager;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 小组主页: the team of the "teamId" extra with its posts (GroupDynAdapter). "详情" opens
 * GroupDetailActivity, "发布动态" posts into the team through GroupDongTaiActivity, "邀请好友" picks
 * followers in CollectionActivity, whose fragments send the invite. GroupDismissActivity finishes
 * this screen by its class after a dissolve.
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener {

	private static final int TO_POST = 1;
	private String teamId;
	/**
	 * Starts empty, so an invite sent before teamDetail answers passes an empty name instead of
	 * null.
	 */
	private String teamName = "";
	/**
	 * The same instance the adapter displays; it is never reassigned, only cleared and refilled.
	 */
	private final ArrayList<CircleInfo> posts = new ArrayList<CircleInfo>();
	private GroupDynAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		teamId = getIntent().getStringExtra("teamId");
		findViewById(R.id.left1).setOnClickListener(this);
		findViewById(R.id.headRight).setOnClickListener(this);
		findViewById(R.id.tv_group_post).setOnClickListener(this);
		findViewById(R.id.tv_group_invite).setOnClickListener(this);
		adapter = new GroupDynAdapter(act, posts);
		// The adapter updates a liked row itself; nothing else on this page depends on likes.
		adapter.setiAdapterOnClickListener(new GroupDynAdapter.IAdapterOnClickListener() {
			@Override
			public void guangzhu() {
			}

			@Override
			public void mguangzhu() {
			}
		});
		((ListView) findViewById(R.id.lv_group_dyn)).setAdapter(adapter);
		// Registered before the loads start and unregistered in onDestroy, so events arrive only
		// while the screen exists.
		EventBus.getDefault().register(this);
		loadTeam();
		loadPosts();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** QuanZiPingLunActivity: "pinlun-position-count" after a comment, "delete" once the post is deleted. */
	public void onEvent(PushEvent event) {
		// Example: the message pinlun-3-7 splits into pinlun, 3 and 7, so row 3 gets a comment
		// count of 7. The bare message delete splits into a single element and triggers a full
		// reload.
		String[] msgs = event.getMsg().split("-");
		if ("pinlun".equals(msgs[0])) {
			adapter.pinluncount(Integer.parseInt(msgs[1]), Integer.parseInt(msgs[2]));
		}
		if ("delete".equals(msgs[0])) {
			loadPosts();
		}
	}

	/**
	 * Shared base for both requests; each call builds a fresh object, so loadPosts can add paging
	 * keys without affecting the team request.
	 */
	private JSONObject params() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("memberId", UserInfo.getUserInfo().getMemberId());
		params.put("teamId", teamId);
		return params;
	}

	private void loadTeam() {
		try {
			HttpUtil.postTaskJson(0, "https://www.app.example/app/v2/infor/teamDetail", params(),
					new TypeToken<TaskResult<GroupDetailInfo>>() {
					}.getType(), new TaskHttpCallBack<GroupDetailInfo>() {
						@Override
						public void success(int tag, TaskResult<GroupDetailInfo> json) {
							if (json.isSuccess() && json.body != null) {
								teamName = json.body.teamName;
								((TextView) findViewById(R.id.headMiddle)).setText(teamName);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadPosts() {
		try {
			JSONObject params = params();
			// Always page 1 with size 20, so the screen shows at most the newest twenty posts and
			// offers no further pages.
			params.put("type", "0");
			params.put("pageIndex", 1);
			params.put("pageSize", 20);
			HttpUtil.postTaskJson(0, "http://fitness.example/app/restful/news/circlePager", params,
					new TypeToken<TaskResult<CirclePager>>() {
					}.getType(), new TaskHttpCallBack<CirclePager>() {
						@Override
						public void success(int tag, TaskResult<CirclePager> json) {
							// A failed reply or an empty body leaves the current list untouched; a
							// successful reply with an empty datas list clears it and shows the
							// no-data view.
							if (json.isSuccess() && json.body != null && json.body.datas != null) {
								posts.clear();
								posts.addAll(json.body.datas);
								adapter.notifyDataSetChanged();
								findViewById(R.id.tv_data_none).setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.headRight:
			Intent detail = new Intent(act, GroupDetailActivity.class);
			detail.putExtra("teamId", teamId);
			startActivity(detail);
			break;
		case R.id.tv_group_post:
			Intent post = new Intent(act, GroupDongTaiActivity.class);
			post.putExtra("teamId", teamId);
			// Requested with TO_POST so onActivityResult can reload the list after a successful
			// post.
			startActivityForResult(post, TO_POST);
			break;
		case R.id.tv_group_invite:
			Intent invite = new Intent(act, CollectionActivity.class);
			invite.putExtra("type", "1");
			invite.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
			invite.putExtra("teamId", teamId);
			invite.putExtra("teamName", teamName);
			invite.putExtra("fromActivity", "GroupActivity");
			startActivity(invite);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the post screen, leaves the list unchanged.
		if (requestCode == TO_POST && resultCode == RESULT_OK) {
			loadPosts();
		}
	}
}
