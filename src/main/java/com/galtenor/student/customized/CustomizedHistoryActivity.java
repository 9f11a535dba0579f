/*
 * Lists the member's customized course requests page by page in a pull-to-refresh list that only
 * loads from the bottom. getServiceData either resets paging and fetches page 1 (first load or
 * reload) or moves mPageIndex on to fetch the next page of 10. Its callback hands replies to
 * onRefreshSuccess, onRefreshFailed or onLoadMoreSuccess, and end() stops the pull indicator. The
 * paging fields and flags are shared between these paths. When there are no rows or loading fails,
 * the list is replaced by a no-data panel, which after a failure can be tapped to reload.
 */
package com.galtenor.student.customized;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CustomizedHistoryAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CustomizedHistory;
import com.galtenor.student.entity.CustomizedPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 定制请求页面
 */
public class CustomizedHistoryActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rlayout_top;
	private ImageView iv_back;
	private TextView tv_title;
	private PullToRefreshListView listview;
	private RelativeLayout rlayout_nodata;
	private TextView tv_nodata;
	private CustomizedHistoryAdapter mAdapter;// 适配器

	/**
	 * Same list instance as the adapter's; it is changed in place and then notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<CustomizedHistory> historyList = new ArrayList<CustomizedHistory>();
	// 分页请求参数
	private int mPageIndex = 1;// 第几页
	/**
	 * Page count from the last successful first-page reply; 0 before that or after a failure.
	 */
	private int mPageCount = 0;// 总页数
	private String targetId;
	// 标记
	private boolean initSuccess = false;// 初始化是否成功
	/**
	 * Once true, a pull stops at once without a request until a reload resets it.
	 */
	private boolean isNoMore = false;// 是否没有更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_history);
		initData();
		initLayout();
		getServiceData(true);
	}

	// 初始化数据
	private void initData() {

	}

	// 初始化View
	private void initLayout() {
		rlayout_top = (RelativeLayout)findViewById(R.id.head);
		rlayout_top.setBackgroundColor(getResources().getColor(R.color.c2b2d40));
		iv_back = (ImageView)findViewById(R.id.left1);
		iv_back.setImageResource(R.drawable.arrow_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_title = (TextView)findViewById(R.id.headMiddle);
		tv_title.setText("私人课程定制");
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// PULL_FROM_END makes pulling only a load-more gesture; page 1 comes from onCreate or the
		// reload tap.
		listview.setMode(Mode.PULL_FROM_END);
		rlayout_nodata = (RelativeLayout) findViewById(R.id.rl_data_none);
		tv_nodata = (TextView) findViewById(R.id.tv_data_none);
		
		// 列表刷新监听
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// false asks for the next page, but before any first-page success it still becomes
				// a full reload.
				getServiceData(false);
			}
		});

		// 设置适配器
		mAdapter = new CustomizedHistoryAdapter(act, historyList);
		listview.setAdapter(mAdapter);
		iv_back.setOnClickListener(this);
	}

	private void getServiceData(boolean refresh) {
		boolean isRefresh = true;
		// For example, a pull before the first reply has set initSuccess resets to page 1 rather
		// than asking for page 2.
		if (refresh || !initSuccess) {// 如果是点击刷新或者初始化数据时
			mPageCount = 0;// 总页数
			mPageIndex = 1;// 第几页
			initSuccess = false;
			isNoMore = false;
			isRefresh = true;
		} else {
			// The index is raised before the checks; for example with index 3 and pageCount 3 it
			// becomes 4, which is above 3, so the toast shows and isNoMore is set.
			mPageIndex++;
			isRefresh = false;
			if (isNoMore) {
				// 数据刷新，没有更多了
				onRefreshCompele();// 结束刷新
				return;
			} else if (initSuccess && mPageIndex > mPageCount) {
				// 数据加载
				ToastTool.showShortMsg(act, "没有更多了");
				isNoMore = true;
				onRefreshCompele();// 结束刷新
				return;
			}
		}
		// A final copy is needed so the anonymous callback can read which kind of request this
		// was.
		final boolean refreshRequest = isRefresh;
		try {
			JSONObject mParams = new JSONObject();
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(0, "http://api.example/app/v2/lbsorder/solist", mParams,
					new TypeToken<TaskResult<CustomizedPager>>() {
					}.getType(),
					new TaskHttpCallBack<CustomizedPager>() {
						@Override
						public void success(int tag,TaskResult<CustomizedPager> json) {
							if (refreshRequest && json.isSuccess()) {
								onRefreshSuccess(json.body);
							} else if (refreshRequest) {
								onRefreshFailed();// 刷新数据，但是失败了
							} else if (json.isSuccess()) {
								onLoadMoreSuccess(json.body);
							} else {
								// A failed next-page request steps the index back so the next pull
								// asks for the same page again.
								mPageIndex--;
							}
						}

						@Override
						public void end(int tag) {
							// Stops the pull indicator for both the refresh and the load-more
							// request.
							onRefreshCompele();// 结束刷新
						}

						@Override
						public void error(int tag, String desc) {
							if (refreshRequest) {
								onRefreshFailed();
							}else{
								mPageIndex--;
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onRefreshCompele() {
		// Posted to the list's queue instead of called directly; the early returns in
		// getServiceData also end the pull this way.
		listview.post(new Runnable() {
			@Override
			public void run() {
				listview.onRefreshComplete();
			}
		});
	}

	// 刷新成功
	private void onRefreshSuccess(CustomizedPager body) {
		// 清空之前数据
		historyList.clear();
		// A null body counts as zero pages.
		mPageCount = body == null ? 0 : body.pageCount;
		// Set even for an empty result, so the next pull takes the load-more path; with pageCount
		// 0, index 2 is above 0 and shows "没有更多了".
		initSuccess = true;
		List<CustomizedHistory> datas = body == null ? null : body.datas;
		if (datas == null || datas.isEmpty()) {
			historyList.clear();
			mAdapter.notifyDataSetChanged();
			showDataNoneUI("你还没有定制私人课程", false);
			return;
		}
		historyList.addAll(datas);
		mAdapter.notifyDataSetChanged();
		showDataUI(body);
	}

	private void onRefreshFailed() {
		historyList.clear();
		mPageCount = 0;
		// With both flags true, later pulls end at once; only the reload tap, which calls
		// getServiceData(true), clears them.
		initSuccess = true;
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	private void onLoadMoreSuccess(CustomizedPager body) {
		List<CustomizedHistory> datas = body.datas;
		// An empty later page leaves the list as it is.
		if (datas == null || datas.isEmpty()) {
			return;
		}
		historyList.addAll(datas);
		mAdapter.notifyDataSetChanged();
	}

	// 显示数据UI
	private void showDataUI(CustomizedPager body) {
		listview.setVisibility(View.VISIBLE);
		rlayout_nodata.setVisibility(View.GONE);
		tv_nodata.setText("");
	}

	// 无数据UI
	@SuppressWarnings("deprecation")
	private void showDataNoneUI(String noData, boolean needReload) {
		listview.setVisibility(View.GONE);
		rlayout_nodata.setVisibility(View.VISIBLE);
		tv_nodata.setText(noData);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_act_nodata);
		// setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum size
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (needReload) {
			// The failure state shows no icon and makes the panel tappable to reload; the empty
			// state puts the icon above the text and clears the listener.
			tv_nodata.setCompoundDrawables(null, null, null, null);
			rlayout_nodata.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getServiceData(true);
				}
			});
		} else {
			tv_nodata.setCompoundDrawables(null, drawable, null, null);
			rlayout_nodata.setOnClickListener(null);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// left1 is the header back arrow set up in initLayout.
		case R.id.left1:
			finish();
			break;

		default:
			break;
		}
	}
}
