/*
 * Shows a paged list of recommended groups for the current member, fetched 10 at a time from a
 * JSON POST endpoint, and opens a group screen when a row is tapped. initView sets up a list that
 * loads more when pulled from the end, then makes the first load. loadData either resets paging
 * state or moves to the next page, then sends the response to the refresh-success, refresh-failure
 * or load-more handler. Those handlers share mDatas with the adapter and set mPageCount,
 * initSuccess and isNoMore, which decide whether the next pull sends a request or just stops the
 * spinner.
 */
package com.galtenor.student.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ActGroupListAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.PopwinToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActAllGroupListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private AQuery aq;
	private PullToRefreshListView mListView;
	private ArrayList<GroupDetailInfo> mDatas = new ArrayList<GroupDetailInfo>();
	private ActGroupListAdapter mAdapter;

	private PopwinToast mPopToast;

	/** 列表的页码 */
	private int mPageIndex = 1;
	/**
	 * Highest page index believed to exist: a full page of 10 sets it to one past the current
	 * page, and a shorter page sets it to the current page.
	 */
	private int mPageCount = 0;
	/** 列表是否成功初始化,下拉刷新完成后会设为true */
	private boolean initSuccess = false;
	/** 是否数据加载完毕 */
	private boolean isNoMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_group_list);
		aq = AQuery.get(act);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mListView.getRefreshableView()) {
			// Position is shifted by one because the pull-to-refresh list counts its header row,
			// so position 1 maps to mDatas.get(0).
			GroupDetailInfo group = mDatas.get(position - 1);
			Intent intent = new Intent(act, GroupActivity.class);
			intent.putExtra("teamId", group.teamId);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		}
	}

	protected void initView() {
		mPopToast = new PopwinToast(this);

		aq.id(R.id.headMiddle).text("推荐小组");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mAdapter = new ActGroupListAdapter(act, mDatas);
		mListView.setAdapter(mAdapter);

		loadData(true);
	}

	private void loadData(final boolean refresh) {
		try {
			boolean isRefresh = false;
			// Until a first response has been handled, even a pull for more is treated as a fresh
			// load from page 1.
			if (refresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefresh = true;
			} else {
				// Example: page 1 returned 10 items, so mPageCount is 2 and this pull requests
				// page 2. If page 2 returns 4 items, mPageCount stays 2, so the next pull reaches
				// 3 > 2 and shows the no-more toast.
				mPageIndex++;
				isRefresh = false;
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

			JSONObject mParams = new JSONObject();
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			mParams.put("pageIndex", mPageIndex + "");
			mParams.put("pageSize", 10);

			// isRefresh is copied to a final local so the anonymous callback can read it.
			final boolean z = isRefresh;
			Type type = new TypeToken<TaskResult<ArrayList<GroupDetailInfo>>>() {
			}.getType();

			// The loading dialog is shown only for explicit refreshes, not for pull-to-load
			// requests.
			HttpUtil.postTaskJson(4, "http://www.app.example/app/v2/infor/teamRecommendList",
					mParams, type, new DialogTaskHttpCallback.Build<ArrayList<GroupDetailInfo>>(
							act).showDialog(refresh).callback(
							new TaskHttpCallBack<ArrayList<GroupDetailInfo>>() {

								@Override
								public void success(int tag,
										TaskResult<ArrayList<GroupDetailInfo>> json) {
									// If a refresh response is not successful, the list is cleared
									// and the reload prompt appears. For load-more, the body is
									// passed on whatever isSuccess says, and a null or empty body
									// adds nothing.
									if (z && json.isSuccess()) {
										onRefreshSuccess(json.body);
									} else {
										if (z) {
											onRefreshFailed();
										} else {
											onLoadMoreSuccess(json.body);
										}
									}
								}

								@Override
								public void error(int tag, String desc) {
									if("01".equals(desc)){
										ToastTool.showShortMsg(act, "网络请求超时");
									}else if("02".equals(desc)){
										ToastTool.showShortMsg(act, "网络连接异常");
									}else{
										ToastTool.showShortMsg(act, ""+desc);
									}
									if (z) {
										onRefreshFailed();
									} else {
										// Undoes the page increment so the next pull asks for the
										// same page again.
										mPageIndex--;
									}
								}
							}).build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onRefreshCompele(){
		// Runs onRefreshComplete later from the view's message queue rather than inside the
		// current call, which may be the refresh listener itself.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	/** 下拉刷新成功 */
	private void onRefreshSuccess(ArrayList<GroupDetailInfo> body) {
		mDatas.clear();
		initSuccess = true;
		List<GroupDetailInfo> datas = body;
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			// Example: pageIndex 1 with 10 items gives mPageCount 2; with 7 items it gives 1.
			mPageCount = datas.size() < 10 ? mPageIndex : mPageIndex + 1;
			mAdapter.notifyDataSetChanged();
			showDataUI();
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			showDataNoneUI("还没有任何小组", false);
		}
	}

	/** 下拉刷新失败 */
	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		// With initSuccess and isNoMore both true, later pulls end without a request. Only tapping
		// the empty-state text calls loadData(true), which resets paging.
		initSuccess = true;
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	/** 上拉加载请求成功 */
	private void onLoadMoreSuccess(ArrayList<GroupDetailInfo> body) {
		ArrayList<GroupDetailInfo> datas = body;
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			mPageCount = datas.size() < 10 ? mPageIndex : mPageIndex + 1;
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showDataUI() {
		aq.id(R.id.listview).visible();
		aq.id(R.id.tv_data_none).text("").gone();
	}

	/**
	 * 显示空白数据提示UI
	 */
	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.tv_data_none).text(noData).visible();
		if (needReload) {
			aq.id(R.id.tv_data_none).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData(true);
				}
			});
		} else {
			// Clears any earlier reload listener so an empty but successful result cannot be
			// tapped to reload.
			aq.id(R.id.tv_data_none).view().setOnClickListener(null);
		}
	}

}
