/*
 * Shows one machine's course list as a paged, pull-to-load-more list and falls back to a local
 * course cache when the first page fails. Paging state (mPageIndex, mPageCount, initSuccess,
 * isNoMore) is shared by loadData and its callbacks: a refresh resets it and fetches page 1, a
 * pull from the end advances it, and a failed page request steps it back. The first page's results
 * replace the cached rows for this member and machine, and later pages are appended to that cache.
 * Push events received through EventBus also trigger a full refresh.
 */
package com.galtenor.student.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.db.service.CourseInfoServiceImpl;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.PopwinToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class CourseListFragment extends Fragment {

	private Activity act;
	private View view;
	private PopwinToast mPopToast;
	private PullToRefreshListView mListView;
	private CourseListAdapterV2P3 mAdapter;
	private ArrayList<CourseInfo> mDatas = new ArrayList<CourseInfo>();
	/**
	 * Page most recently requested, starting at 1.
	 */
	private int mPageIndex = 1;
	/**
	 * Page total reported by the last successful first-page response; stays 0 until one arrives.
	 */
	private int mPageCount = 0;
	/**
	 * Whether a first-page response has been handled; load-more requests are turned into refreshes
	 * until it is true.
	 */
	private boolean initSuccess = false;
	private boolean isNoMore = false;
	private AQuery aq;
	private CourseInfoServiceImpl courseInfoServiceImpl = CourseInfoServiceImpl.create();
	/**
	 * Read once when the fragment is built and used as the cache key; the request body reads the
	 * member id again on every call.
	 */
	private String memberId = UserInfo.getUserInfo().getMemberId();
	
	private String courseMachineId;
	private String machineName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		mPopToast = new PopwinToast(act);
		Bundle mBundle = getArguments();
		// The fragment must be created with an arguments bundle, or this line throws.
		courseMachineId = mBundle.getString("courseMachineId");
		machineName = mBundle.getString("machineName");
		// Registration here is undone in onDestroy, so push events keep arriving after the view is
		// destroyed and until the fragment itself is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so it is detached from its old parent
		// before being returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_course_list, container,
					false);
			aq = AQuery.get(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		// Runs on every onCreateView, so it re-binds the listeners and adapter and starts a fresh
		// first-page load each time.
		initView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 推送返回信息
	 */
	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		// When parse returns null, the event is ignored. A join, complete or read notice each
		// reloads the list from page 1.
		PushEventRes res = PushEventRes.parse(msg);
		if (res != null) {
			if (res.judge(PushEventRes.MASK_JOIN, 0)) {
				loadData(true);
			} else if (res.judge(PushEventRes.MASK_COMPLETE, 0)) {
				loadData(true);
			} else if (res.judge(PushEventRes.MASK_READ, 0)) {
				loadData(true);
			}
		}
	}
	
	private void initView() {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(act,
						CourseDetailNewActivity.class);
				// Positions are shifted by one because the pull-to-refresh list reports its header
				// row at position 0.
				CourseInfo info = mDatas.get(position - 1);
				intent.putExtra("courseId", info.courseId);
				intent.putExtra("isJoin", info.isJoin);
				startActivity(intent);
			}
		});

		// Only pulling from the end is enabled, so every pull gesture is a load-more request.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mAdapter = new CourseListAdapterV2P3(act, mDatas, ViewShowUtils.UITypeFrom.Univer);
		mListView.setAdapter(mAdapter);
		
		loadData(true);
	}
	
	private void loadData(final boolean isRefresh) {
		try {
			boolean refresh = true;
			// A load-more also becomes a full reset while no first page has succeeded.
			if (isRefresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				refresh = true;
			} else {
				// The index is advanced before the limit check. With pageCount 3, the first
				// load-more requests page 2 and the second requests page 3. The third moves the
				// index to 4, which is above 3, so it shows the no-more toast and sets isNoMore.
				mPageIndex++;
				refresh = false;
				if(isNoMore){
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
			mParams.put("courseType", courseMachineId);
			// The page index is sent as a string and the page size is fixed at 10.
			mParams.put("pageIndex", "" + mPageIndex);
			mParams.put("pageSize", 10);
			mParams.put("type", "1");

			// The branch choice is copied into a final local so the callback can use it.
			final boolean refreshing = refresh;
			Type type = new TypeToken<TaskResult<NewCoursePager>>() {}.getType();
			// The blocking dialog is shown only for refreshes, not for load-more pulls.
			HttpUtil.postTaskJson(
					4,
					"http://www.fitapp.example/app/restful/train/coursePager",
					mParams,
					type,
					new DialogTaskHttpCallback.Build<NewCoursePager>(act).showDialog(isRefresh)
							.callback(new TaskHttpCallBack<NewCoursePager>() {
								@Override
								public void success(int tag, TaskResult<NewCoursePager> json) {
									// A failed refresh falls back to the cache. A failed page
									// request rolls the index back so the same page is asked for
									// again.
									if (refreshing && json.isSuccess()) {
										onRefreshSuccess(json.body);
									} else if (refreshing) {
										onRefreshFailed();
									} else if (json.isSuccess()) {
										onLoadMoreSuccess(json.body);
									} else {
										mPageIndex--;
									}
								}

								@Override
								public void end(int tag) {
									// Ends the pull indicator however the request finished.
									onRefreshCompele();
								}
								
								@Override
								public void error(int tag, String desc) {
									// The codes "01" and "02" get their own messages, and any
									// other description is shown as is.
									if("01".equals(desc)){
										mPopToast.show("", "网络请求超时");
									} else if("02".equals(desc)){
										mPopToast.show("", "网络连接异常");
									} else {
										mPopToast.show("", ""+desc);
									}
									if (refreshing) {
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
		// Posted to the list view's message queue rather than called directly.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}
	
	private void onRefreshSuccess(NewCoursePager body) {
		mDatas.clear();
		mPageCount = body != null ? body.pageCount : 0;
		initSuccess = true;
		ArrayList<CourseInfo> datas = body != null ? (ArrayList<CourseInfo>) body.datas : null;
		if (datas == null || datas.isEmpty()) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			// An empty first page also deletes this machine's cached rows, so the offline fallback
			// will not show stale courses.
			courseInfoServiceImpl.deleteCourseList(memberId, courseMachineId);
			showDataNoneUI("暂无课程", false);
		} else {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			showDataUI();
			// The cache is replaced with page 1 only; later pages are appended in
			// onLoadMoreSuccess.
			courseInfoServiceImpl.deleteCourseList(memberId, courseMachineId);
			courseInfoServiceImpl.insertCourseList(memberId, datas);
		}
	}

	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		initSuccess = true;
		// Showing cached rows disables load-more until the next refresh resets isNoMore.
		isNoMore = true;
		ArrayList<CourseInfo> datas = courseInfoServiceImpl.queryCourseList(memberId, courseMachineId);
		if (datas == null || datas.isEmpty()) {
			// Here the empty view can be tapped to retry; the empty-result case clears that
			// listener instead.
			showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
		} else {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			showDataUI();
		}
	}

	private void onLoadMoreSuccess(NewCoursePager body) {
		// An empty or null page leaves the list and cache unchanged.
		if (body.datas != null && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
			courseInfoServiceImpl.insertCourseList(memberId, (ArrayList<CourseInfo>) body.datas);
		}
	}
	
	private void showDataUI() {
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
	}

	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		TextView tv = (TextView) aq.findView(R.id.tv_data_none);
		Drawable top = getResources().getDrawable(R.drawable.ic_act_nodata);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		if (needReload) {
			aq.id(R.id.rl_data_none).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(true);
				}
			});
		} else {
			aq.id(R.id.rl_data_none).view().setOnClickListener(null);
		}
	}

}
