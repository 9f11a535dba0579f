/*
 * Shows a paged list of reading channels requested with readType 2, and opens each one as an
 * article or as a topic's article list. initView sets up the pull-to-refresh list and calls
 * loadData(true) for page 1. Each pull from the bottom calls loadData(false), which advances
 * mPageIndex until it passes the server's mPageCount. The request callback sends first-load
 * results to onRefreshSuccess or onRefreshFailed and later pages to onLoadMoreSuccess, all writing
 * into mDatas, which the adapter displays. An empty or failed first load replaces the list with a
 * message panel.
 */
package com.galtenor.student.find.article;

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
import com.galtenor.student.adapter.FindMoreTopicArticleAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.ReadChannelInfo;
import com.galtenor.student.entity.ReadChannelInfoPager;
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

public class TopicArticleListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private AQuery aq;
	private PullToRefreshListView mListView;
	private FindMoreTopicArticleAdapter mAdapter;
	private PopwinToast mPopToast;
	private ArrayList<ReadChannelInfo> mDatas = new ArrayList<ReadChannelInfo>();
	/**
	 * 1-based page to request; lowered again after a failed load-more, so the next pull retries
	 * the same page.
	 */
	private int mPageIndex = 1;
	/**
	 * Total pages reported by the last successful first load; 0 before that.
	 */
	private int mPageCount = 0;
	/**
	 * Becomes true once a first-page request has finished, whether it succeeded or failed; until
	 * then a load-more call runs as a full refresh.
	 */
	private boolean initSuccess = false;
	/**
	 * Latched when paging runs out or the first load fails, so later pulls only end the spinner;
	 * every full refresh clears it.
	 */
	private boolean isNoMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_list);
		aq = AQuery.get(act);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mListView.getRefreshableView()) {
			// Positions from the inner list are one ahead of mAdapter's indices, e.g. position 1
			// reads item 0.
			ReadChannelInfo channel = (ReadChannelInfo) mAdapter.getItem(position - 1);
			int readType = channel.readType;
			// readType 1 opens the article detail and 2 opens the topic's article list; any other
			// value does nothing.
			if (readType == 1) {
				Intent intent = new Intent(act, ArticleXiangQingActivity2.class);
				intent.putExtra("articleId", channel.readId);
				intent.putExtra("coachId", channel.coachId);
				intent.putExtra("imgPath", channel.readImage);
				intent.putExtra("title", channel.readName);
				startActivity(intent);
			} else if (readType == 2) {
				Intent intent = new Intent(act, ArticleListActivity.class);
				intent.putExtra("topicId", channel.readId);
				intent.putExtra("topicImage", channel.readImage);
				intent.putExtra("topicName", channel.readName);
				intent.putExtra("topicDesc", channel.readSubTitle);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		}
	}

	protected void initView() {
		mPopToast = new PopwinToast(this);
		aq.id(R.id.headMiddle).text("专题");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only bottom pulls trigger onRefresh, so this listener always means "next page". Full
		// reloads come from initView and from tapping the failure panel.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mAdapter = new FindMoreTopicArticleAdapter(act, mDatas);
		mListView.setAdapter(mAdapter);
		// 首次加载数据
		loadData(true);
	}

	private void loadData(final boolean isRefresh) {
		try {
			final boolean isRefreshing;
			// Example: after page 1 reports pageCount 3, pulls request pages 2 and 3. The next
			// pull raises mPageIndex to 4, shows the no-more toast and sets isNoMore.
			if (!isRefresh && initSuccess) {
				mPageIndex++;
				isRefreshing = false;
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
			} else {
				// A full refresh resets all paging state, so page 1 is requested and its result
				// replaces mDatas.
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefreshing = true;
			}
			JSONObject mParams = new JSONObject();
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);
			mParams.put("readType", 2);

			// isRefreshing is captured per request, so the callback knows which kind of load it
			// answers.
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/look/readPager", mParams,
					new TypeToken<TaskResult<ReadChannelInfoPager>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<ReadChannelInfoPager>(act).showDialog(isRefresh)
							.callback(new TaskHttpCallBack<ReadChannelInfoPager>() {

								@Override
								public void success(int tag, TaskResult<ReadChannelInfoPager> json) {
									if (isRefreshing && json.isSuccess()) {
										onRefreshSuccess(json.body);
									} else if (isRefreshing) {
										onRefreshFailed();
									} else if (json.isSuccess()) {
										onLoadMoreSuccess(json.body);
									} else {
										// Undo the page advance for a failed page so it is
										// requested again.
										mPageIndex--;
									}
								}

								@Override
								public void end(int tag) {
									// Both end and error stop the pull animation.
									onRefreshCompele();
								}

								@Override
								public void error(int tag, String desc) {
									onRefreshCompele();
									// The codes "01" and "02" get fixed timeout and connection
									// messages; any other desc is shown as given.
									if ("01".equals(desc)) {
										mPopToast.show("", "网络请求超时");
									} else if ("02".equals(desc)) {
										mPopToast.show("", "网络连接异常");
									} else {
										mPopToast.show("", desc + "");
									}
									if (isRefreshing) {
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
		// Posting queues onRefreshComplete on the view's UI-thread message queue rather than
		// running it directly.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	private void onRefreshSuccess(ReadChannelInfoPager body) {
		mDatas.clear();
		// The server's pageCount bounds load-more; a null body counts as zero pages.
		mPageCount = body != null ? body.pageCount : 0;
		initSuccess = true;
		List<ReadChannelInfo> datas = body != null ? body.datas : null;
		// An empty or missing first page shows the empty panel with no tap-to-reload.
		if (datas == null || datas.isEmpty()) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			showDataNoneUI("还没有任何专题或文章", false);
		} else {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			showDataUI(body);
		}
	}

	/**
	 * Treats the failed first load as settled, with no further pages, so bottom pulls stop until a
	 * full reload.
	 */
	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		initSuccess = true;
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
		showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
	}

	private void onLoadMoreSuccess(ReadChannelInfoPager body) {
		// Later pages are appended. An empty page leaves the list unchanged and does not set
		// isNoMore.
		if (body != null && body.datas != null && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showDataUI(ReadChannelInfoPager body) {
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
	}

	/**
	 * Hides the list and shows the message panel. With needReload, tapping the panel reruns
	 * loadData(true); otherwise any earlier tap listener is removed.
	 */
	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		TextView tvDataNone = (TextView) aq.findView(R.id.tv_data_none);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_act_nodata);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (needReload) {
			tvDataNone.setCompoundDrawables(null, null, null, null);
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
