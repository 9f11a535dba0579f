/*
 * Activity that lets the user pick at most one group to publish a post to. On creation it requests
 * the current user's team list, with a loading dialog shown from start to end. It merges the
 * created teams and the joined teams into one adapter-backed list. Row taps toggle a check image
 * and record the chosen position in index. The commit button returns RESULT_OK with the chosen
 * GroupDetailInfo as the "group" extra, or with no extra when nothing is selected.
 */
package com.galtenor.student.dongtai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.GroupAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.TeamEntity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表动态选取群组
 * 
 */
public class SendGroupActivity extends BaseActivity implements View.OnClickListener {

	private ImageViewUtil imageViewUtil;
	private TextViewUtil textViewUtil;
	private ListView group_list;
	/**
	 * Shared by the adapter and onClick. Positions stored in index refer to this list.
	 */
	private ArrayList<GroupDetailInfo> data = new ArrayList<GroupDetailInfo>();
	/**
	 * Selected row position, or -1 for no selection; onClick reads it to pick from data.
	 */
	private int index = -1;
	private GroupAdapter adapter;
	/**
	 * Check image of the last tapped row. It is hidden when a different row is tapped, so at most
	 * one check shows at a time.
	 */
	private ImageView oldView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_group);

		imageViewUtil = new ImageViewUtil(act);
		textViewUtil = new TextViewUtil(act);

		textViewUtil.id(R.id.headMiddle).text("发布动态到");

		imageViewUtil.id(R.id.left1).image(R.drawable.ic_arrow_back).visible()
				.clicked(this);
		findViewById(R.id.text_commit).setOnClickListener(this);

		group_list = (ListView) findViewById(R.id.group_list);

		adapter = new GroupAdapter(this, data);
		group_list.setAdapter(adapter);
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ImageView image = (ImageView) view
						.findViewById(R.id.image_check);
				// Example: tap row 2, then row 5. Row 2's check is hidden, row 5's is shown, and
				// index becomes 5. Tapping row 5 again hides its check and resets index to -1.
				if (oldView != null && !oldView.equals(image)) {
					oldView.setVisibility(View.GONE);
				}
				if (image.getVisibility() == View.VISIBLE) {
					index = -1;
					image.setVisibility(View.GONE);
				} else {
					index = position;
					image.setVisibility(View.VISIBLE);
				}
				oldView = image;
			}
		});

		try {
			JSONObject params = new JSONObject();
			// The member id is taken from the logged-in UserInfo, not from an intent extra.
			params.put("memberId", UserInfo.getUserInfo().getMemberId());

			HttpUtil.postTaskJson(0, "http://api.sample.example/service/v2/infor/teamList", params,
					new TypeToken<TaskResult<TeamEntity>>() {
					}.getType(),
					new TaskHttpCallBack<TeamEntity>() {
						@Override
						public void start(int tag) {
							DialogView.creatLoadingDialog(act, "loading",
									R.drawable.logo);
						}

						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}

						@Override
						public void success(int tag,
								TaskResult<TeamEntity> json) {
							TeamEntity teams = json.body;
							// Only a successful result with a non-null body replaces data.
							// Otherwise the list keeps its previous contents, which are empty on
							// the first load.
							if (json.isSuccess()) {
								if (teams != null) {
									// Created teams are added before joined teams, so positions in
									// data follow that order. A list of size 0 adds nothing.
									data.clear();
									if (teams.createList.size() > 0) {
										data.addAll(teams.createList);
									}
									if (teams.joinList.size() > 0) {
										data.addAll(teams.joinList);
									}
									adapter.notifyDataSetChanged();
								}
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
		case R.id.text_commit:
			if (index > -1) {
				// index is the position in data recorded at tap time.
				GroupDetailInfo g = data.get(index);
				Intent intent = new Intent();
				intent.putExtra("group", g);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// Still RESULT_OK, but with an empty intent. The caller must check for a missing
				// "group" extra to tell no selection apart from a pick.
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		default:
			break;
		}
	}
}
