/*
 * Loads one exercise's detail by the intent's uuid and the current member id. When the reply
 * succeeds with a body it fills the page; otherwise it toasts the reply's description. The loaded
 * ActDetail is kept so the team row can open that team's group page. The sign-up row opens
 * ActSignupActivity for a result, and a RESULT_OK reply reloads the detail so the count and the
 * sign-up state are refreshed. The sign-up list row opens ActSignupListActivity with the same
 * uuid.
 */
package com.galtenor.student.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ActDetailAdverPagerAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.ActDetail;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情: the exercise whose uuid is the "EXTRA_PARAMS_ID" extra. Pictures scroll in a pager;
 * sign-up goes through ActSignupActivity (v2/exercise/joinExercise) and reloads on RESULT_OK.
 * A FragmentActivity, since the picture pager holds fragments.
 */
public class ActDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches against to recognise the sign-up screen's reply.
	 */
	private static final int TO_SIGNUP = 1;
	private AQuery aq;
	private String uuid;
	/**
	 * Null until the first successful reply; onClick checks it before reading the team.
	 */
	private ActDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_detail_new);
		aq = AQuery.get(act);
		uuid = getIntent().getStringExtra("EXTRA_PARAMS_ID");
		// The back arrow in the shared header closes the page.
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headMiddle).text("活动详情");
		aq.id(R.id.tv_team).clicked(this);
		aq.id(R.id.tv_signup).clicked(this);
		aq.id(R.id.tv_signup_list).clicked(this);
		ajaxDetail();
	}

	private void ajaxDetail() {
		try {
			JSONObject params = new JSONObject();
			params.put("exerciseid", uuid);
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			// Tag 0 goes to the callback, which does not read it. The TypeToken carries the full
			// generic type TaskResult<ActDetail>, which a plain class literal cannot express.
			HttpUtil.postTaskJson(0, "http://api.fitapp.example/app/v2/exercise/exerciseDetail", params,
					new TypeToken<TaskResult<ActDetail>>() {
					}.getType(), new TaskHttpCallBack<ActDetail>() {
						@Override
						public void success(int tag, TaskResult<ActDetail> json) {
							if (json.isSuccess() && json.body != null) {
								showDetail(json.body);
							} else {
								// Concatenation turns a null desc into the text null.
								ToastTool.showShortMsg(act, "" + json.desc);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDetail(ActDetail d) {
		detail = d;
		// With no pictures the pager gets no new adapter.
		if (d.imgUrls != null && !d.imgUrls.isEmpty()) {
			((ViewPager) findViewById(R.id.vp_adver)).setAdapter(
					new ActDetailAdverPagerAdapter(getSupportFragmentManager(), d.imgUrls));
		}
		ImageLoaderUtil.displaySrcImageView((ImageView) findViewById(R.id.iv_head), d.head, 0);
		aq.id(R.id.tv_nick).text(d.nick);
		aq.id(R.id.tv_name).text(d.name);
		// Times come as milliseconds, as in the activity list (ActListAdapter).
		aq.id(R.id.tv_time).text("时间：" + DateTool.covTimestampToTimeStr(d.startTime) + " ~ "
				+ DateTool.covTimestampToTimeStr(d.endTime));
		aq.id(R.id.tv_closing_time).text("报名截止：" + DateTool.covTimestampToTimeStr(d.closingTime));
		// Prefers the landmark and falls back to the street address when the landmark is null or
		// empty.
		aq.id(R.id.tv_addr).text("地点：" + (TextUtils.isEmpty(d.landmark) ? d.addr : d.landmark));
		aq.id(R.id.tv_num).text("已报名 " + d.joinNum + "/" + d.limitNum);
		aq.id(R.id.tv_team).text(d.teamName);
		aq.id(R.id.tv_detail).text(d.detail);
		// userSign 1: the member has signed up already.
		aq.id(R.id.tv_signup).text(d.userSign == 1 ? "已报名" : "我要报名").clickable(d.userSign != 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.tv_team:
			// Needs a loaded detail with a team id; otherwise the tap does nothing.
			if (detail != null && !TextUtils.isEmpty(detail.teamId)) {
				Intent group = new Intent(act, GroupActivity.class);
				group.putExtra("teamId", detail.teamId);
				startActivity(group);
			}
			break;
		case R.id.tv_signup:
			Intent signup = new Intent(act, ActSignupActivity.class);
			signup.putExtra("EXTRA_PARAMS_ID", uuid);
			// Started for a result so that a successful sign-up can trigger a reload.
			startActivityForResult(signup, TO_SIGNUP);
			break;
		case R.id.tv_signup_list:
			Intent list = new Intent(act, ActSignupListActivity.class);
			list.putExtra("EXTRA_PARAMS_ID", uuid);
			startActivity(list);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_SIGNUP && resultCode == Activity.RESULT_OK) {
			// Refetches instead of editing the page locally, so the join count and userSign come
			// from the server.
			ajaxDetail();
		}
	}
}
