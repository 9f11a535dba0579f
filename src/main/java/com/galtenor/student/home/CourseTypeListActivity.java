/*
 * Shows a paged list of courses for one course set, whose id and display name come from the
 * launching intent. initView builds the pull-to-refresh list in pull-from-end mode and starts a
 * first load; each later pull asks loadData for the next page of ten. loadData and its callback
 * share mPageIndex, mPageCount, initSuccess and isNoMore. A refresh resets them and replaces the
 * list, while a load-more appends. Failures either roll the page back or switch to an empty-state
 * panel that reloads on tap.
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
 * 根据课程类型加载课程列表页
 */
public class CourseTypeListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private AQuery aq;
	private String setName;
	private String setId;

	private ArrayList<CourseInfo> mDatas = new ArrayList<CourseInfo>();
	private PullToRefreshListView mListView;
	private CourseListAdapterV2P3 mAdapter;
	/**
	 * The 1-based page to request; it is advanced before a load-more and rolled back if that load
	 * fails.
	 */
	private int mPageIndex = 1;
	/**
	 * Total pages reported by the last successful refresh; 0 until then.
	 */
	private int mPageCount = 0;
	/**
	 * Set once a refresh has completed, successfully or not; until then a pull is treated as a
	 * full reload.
	 */
	private boolean initSuccess = false;
	/**
	 * Set when paging has run out or a refresh failed; while set, pulls only end the spinner.
	 */
	private boolean isNoMore = false;
	private PopwinToast mPopToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_course_type_list);
		setId = getIntent().getStringExtra("EXTRA_PARAMS_SETID");
		setName = getIntent().getStringExtra("EXTRA_PARAMS_SETNAME");
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mListView.getRefreshableView()) {
			// Positions in the refreshable view count the header row that PullToRefreshListView
			// adds, so position - 1 indexes mDatas.
			CourseInfo entity = mDatas.get(position - 1);
			if (entity != null) {
				Intent intent = new Intent(act, CourseDetailNewActivity.class);
				intent.putExtra("courseId", mDatas.get(position - 1).courseId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			this.finish();
			break;
		default:
			break;
		}
	}

	protected void initView() {
		aq = AQuery.get(act);
		mPopToast = new PopwinToast(this);
		aq.id(R.id.headMiddle).text(setName);
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mAdapter = new CourseListAdapterV2P3(act, mDatas,
				ViewShowUtils.UITypeFrom.Univer);
		mListView.setAdapter(mAdapter);
		loadData(true);
	}

	private void loadData(final boolean refresh) {
		try {
			boolean isRefresh;
			// A pull made before any refresh has finished is upgraded to a reload from page 1.
			if (refresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefresh = true;
			} else {
				// In the load-more case, with mPageCount 3 and pages 1 to 3 loaded, the next pull
				// makes mPageIndex 4, which exceeds 3, so the toast shows once, isNoMore is set
				// and no request is sent.
				mPageIndex++;
				isRefresh = false;
				if (isNoMore) {
					onRefreshCompele();
					return;
				} else if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
			JSONObject mParams = new JSONObject();
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			mParams.put("setId", setId);
			// Copied to a final local so the anonymous callback can tell a reload from a
			// load-more.
			final boolean refreshRequest = isRefresh;
			// The progress dialog shows only when the caller asked for a refresh, not for pulls.
			DialogTaskHttpCallback.Build<CoursePager> callback = new DialogTaskHttpCallback.Build<CoursePager>(
					act)
					.showDialog(refresh)
					.callback(
							new TaskHttpCallBack<CoursePager>() {
								@Override
								public void success(int tag,
										TaskResult<CoursePager> json) {
									// A failed refresh clears the list and shows the reload panel;
									// a failed load-more rolls mPageIndex back so the next pull
									// asks for the same page again.
									if (refreshRequest && json.isSuccess()) {
										onRefreshSuccess(json.body);
									} else if (refreshRequest) {
										onRefreshFailed();
									} else if (json.isSuccess() && json.body != null) {
										onLoadMoreSuccess(json.body);
									} else {
										mPageIndex--;
									}
								}

								@Override
								public void end(int tag) {
									onRefreshCompele();
								}

								@Override
								public void error(int tag, String desc) {
									onRefreshCompele();
									// Two known error codes get fixed messages; any other desc is
									// shown as received.
									if ("01".equals(desc)) {
										mPopToast.show("" , "网络请求超时");
									} else if ("02".equals(desc)) {
										mPopToast.show("" , "网络连接异常");
									} else {
										mPopToast.show("" , "" + desc);
									}
									if (refreshRequest) {
										onRefreshFailed();
									} else {
										mPageIndex--;
									}
								}
							});

			HttpUtil.postTaskJson(
					4,
					"http://www.app-server.example/api/v2/infor/setCoursePager",
					mParams, new TypeToken<TaskResult<CoursePager>>() {
					}.getType(), callback.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRefreshCompele() {
		// Posting defers the reset to the list's message queue, so it still takes effect when
		// reached synchronously from onRefresh through an early return in loadData.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	private void onRefreshSuccess(CoursePager body) {
		mDatas.clear();
		// A null body counts as a successful refresh with zero pages and no rows, which shows the
		// empty panel without a reload handler.
		mPageCount = body != null ? body.pageCount : 0;
		initSuccess = true;
		List<CourseInfo> datas = body != null ? body.datas : null;
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			showDataUI(body);
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			showDataNoneUI("还没有任何课程", false);
		}
	}

	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		initSuccess = true;
		// isNoMore blocks further pulls until a tap on the panel calls loadData(true), which
		// resets every paging field.
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	private void onLoadMoreSuccess(CoursePager body) {
		if (body.datas != null && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showDataUI(CoursePager body) {
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
	}

	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		TextView tvDataNone = ((TextView) aq.findView(R.id.tv_data_none));
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_act_nodata);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (needReload) {
			tvDataNone.setCompoundDrawables(null, null, null, null);
			// The whole empty panel becomes a reload button only in the failure case; the other
			// branch removes any earlier click listener.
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
