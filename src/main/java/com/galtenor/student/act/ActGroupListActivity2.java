/*
 * Shows the member's groups in two lists: the groups they joined, and recommended groups that are
 * filled only when the member has joined none. Each onResume posts the member id to the team list
 * endpoint. On a successful reply the callback clears both backing lists, refills them, switches
 * the two label views and notifies both adapters. Tapping a row in either list opens GroupActivity
 * with that row's teamId, so coming back from it triggers a fresh load.
 */
package com.galtenor.student.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ActGroupListAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.GroupListJson;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActGroupListActivity2 extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private AQuery aq;
	private ListView mListViewAct;
	private ListView mListViewNotAct;
	/**
	 * Both backing lists are handed to the adapters in initView and changed in place afterwards,
	 * so they must stay the same instances; assigning new lists would leave the adapters showing
	 * old rows.
	 */
	private ArrayList<GroupDetailInfo> mDatasJoin = new ArrayList<GroupDetailInfo>();
	private ArrayList<GroupDetailInfo> mNotDatas = new ArrayList<GroupDetailInfo>();
	private ActGroupListAdapter mAdapterAct;
	private ActGroupListAdapter mAdapterNotAct;

	/**
	 * Shown when the member has joined no group; tv_xingqu is only made visible together with
	 * recommended rows.
	 */
	private TextView text_no_active;
	private TextView tv_xingqu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_group_list2);
		aq = AQuery.get(act);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(act, GroupActivity.class);
		// Both lists share this listener, so the parent view decides which backing list the
		// position indexes into.
		if (parent == mListViewAct) {
			intent.putExtra("teamId", mDatasJoin.get(position).teamId);
		} else if (parent == mListViewNotAct) {
			intent.putExtra("teamId", mNotDatas.get(position).teamId);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;

		default:
			break;
		}
	}

	protected void initView() {
		text_no_active = (TextView) findViewById(R.id.text_no_active);
		tv_xingqu = (TextView) findViewById(R.id.tv_xingqu);
		aq.id(R.id.headMiddle).text("小组");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		mListViewAct = (ListView) findViewById(R.id.wslv_act_list);
		mAdapterAct = new ActGroupListAdapter(act, mDatasJoin);
		mListViewAct.setAdapter(mAdapterAct);
		mListViewAct.setOnItemClickListener(this);

		mListViewNotAct = (ListView) findViewById(R.id.xingqu_list);
		mAdapterNotAct = new ActGroupListAdapter(act, mNotDatas);
		mListViewNotAct.setAdapter(mAdapterNotAct);
		mListViewNotAct.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the lists each time the screen comes back
		// to the foreground, including after leaving GroupActivity.
		super.onResume();
		loadData();
	}

	private void loadData() {
		try {
			JSONObject mParams = new JSONObject();
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(4,
					"http://api.fitapp.example/app/v2/infor/teamList", mParams,
					new TypeToken<TaskResult<GroupListJson>>() {
					}.getType(), new DialogTaskHttpCallback.Build<GroupListJson>(
							act).showDialog().callback(
							new TaskHttpCallBack<GroupListJson>() {
								@Override
								public void success(int tag,
										TaskResult<GroupListJson> json) {
									// A failed reply or one without a body leaves both lists and
									// both labels as they were.
									if (json != null && json.isSuccess()
											&& json.body != null) {
										// Clearing first keeps repeated onResume loads from
										// duplicating rows.
										mDatasJoin.clear();
										mNotDatas.clear();
										if (json.body.joinList != null) {
											ArrayList<GroupDetailInfo> ag = json.body.joinList;
											// Example: a joinList of 3 groups hides both labels
											// and fills only the first list. An empty or null
											// joinList shows text_no_active, and if recommendList
											// holds 2 entries it also shows tv_xingqu and puts
											// those 2 in the second list. With no recommendations,
											// tv_xingqu keeps whatever visibility it had before.
											if (ag.size() > 0) {
												text_no_active
														.setVisibility(View.GONE);
												tv_xingqu
														.setVisibility(View.GONE);
												mDatasJoin.addAll(ag);
											} else {
												text_no_active
														.setVisibility(View.VISIBLE);
												ArrayList<GroupDetailInfo> rcList = json.body.recommendList;
												if (null != rcList
														&& rcList.size() > 0) {
													tv_xingqu
															.setVisibility(View.VISIBLE);
													mNotDatas.addAll(rcList);
												}
											}
										} else {
											text_no_active
													.setVisibility(View.VISIBLE);
											ArrayList<GroupDetailInfo> rcList = json.body.recommendList;
											if (null != rcList
													&& rcList.size() > 0) {
												tv_xingqu
														.setVisibility(View.VISIBLE);
												mNotDatas.addAll(rcList);
											}
										}
										mAdapterAct.notifyDataSetChanged();
										mAdapterNotAct.notifyDataSetChanged();
									}
								}

								@Override
								public void error(int tag, String desc) {
									// Codes "01" and "02" map to fixed timeout and
									// connection-failure toasts; any other description is shown
									// verbatim.
									if ("01".equals(desc)) {
										ToastTool.showShortMsg(act, "网络请求超时");
									} else if ("02".equals(desc)) {
										ToastTool.showShortMsg(act, "网络连接异常");
									} else {
										ToastTool.showShortMsg(act, "" + desc);
									}
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
