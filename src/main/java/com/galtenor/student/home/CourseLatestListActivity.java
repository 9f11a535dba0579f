/*
 * Lists the newest courses in a pull-to-refresh list that pages through a server endpoint ten
 * items at a time. initView sets up the header, the list and its adapter over mDatas, then calls
 * loadData(true) to fetch page 1. Pulling up from the end calls loadData(false) to fetch the next
 * page. loadData and the result handlers share the paging fields: a full load resets them, a
 * successful first page records the page count, and a failed load-more moves the index back. An
 * empty first page or a failed full load replaces the list with a placeholder, and after a failure
 * the placeholder can be tapped to reload.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CoursePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.PopwinToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 最新上架，课程列表
 */
public class CourseLatestListActivity extends BaseFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private AQuery aq;

	private PullToRefreshListView mListView;

	private CourseListAdapterV2P3 mAdapter;

	/**
	 * Shared with the adapter by reference; item clicks index into it directly.
	 */
	private ArrayList<CourseInfo> mDatas = new ArrayList<>();

	// 分页条件
	private int mPageIndex = 1;
	/**
	 * Total pages reported by the last successful full load; 0 before one completes or after a
	 * failed one.
	 */
	private int mPageCount = 0;
	// 当前状态更新数据是否成功
	private boolean initSuccess = false;
	// 控制是否完全加载了所有数据
	private boolean isNoMore = false;

	private PopwinToast mPopToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_course_latest_list);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include one header row ahead of the data, so position 1 maps to mDatas index
		// 0.
		if (parent == mListView.getRefreshableView()) {
			Intent intent = new Intent(act, CourseDetailNewActivity.class);
			intent.putExtra("courseId", mDatas.get(position - 1).courseId);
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
		aq = AQuery.get(act);
		mPopToast = new PopwinToast(this);
		// 头部
		aq.id(R.id.headMiddle).text("最新上架");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);

		// 内容主体
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling from the bottom is enabled; full reloads come from initView or from tapping
		// the placeholder.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the next page; loadData turns this into a full reload if no full load
				// has succeeded yet.
				loadData(false);
			}
		});

		// The adapter holds the same list instance, so changing mDatas and calling
		// notifyDataSetChanged is enough to update the view.
		mAdapter = new CourseListAdapterV2P3(act, mDatas, ViewShowUtils.UITypeFrom.Univer);

		mListView.setAdapter(mAdapter);

		// 初始化加载数据
		loadData(true);
	}

	/**
	 * 加载数据
	 * @param refresh 第一次加载或重新加载时为true
	 */
	private void loadData(boolean refresh) {
		// The try covers the JSONObject puts; a failure there is only printed, and no request is
		// sent.
		try {
			boolean isRefresh = false;
			// refresh=true 代表从头加载
			if (refresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefresh = true;
			}
			// 当前是上拉加载更多动作
			else {
				/*
				 * 没有更多，但是还上拉加载
				 */
				mPageIndex++;
				// The index is advanced before the checks, so once isNoMore is set each further
				// pull only ends the refresh animation.
				if (isNoMore) {
					onRefreshCompele();
					return;
				}
				// 到了最后一页
				if (initSuccess && mPageIndex > mPageCount) {
					// Example: with mPageCount 3 and page 3 loaded, the pull makes mPageIndex 4,
					// which is greater than 3, so no request is sent.
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}

			// Captured as final so the callbacks know whether this request was a full load, even
			// if the fields change before the reply arrives.
			final boolean isRefreshRequest = isRefresh;
			JSONObject mParams = new JSONObject();
			mParams.put("pageIndex", mPageIndex);
			// Page size is fixed at 10, and the current member id goes with each request.
			mParams.put("pageSize", 10);
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			// Uses tag 4, and the loading dialog is shown only for full loads through
			// showDialog(refresh).
			HttpUtil
					.postTaskJson(
							4,
							"http://www.server.example/app/v2/infor/newCoursePager",
							mParams,
							new TypeToken<TaskResult<CoursePager>>() {
							}.getType(),
							new DialogTaskHttpCallback.Build<CoursePager>(act)
									.showDialog(refresh)
									.callback(new TaskHttpCallBack<CoursePager>() {
										@Override
										public void success(int tag, TaskResult<CoursePager> json) {
											// 刷新请求
											if (isRefreshRequest && json.isSuccess()) {
												onRefreshSuccess(json.body);
											}
											// 刷新失败
											else if (isRefreshRequest){
												// A full load that got a reply without success shows
												// the reload placeholder.
												onRefreshFailed();
											} 
											// 加载更多
											else if (json.isSuccess()) {
												// Any other unsuccessful load-more moves mPageIndex
												// back, so the next pull retries the same page.
												onLoadMoreSuccess(json.body);
											}
											else {
												// 重置
												mPageIndex--;
											}
										}

										@Override
										public void end(int tag) {
											// Stops the pull-to-refresh animation when the request
											// ends.
											onRefreshCompele();
										}

										@Override
										public void error(int tag, String desc) {
											// A desc of "01" shows a timeout message and "02"
											// shows a connection error; any other desc is shown as
											// it is.
											onRefreshCompele();
											// 超时
											if ("01".equals(desc))
											{
												mPopToast.show("", "网络请求超时");
											} 
											// 异常
											else if ("02".equals(desc))
											{
												mPopToast.show("", "网络连接异常");
											} 
											else
											{
												mPopToast.show("", "" + desc);
											}
											// Matches the success branch: a failed full load shows
											// the placeholder, and a failed load-more moves the
											// index back.
											if (isRefreshRequest)
											{
												onRefreshFailed();
											} else
											{
												// 重置
												mPageIndex--;
											}
										}
									}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新完成
	 */
	private void onRefreshCompele() {
		// Posted to the list so onRefreshComplete runs on the UI thread after the current message.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 从头请求数据 成功时处理
	 * 
	 * @param body
	 */
	private void onRefreshSuccess(CoursePager body) {
		mDatas.clear();
		// initSuccess is set even for an empty page, so later pulls take the load-more path; with
		// pageCount 0, the first pull makes the index 2, which exceeds 0, and stops.
		mPageCount = body != null ? body.pageCount : 0;
		initSuccess = true;
		List<CourseInfo> datas = body != null ? body.datas : null;
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			// 显示正常列表UI
			showDataUI(body);
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			// An empty result shows a message without tap-to-reload.
			showDataNoneUI("还没有任何课程", false);
		}
	}

	/**
	 * 从头请求数据 失败时处理
	 */
	private void onRefreshFailed() {
		// Setting initSuccess and isNoMore stops load-more pulls; only tapping the placeholder,
		// which calls loadData(true), loads again.
		mDatas.clear();
		mPageCount = 0;
		initSuccess = true;
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	/**
	 * 上拉加载更多 成功时处理
	 * @param body 数据添加至原有的列表中
	 */
	private void onLoadMoreSuccess(CoursePager body) {
		// Appends to the existing list; an empty page changes nothing and does not set isNoMore.
		if (body.datas != null && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示正确的UI
	 * @param body 列表数据
	 */
	private void showDataUI(CoursePager body) {
		// Shows the list again, hides the placeholder and clears its text.
		aq.id(R.id.listview).visible();
		// 隐藏无数据提示
		aq.id(R.id.rl_data_none).gone();
		// 清除
		aq.id(R.id.tv_data_none).text("");
	}

	/**
	 * 显示列表数据无内容，或者有异常（网络超时） UI状态
	 * @param noData 需要显示的数据
	 * @param needReload 点击后是否需要重新加载
	 */
	private void showDataNoneUI(String noData, boolean needReload) {
		// Hides the list and shows the placeholder with the given message.
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);

		TextView tvDataNone = (TextView) aq.findView(R.id.tv_data_none);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_act_nodata);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		// With needReload, tapping the placeholder runs a full reload; otherwise its listener is
		// removed so an earlier reload handler does not stay active.
		if (needReload) {
			tvDataNone.setCompoundDrawables(null, null, null, null);

			// 点击重新刷新数据
			aq.id(R.id.rl_data_none).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(true);
				}
			});

		} else {
			tvDataNone.setCompoundDrawables(null, null, null, null);

			aq.id(R.id.rl_data_none).view().setOnClickListener(null);
		}

	}

}
