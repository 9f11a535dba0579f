/*
 * Shows a paged list of recommended entries fetched from a remote endpoint, adding the next page
 * each time the list is pulled from its end. initView calls load(true), which resets paging and
 * fetches page 1. Each later pull calls load(false), which moves mPageIndex forward and stops once
 * it passes the page count taken from the first successful response. Taps inside a row come back
 * through the adapter and open a profile screen, toggle follow state through AttentionUtils, or
 * open a chat. While the activity is registered with EventBus, between onCreate and onDestroy,
 * push events update a row's comment count.
 */
package com.galtenor.student.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.adapter.FindDynamicAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CircleRec;
import com.galtenor.student.entity.CircleRecPager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.AttentionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 达人推荐
 */
public class CoachRecActivity extends BaseActivity implements
		View.OnClickListener, AdapterOnItemClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private List<CircleRec> mDatas = new ArrayList<CircleRec>();
	private FindDynamicAdapter mAdapter;

	/**
	 * mPageIndex is the 1-based page being requested. mPageCount comes only from a successful
	 * first-page response. initSuccess records that page 1 has loaded, and isNoMore stops any
	 * further requests.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;
	private boolean initSuccess = false;
	private boolean isNoMore = false;
	private String memberId;
	public static final int EXTRA_TYPE_REC = 1;
	public static final int EXTRA_PARAMS1_VAL_COACH = 1;
	public static final int EXTRA_PARAMS1_VAL_USER = 2;
	/**
	 * Stays -1 unless the activity is started with extraType EXTRA_TYPE_REC and an extraParams
	 * bundle. Every request sends it as specialType.
	 */
	private int specialType = -1;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_rec_list);
		aq = AQuery.get(this);
		EventBus.getDefault().register(this);
		// initExtra must run before initView, because initView's first load(true) already sends
		// specialType.
		initExtra();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only a push event that passes judge(MASK_COMMENT, DYNAMIC_TYPE_FIND) changes the list. It
	 * sets the comment count of the first row whose circleId matches. The params must hold Integer
	 * values for commentCount and position.
	 */
	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		PushEventRes res = PushEventRes.parse(msg);
		if (res != null && res.judge(PushEventRes.MASK_COMMENT, DynamicAdapter.DYNAMIC_TYPE_FIND)) {
			String circleId = (String) res.getParams().get("circleId");
			// Unboxing fails with an exception if commentCount or position is missing or is not an
			// Integer.
			int commentCount = (Integer) res.getParams().get("commentCount");
			int position = (Integer) res.getParams().get("position");
			if (mDatas != null && !mDatas.isEmpty()) {
				// Only the first row with a matching circleId is updated; the loop breaks after
				// it.
				for (CircleRec tmp : mDatas) {
					if (tmp != null && tmp.circle != null && tmp.circle.circleId.equals(circleId)) {
						tmp.circle.commentCount = commentCount;
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView, View view, int position, long id) {
		if (adapter != null && adapter instanceof FindDynamicAdapter) {
			CircleRec item = (CircleRec) adapter.getItem(position);
			switch (view.getId()) {
			case R.id.rl_top:
				CircleRec rec = (CircleRec) adapter.getItem(position);
				Intent intent1 = null;
				// userType 1 or 2 opens UserInfoActivity, and any other value opens
				// DynamicActivity. userType and attention are passed as strings, e.g. 2 becomes
				// "2".
				if (rec.userType != 1 && rec.userType != 2) {
					intent1 = new Intent(act, DynamicActivity.class);
				} else {
					intent1 = new Intent(act, UserInfoActivity.class);
				}
				intent1.putExtra("memberId", rec.memberId);
				intent1.putExtra("userType", ("" + rec.userType));
				intent1.putExtra("attention", ("" + rec.isAttention));
				act.startActivity(intent1);
				break;
			case R.id.tv_attention: // 关注
				attention(item, view);
				break;
			case R.id.tv_send_msg:
				try {
					JSONObject obj = new JSONObject();
					obj.put("nick", item.nick);
					obj.put("memberId", item.memberId);
					obj.put("userType", item.userType);
					// The other party's head image is cleared and then set to this row's head
					// before the chat opens.
					UserInfo.getUserInfo().setOtherHead(null);
					UserInfo.getUserInfo().setOtherHead(item.head);
					Intent intent = new Intent(act, ChatActivity.class);
					intent.putExtra("member", obj.toString());
					intent.putExtra("targetId", item.memberId);
					// Here userType goes as an int extra, unlike the string extra used for the
					// profile screens.
					intent.putExtra("userType", item.userType);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	protected void initView() {
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		memberId = UserInfo.getUserInfo().getMemberId();
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only a pull at the list's end triggers onRefresh, so a pull always asks for the next
		// page rather than a reload.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(false);

			}

		});
		mAdapter = new FindDynamicAdapter(act, mDatas);
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		load(true);
	}

	private void initExtra() {
		int extraType = getIntent().getIntExtra("extraType", -1);
		Bundle extraParams = getIntent().getBundleExtra("extraParams");
		if (extraType == EXTRA_TYPE_REC && extraParams != null) {
			specialType = extraParams.getInt("extraParams1");
			aq.id(R.id.headMiddle).text("教练推荐");
		}
	}

	public void load(boolean refresh) {
		try {
			final boolean refreshFlag;
			// A pull also restarts from page 1 if the first page never loaded successfully.
			if (refresh || !initSuccess) {
				mDatas.clear();
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				refreshFlag = true;
			} else {
				// The index moves forward before the checks. With mPageCount 3 and page 3 shown,
				// the next pull makes the index 4, which is greater than 3, so a toast appears,
				// isNoMore is set, and no request is sent.
				mPageIndex++;
				refreshFlag = false;
				if (isNoMore) {
					onRefreshCompele();
					return;
				}
				if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("memberId", memberId);
			obj.put("versionType", 0);
			obj.put("specialType", specialType);
			obj.put("pageIndex", mPageIndex);
			obj.put("pageSize", 10);
			// The tag 4 is passed back as the tag argument of the callbacks. The dialog callback
			// shows a dialog while the request runs.
			HttpUtil.postTaskJson(
					4,
					"http://www.fitapp.example/app/restful/look/specialDetailPager", // url
					obj, // 参数
					new TypeToken<TaskResult<CircleRecPager>>() {
					}.getType(), new DialogTaskHttpCallback.Build<CircleRecPager>(act).showDialog()
							.callback(new TaskHttpCallBack<CircleRecPager>() {

								@Override
								public void success(int tag, TaskResult<CircleRecPager> json) {
									// refreshFlag is captured when the request is built, so the
									// callback knows whether it is answering a first-page request.
									if (refreshFlag && json.isSuccess() && json.body != null) {
										initSuccess = true;
										mPageCount = json.body != null ? json.body.pageCount : 0;
										List<CircleRec> datas = json.body.datas;
										if (datas != null && !datas.isEmpty()) {
											for (int i = 0; i < datas.size(); i++) {
												CircleRec tmp = datas.get(i);
												if (tmp.circle != null) {
													// Rows with a null circle or circleType 0 are
													// dropped, so a page can add fewer than 10 rows.
													if (tmp.circle.circleType == 0) {
														continue;
													}
													mDatas.add(tmp);
												}
											}
											mAdapter.notifyDataSetChanged();
										}
									} else if (refreshFlag) {
										mAdapter.notifyDataSetChanged();
										initSuccess = true;
										isNoMore = true;
									} else {
										// A later page is appended whenever a body is present;
										// json.isSuccess() is not consulted on this path.
										if (json.body != null) {
											List<CircleRec> datas = json.body.datas;
											if (datas != null && !datas.isEmpty()) {
												for (int i = 0; i < datas.size(); i++) {
													CircleRec tmp = datas.get(i);
													if (tmp.circle != null) {
														if (tmp.circle.circleType == 0) {
															continue;
														}
														mDatas.add(tmp);
													}
												}
												mAdapter.notifyDataSetChanged();
											}
										}
									}
								}

								@Override
								public void error(int tag, String desc) {
									// After a failed first page, initSuccess stays false, so the
									// next pull restarts at page 1. After a failed later page, the
									// index is rolled back so the same page is asked for again.
									if (refreshFlag) {
										mAdapter.notifyDataSetChanged();
										initSuccess = false;
										isNoMore = false;
									} else {
										mPageIndex--;
									}
									// Only desc values "01" (timeout) and "02" (connection error)
									// show a toast; other errors are silent.
									if ("01".equals(desc)) {
										ToastTool.showShortMsg(act, "网络请求超时");
									} else if ("02".equals(desc)) {
										ToastTool.showShortMsg(act, "网络连接异常");
									}
								}

								@Override
								public void end(int tag) {
									onRefreshCompele();
								}

							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
			onRefreshCompele();
		}
	}

	private void onRefreshCompele() {
		// Posting moves onRefreshComplete onto the list view's message queue, so it runs after the
		// current call returns, including the early returns in load.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}

		});
	}

	public void attention(final CircleRec rec, final View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", rec.memberId);
			// type is 1 when the user already follows this member and 0 otherwise. The same flag
			// picks unAttention or attention below.
			obj.put("type", rec.isAttention != 1 ? 0 : 1);
			obj.put("desc", "");
			if (rec.isAttention == 1) {
				AttentionUtils.unAttention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if (json.isSuccess()) {
							// 已关注
							rec.isAttention = 0;
							// The local flag and the button image change only on a successful
							// reply, so the next tap takes the other branch.
							view.setBackgroundResource(R.drawable.img_follow);
						}
					}
				});
			} else {
				// 未关注
				AttentionUtils.attention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if (json.isSuccess()) {
							rec.isAttention = 1;
							view.setBackgroundResource(R.drawable.img_cancel_follow);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
