/*
 * Shows a pull-up-to-load list of recommended activities, fetched page by page from a JSON
 * endpoint, and opens the detail screen for a tapped row. initView wires up the list and calls
 * loadData(true), and each later pull-up calls loadData(false). loadData uses the shared paging
 * fields (mPageIndex, mPageCount, initSuccess, isNoMore) to decide whether a request is a
 * first-page refresh or a next-page load. The HTTP callback then routes the reply to
 * onRefreshSuccess, onRefreshFailed or onLoadMoreSuccess. Each of these edits mDatas, the same
 * list the adapter reads, then notifies the adapter and switches between the list and the
 * empty-state panel.
 */
package com.galtenor.student.act;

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
import com.galtenor.student.adapter.ActListAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.entity.ActBaseJson;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.PopwinToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部活动列表
 * 
 * @ClassName: AllActListActivity
 */
public class AllActListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private ActListAdapter mAdapter;
	/**
	 * The adapter reads this list directly, and the refresh handlers clear and fill it, so it must
	 * stay the same instance the adapter was built with.
	 */
	private ArrayList<ActBase> mDatas = new ArrayList<ActBase>();
	private PopwinToast mPopToast;
	/**
	 * One-based page number to request next. A load-more increments it before sending and steps it
	 * back if that page fails.
	 */
	private int mPageIndex = 1;
	/**
	 * Total page count from the last successful first-page reply. It is zero until then and after
	 * a failure.
	 */
	private int mPageCount = 0;
	private AQuery aq;
	/**
	 * Set once a first-page reply, success or failure, has arrived. While it is false, any load
	 * call becomes a first-page refresh.
	 */
	private boolean initSuccess = false;
	private boolean isNoMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_list);
		aq = AQuery.get(act);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mListView.getRefreshableView()) {
			// The click position is one past the adapter index, so position 1 opens the first
			// activity.
			ActBase base = (ActBase) mAdapter.getItem(position - 1);
			Intent intent = new Intent(act, ActDetailActivity.class);
			intent.putExtra("EXTRA_PARAMS_ID", base.uuid);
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
		mPopToast = new PopwinToast(AllActListActivity.this);
		aq.id(R.id.headMiddle).text("推荐活动");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
		.clicked(AllActListActivity.this);

		// 活动列表
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling up from the end of the list triggers a refresh, which here means loading
		// the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}
				});
		mAdapter = new ActListAdapter(act, mDatas);
		mListView.setAdapter(mAdapter);

		loadData(true);
	}

	private void loadData(final boolean refresh) {
		try {
			final boolean isRefresh;
			// A forced refresh, or any call made before a first page has arrived, restarts paging
			// from page 1.
			if (refresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefresh = true;
			} else {
				isRefresh = false;
				mPageIndex++;
				if(isNoMore){
					onRefreshCompele();
					return;
				}
				// With pageCount 3 and pages 1 to 3 loaded, the next pull sets the index to 4,
				// shows the no-more toast, and blocks further pulls until a refresh.
				if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
			JSONObject mParams = new JSONObject();
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);

			// Requests ten items per page. The loading dialog appears only when the caller passed
			// true, so it does not show for a load-more or for a first load started by a pull.
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/api/v2/exercise/topExerciseList",
					mParams, new TypeToken<TaskResult<ActBaseJson>>() {
					}.getType(), new DialogTaskHttpCallback.Build<ActBaseJson>(
							act).showDialog(refresh)
							.callback(new TaskHttpCallBack<ActBaseJson>() {
								@Override
								public void success(int tag,
										final TaskResult<ActBaseJson> json) {
									// A refresh reply without the success flag counts as a
									// failure. A load-more reply without the flag steps the page
									// index back.
									if (isRefresh && json.isSuccess()) {
										onRefreshSuccess(json.body);
									} else if (isRefresh) {
										onRefreshFailed();
									} else if (json.isSuccess()) {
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
									// Codes 01 and 02 map to the timeout and connection messages.
									// Any other description is shown as it came.
									if ("01".equals(desc)) {
										mPopToast.show("", "网络请求超时");
									} else if ("02".equals(desc)) {
										mPopToast.show("", "网络连接异常");
									} else {
										mPopToast.show("", "" + desc);
									}
									if (isRefresh) {
										onRefreshFailed();
									} else {
										mPageIndex--;
									}
								}
							}).build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRefreshCompele() {
		// Posting runs onRefreshComplete on the UI thread through the list's message queue.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	private void onRefreshSuccess(ActBaseJson body) {
		mDatas.clear();
		// A null body still counts as a finished first load, with zero pages and the empty-state
		// panel.
		mPageCount = body != null ? body.pageCount : 0;
		initSuccess = true;
		List<ActBase> datas = body != null ? body.datas : null;
		if (datas == null || datas.isEmpty()) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			showDataNoneUI("暂无任何活动", false);
		} else {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			showDataUI(body);
		}
	}

	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		initSuccess = true;
		// Marking that there are no more pages stops later pull-ups from sending requests. Tapping
		// the empty panel calls loadData(true) to start over.
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	private void onLoadMoreSuccess(ActBaseJson body) {
		// An empty or missing next page changes nothing, and the page index stays advanced.
		if (body != null && body.datas != null && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showDataUI(ActBaseJson body) {
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
	}

	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		TextView tvDataNone = (TextView) aq.findView(R.id.tv_data_none);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_act_nodata);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its natural size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The reload state shows no icon and makes the panel tappable. The plain empty state shows
		// the icon above the text and removes any earlier reload listener.
		if (needReload) {
			tvDataNone.setCompoundDrawables(null, null, null, null);
			aq.id(R.id.rl_data_none).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(true);
				}
			});
		} else {
			tvDataNone.setCompoundDrawables(null, drawable, null, null);
			aq.id(R.id.rl_data_none).view().setOnClickListener(null);
		}
	}
}
