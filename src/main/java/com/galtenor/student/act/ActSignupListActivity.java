/*
 * Lists the people signed up for one activity, paging through the register list endpoint ten rows
 * at a time, with a pull from the end to load more. loadData(true) resets paging and replaces the
 * list. loadData(false) advances mPageIndex and appends, and stops once the index passes the page
 * count the server reported. The shared fields mPageIndex, mPageCount, initSuccess and isNoMore
 * decide which branch runs, and every request path ends in onRefreshCompele so the pull indicator
 * stops. An empty result or a failed refresh replaces the list with a placeholder, which reloads
 * when tapped in the failure case.
 */
package com.galtenor.student.act;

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
import com.galtenor.student.adapter.ActSignupListAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.entity.ActSignupBase;
import com.galtenor.student.entity.ActSignupBaseJson;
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
 * 已报名
 */
public class ActSignupListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private AQuery aq;
	private PullToRefreshListView mListView;
	private ArrayList<ActSignupBase> mDatas = new ArrayList<ActSignupBase>();
	private ActSignupListAdapter mAdapter;
	/**
	 * One-based page to request next; mPageCount holds the total page count from the last
	 * successful refresh.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;
	/** 是否初始化数据成功 */
	private boolean initSuccess = false;
	/** 是否已经加载完所有数据 */
	private boolean isNoMore = false;
	private String uuid;

	private PopwinToast mPopToast;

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

		}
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
		uuid = getIntent().getStringExtra("EXTRA_PARAMS_ID");
		mPopToast = new PopwinToast(this);
		aq.id(R.id.headMiddle).text("已报名");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling from the end is enabled, so the refresh listener always means load more and
		// passes false.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		mAdapter = new ActSignupListAdapter(act, mDatas);
		mListView.setAdapter(mAdapter);
		// The first load is a full refresh that sets up the paging state.
		loadData(true);
	}

	/**
	 * 加载报名列表
	 * 
	 * @param refresh
	 *            是否刷新
	 */
	private void loadData(boolean refresh) {
		try {
			boolean isRefresh = false;
			// A load-more that comes before any successful refresh becomes a full refresh, because
			// mPageCount is not known yet.
			if (refresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefresh = true;
			} else {
				mPageIndex++;
				isRefresh = false;
				if (isNoMore) {
					onRefreshCompele();
					return;
				}
				// Example: with mPageCount 3 and pages 1 to 3 loaded, the next pull raises
				// mPageIndex to 4. Since 4 exceeds 3, a no-more toast shows and isNoMore is set.
				// Later pulls then return at the check above without sending a request.
				if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
			JSONObject mParams = new JSONObject();
			mParams.put("exerciseid", uuid);
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);

			// Copied into a final local so the anonymous callback can tell which kind of load it
			// belongs to.
			final boolean isRefreshing = isRefresh;
			HttpUtil.postTaskJson(4,
					"http://api.fitapp.example/app/v2/exercise/registerList",
					mParams,
					new TypeToken<TaskResult<ActSignupBaseJson>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<ActSignupBaseJson>(act)
							.showDialog(refresh).callback(
									new TaskHttpCallBack<ActSignupBaseJson>() {
										@Override
										public void success(
												int tag,
												TaskResult<ActSignupBaseJson> json) {
											// On a refresh, an unsuccessful reply shows the
											// failure placeholder. On a load-more the body is
											// passed on whatever isSuccess reports, and
											// onLoadMoreSuccess ignores a null or empty body.
											if (isRefreshing
													&& json.isSuccess()) {
												onRefreshSuccess(json.body);
											} else if (isRefreshing) {
												onRefreshFailed();
											} else {
												onLoadMoreSuccess(json.body);
											}
										}

										@Override
										public void end(int tag) {
											onRefreshCompele();
										}

										@Override
										public void error(int tag, String desc) {
											onRefreshCompele();
											if ("01".equals(desc)) {
												mPopToast.show("", "网络请求超时");
											} else if ("02".equals(desc)) {
												mPopToast.show("", "网络连接异常");
											} else {
												mPopToast.show("", "" + desc);
											}
											if (isRefreshing) {
												onRefreshFailed();
											} else {
												// Undoing the increment made in loadData lets the
												// next pull request the same page again.
												mPageIndex--;
											}
										}
									}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 刷新完成 */
	private void onRefreshCompele() {
		// Completion is posted to the list view, so it runs from its message queue after the
		// current callback has returned; this also covers the early returns made from inside
		// onRefresh.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	/** 刷新成功 */
	private void onRefreshSuccess(ActSignupBaseJson body) {
		mDatas.clear();
		// A null body gives zero pages, so the next pull goes straight to the no-more path.
		mPageCount = (body != null ? body.pageCount : 0);
		initSuccess = true;
		List<ActSignupBase> datas = (body != null ? body.datas : null);
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			showDataUI(body);
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			showDataNoneUI("还没有人报名该活动", false);
		}
	}

	/** 刷新失败 */
	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		// initSuccess is set and isNoMore raised, so pulls do nothing until a tap on the
		// placeholder runs a full reload.
		initSuccess = true;
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	/** 加载完成 */
	private void onLoadMoreSuccess(ActSignupBaseJson body) {
		if (body != null && body.datas != null && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 显示正常界面 */
	private void showDataUI(ActSignupBaseJson body) {
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
	}

	/** 显示空页面 */
	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		TextView tvDataNone = (TextView) aq.findView(R.id.tv_data_none);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_act_nodata);
		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The reload placeholder shows no icon and reloads on tap. The empty-result placeholder
		// shows the icon above the text and removes any tap listener left over from an earlier
		// failure.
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
