/*
 * Shows a grid of members for one special category, with the header title and category taken from
 * the "title" and "type" intent extras. onCreate sets up the header, binds SportAdapter to
 * sportData, installs the tap handler and then calls loadData, which posts one specialPager
 * request. That request's callbacks show a loading dialog on start and dismiss it on end or error;
 * on success they append members to sportData and refresh the grid. A tap opens the member's
 * profile screen, chosen by userType.
 */
package com.galtenor.student.find.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.SportAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.MemberSpecial;
import com.galtenor.student.entity.MemberSpecialPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportActivity extends BaseActivity {

	private List<MemberSpecial> sportData = new ArrayList<MemberSpecial>();

	private SportAdapter adapter;

	private GridView sport_grid;

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport);
		aq = AQuery.get(act);
		aq.id(R.id.headMiddle).text(getIntent().getStringExtra("title"));
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sport_grid = (GridView) findViewById(R.id.sport_grid);

		// Adapter and loadData share the same sportData instance, so appending to it and calling
		// notifyDataSetChanged is enough to update the grid.
		adapter = new SportAdapter(this, sportData);
		sport_grid.setAdapter(adapter);
		sport_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				// getItemAtPosition returns the adapter's item for the tapped cell, which is cast
				// to MemberSpecial.
				MemberSpecial obj = (MemberSpecial) adapter.getItemAtPosition(position);
				Intent intent;
				// userType 1 or 2 opens UserInfoActivity and any other value, e.g. 0, opens
				// DynamicActivity; userType is passed as a string.
				if (obj.userType != 1 && obj.userType != 2) {
					intent = new Intent(act, DynamicActivity.class);
				} else {
					intent = new Intent(act, UserInfoActivity.class);
				}
				intent.putExtra("memberId", obj.memberId);
				intent.putExtra("userType", obj.userType + "");
				startActivity(intent);
			}
		});
		loadData(getIntent().getStringExtra("type"));
	}

	private void loadData(String type) {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("specialType", type);
			// Only the first page of at most 30 members is requested; here pageIndex and pageSize
			// are sent as numbers, and versionType is fixed at "0".
			params.put("pageIndex", 1);
			params.put("pageSize", 30);
			params.put("versionType", "0");
			HttpUtil.postTaskJson(0, "http://www.sportapp.example/app/restful/look/specialPager", params, new TypeToken<TaskResult<MemberSpecialPager>>() {
			}.getType(), new TaskHttpCallBack<MemberSpecialPager>() {

				@Override
				public void start(int tag) {
					DialogView.creatLoadingDialog(act, "数据加载中...", R.drawable.logo);
				}

				@Override
				public void end(int tag) {
					DialogView.dismiss();
				}

				// The dialog is also dismissed on error so that a failed request does not leave it
				// on screen.
				@Override
				public void error(int tag, String desc) {
					DialogView.dismiss();
				}

				@Override
				public void success(int tag, TaskResult<MemberSpecialPager> json) {
					// An unsuccessful result, a null body, or null or empty datas leaves the grid
					// as it was.
					if (json.isSuccess() && json.body != null) {
						List<MemberSpecial> js = json.body.datas;
						if (js != null && !js.isEmpty()) {
							sportData.addAll(js);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});

		} catch (JSONException e) {
			// If building params fails, the error is only printed and no request is sent, so the
			// grid stays empty.
			e.printStackTrace();
		}
	}
}
