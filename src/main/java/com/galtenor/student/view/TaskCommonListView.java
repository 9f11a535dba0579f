/*
 * Pull-to-refresh list that pages through a JSON task endpoint and passes each parsed body to a
 * ListViewDataConstructor, which owns the rows. Callers set the type, the page key names and
 * sizes, the constructor, and the URL and body via ajaxPost or ajaxPostWithNoPage, then call start
 * or startWithNoPage. Pulling from the start reloads page 1, and pulling from the end requests the
 * next page until mPageCount is passed. isRefresh tells the constructor whether to replace or
 * append. Failures roll back the page index and go to an optional Handler.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommonListView<T> extends FrameLayout {

	/**
	 * Optional; receives a message with what 16 and the error text when a request fails.
	 */
	private Handler handler;

	// 传值
	private int ajaxId = 0;

	// 刷新
	private boolean isRefresh = false;

	private String mUrl = "";

	// 页码
	private int mPageIndex = 1;
	/**
	 * JSON key under which dopost writes the page number; mPageSizeName plays the same role for
	 * the page size.
	 */
	private String mPageIndexName = "";

	// 每页条数
	private int mPageSize = 10;
	private String mPageSizeName = "";

	// 页数
	private int mPageCount;

	/**
	 * Request body shared by all calls. dopost writes the paging keys into it in place, so the
	 * object passed to ajaxPost is changed.
	 */
	JSONObject object = new JSONObject();

	private ListViewDataConstructor<T> listViewDataConstructor;

	private PullToRefreshListView mPullRefreshListView;

	private ListView listView;

	/**
	 * Passed to HttpUtil.postTaskJson with every request, so set it before start.
	 */
	private Type type;

	/**
	 * Cleared the first time the end of the pages is reached and never set again here, so the
	 * no-more toast shows at most once per view.
	 */
	private boolean isMore = true;

	private Context context;

	public TaskCommonListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TaskCommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TaskCommonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void initView() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.common_listview_pull_refresh, null);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		addView(view);
	}

	public void setListViewMode(PullToRefreshBase.Mode mode) {
		mPullRefreshListView.setMode(mode);
	}

	public void start() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							refresh();
							return;
						}
						// Pulling from the end loads the next page. isRefresh false tells the
						// constructor to append rather than replace; it is set only when a page is
						// requested, so a page-1 answer still in flight replaces the rows.
						mPageIndex++;
						// E.g. with mPageCount 3, pulls request pages 2 and 3; the next pull makes
						// the index 4 and only ends the spinner. mPageCount starts at 0, so
						// without setPageCount every end pull lands in the else branch.
						if (mPageIndex <= mPageCount) {
							isRefresh = false;
							dopost(ajaxId, mUrl);
						} else {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
									if (isMore) {
										isMore = false;
										ToastTool.showShortMsg(context,
												"没有更多了");
									}
								}
							});
						}
					}
				});
		// Sends page 1 at once, then allows only end pulls and, on a later loop pass, shows the
		// refreshing spinner for that request.
		refresh();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.setRefreshing(true);
				}
			}
		});
	}

	public void startWithNoPage() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							refreshWithNoPage();
							return;
						}
						// Here isRefresh is cleared before the bounds check, so even a pull past
						// the last page marks the state as appending.
						isRefresh = false;
						mPageIndex++;
						if (mPageIndex <= mPageCount) {
							// No paging keys are added; the body goes out exactly as given to
							// ajaxPostWithNoPage.
							dopostWithNoPage(ajaxId, mUrl);
						} else {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
									if (isMore) {
										isMore = false;
										ToastTool.showShortMsg(context,
												"没有更多了");
									}
								}
							});
						}
					}
				});
		refreshWithNoPage();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.setRefreshing(true);
				}
			}
		});
	}

	public void refreshWithNoPage() {
		mPageIndex = 1;
		isRefresh = true;
		dopostWithNoPage(ajaxId, mUrl);
	}

	public void refresh() {
		mPageIndex = 1;
		isRefresh = true;
		dopost(ajaxId, mUrl);
	}

	public ListView getListView() {
		return listView;
	}

	public void setPageIndex(String pageIndexName, int pageIndex) {
		this.mPageIndexName = pageIndexName;
		this.mPageIndex = pageIndex;
	}

	public void setPageSize(String pageSizeName, int pageSize) {
		this.mPageSizeName = pageSizeName;
		this.mPageSize = pageSize;
	}

	public void setPageCount(int pageCount) {
		this.mPageCount = pageCount;
	}

	/**
	 * true allows only pulls from the end, false allows both directions. start and startWithNoPage
	 * set PULL_FROM_END themselves, so call this after them to change it.
	 */
	public void setIsPage(boolean isPage) {
		mPullRefreshListView
				.setMode(isPage ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.BOTH);
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setListViewDataConstructor(
			ListViewDataConstructor<T> listViewDataConstructor) {
		this.listViewDataConstructor = listViewDataConstructor;
	}

	public void ajaxGet(int ajaxId, String url) {
		this.ajaxId = ajaxId;
		mUrl = url;
		// Sends at once with an empty body and no paging keys, unlike ajaxPost, which only stores
		// its arguments until start or refresh sends them.
		HttpUtil.postTaskJson(ajaxId, url, new JSONObject(), type, callback);
	}
	
	public void ajaxPost(int ajaxId, String url, JSONObject json) {
		this.ajaxId = ajaxId;
		mUrl = url;
		object = json;
	}
	
	public void ajaxPostWithNoPage(int ajaxId, String url, JSONObject json) {
		this.ajaxId = ajaxId;
		mUrl = url;
		object = json;
	}
	
	public void dopostWithNoPage(int ajaxId, String url) {
		HttpUtil.postTaskJson(ajaxId, url, object, type, callback);
	}
	
	private void dopost(int ajaxId, String url) {
		try {
			object.put(mPageIndexName, mPageIndex);
			object.put(mPageSizeName, "" + mPageSize);
			HttpUtil.postTaskJson(ajaxId, url, object, type, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private TaskHttpCallBack<T> callback = new TaskHttpCallBack<T>() {

		@Override
		public void error(int tag, String desc) {
			super.error(tag, desc);
			mPullRefreshListView.onRefreshComplete();
			// A failed next-page request steps the index back, e.g. 3 to 2, so the next pull asks
			// for page 3 again; a failed reload leaves it at 1.
			if (!isRefresh) {
				mPageIndex--;
			}
			Message msg = new Message();
			msg.what = 16;
			msg.obj = desc;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}

		@Override
		public void success(int tag, TaskResult<T> json) {
			mPullRefreshListView.onRefreshComplete();
			if (json != null&&json.isSuccess()) {
				// listViewDataConstructor must be set before any successful reply arrives; null or
				// unsuccessful results only end the spinner.
				listViewDataConstructor.success(ajaxId, json.body, isRefresh);
			}
		}
	};

	/**
	 * 
	 * @param <T>
	 *            ：json对象的类型
	 * 
	 */
	public interface ListViewDataConstructor<T> {

		/**
		 * 根据json数据的成功，构造自己的数据和使用自己的列表适配器
		 * 
		 * @param tag
		 * 
		 * @param json
		 *            :json对象
		 * @param isRefresh
		 *            :true为刷新，false为上拉加载更多
		 */
		void success(int tag, T json, boolean isRefresh);

	}

}
