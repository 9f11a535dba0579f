/*
 * Shows the member's own appointments in a pull-to-refresh list that pages through a server
 * endpoint, and swaps in a no-data panel when a refresh fails or comes back empty. onCreateView
 * inflates the layout once and starts the first load. When the view is re-created, it reuses the
 * cached root after detaching it from its old parent. A broadcast receiver, registered in onCreate
 * and removed in onDestroy, only sets the static refresh flag, and onResume turns that flag into a
 * full reload. loadData shares the paging counters and mData with the adapter and with its HTTP
 * callback, and every request ends by posting onRefreshComplete to the list.
 */
package com.galtenor.student.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.AppointMyAdapter;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.AppointMy;
import com.galtenor.student.entity.AppointMyRoot;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointMyFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = AppointMyFragment.class.getSimpleName();

	private View mView;
	private PullToRefreshListView mListView;
	private AppointMyAdapter mAdapter;
	/**
	 * Static, so the flag outlives any one instance; the receiver sets it and onResume clears it
	 * before reloading. Inside loadData it is shadowed by the parameter of the same name.
	 */
	public static boolean refresh = false;

	private AQuery aq;

	/**
	 * Page count from the last successful response; loadData compares pageIndex against it only
	 * once initLoad is set.
	 */
	private int pageCount = 0;
	private int pageIndex = 0;
	/**
	 * With 1000 items per page, a single request covers up to 1000 appointments.
	 */
	private final int PAGE_SIZE = 1000;

	/**
	 * Set when a refresh request ends, after success or error, so the page-limit check in loadData
	 * applies only after the first page has been requested.
	 */
	private boolean initLoad = false;
	private boolean isNoMore = false;

	/**
	 * 控件上的数据模型
	 */
	private ArrayList<AppointMy> mData = new ArrayList<AppointMy>();

	/** AppointMainActivity's broadcast after a booking: reload on the next resume. */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(refreshReceiver, new IntentFilter("CONS_BR_REFRESH_APPOINT_MY"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates and loads only on the first call. On later calls the kept root must be removed
		// from its previous parent, because a view can have only one parent and adding it to the
		// new container would fail.
		if (mView == null) {
			mView = inflater.inflate(R.layout.appoint_framgent_my_apponit, null);
			init(mView);
			loadData(true);
		} else {
			ViewGroup p = (ViewGroup) mView.getParent();
			if (p != null) {
				p.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refresh) {
			Log.d(TAG, "onResume(),refreshData()");
			refresh = false;
			loadData(true);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate so the activity stops delivering broadcasts to
		// this fragment's receiver.
		getActivity().unregisterReceiver(refreshReceiver);
	}

	private void init(View rootView) {
		aq = AQuery.get(mView);
		aq.id(R.id.tv_appoint).clicked(this);

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		mAdapter = new AppointMyAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);

		// BOTH enables pull-down, which reloads from page 1, and pull-up, which requests the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_appoint:
			startActivity(new Intent(getActivity(), AppointCoachListActivity2.class));
			break;
		default:
			break;
		}

	}

	/**
	 * A refresh resets the list and counters to page 1. Otherwise pageIndex is advanced first, and
	 * the method returns early, ending the pull animation, if an earlier call already ran out of
	 * pages or pageIndex now passes pageCount. Example: with pageCount 2, a pull-up after page 2
	 * makes pageIndex 3 > 2, so a toast is shown and isNoMore is set, and later pull-ups return at
	 * once.
	 */
	public void loadData(final boolean refresh) {
		try {
			if (refresh) {
				mData.clear();
				pageCount = 0;
				pageIndex = 1;
				initLoad = false;
				isNoMore = false;
			} else {
				pageIndex++;
				if (isNoMore) {
					onRefreshCompele();
					return;
				}
				if (initLoad && pageIndex > pageCount) {
					ToastTool.showShortMsg(getActivity(), "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}

			// 将参数按照接口需求进行封装
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", PAGE_SIZE);

			HttpUtil.postTaskJson(4, "http://www.trainhub.example/reservationmgr/appointment/findAppointmentsByMember", jsonObject, new TypeToken<TaskResult<AppointMyRoot>>() {
			}.getType(), new DialogTaskHttpCallback.Build<AppointMyRoot>(getActivity()).showDialog().callback(new TaskHttpCallBack<AppointMyRoot>() {
				@Override
				public void success(int tag, TaskResult<AppointMyRoot> json) {
					// On refresh, any failure or empty list shows the no-data panel. On a page
					// load, only successful bodies are appended, so a failed page leaves the list
					// unchanged.
					if (refresh && (!json.isSuccess() || json.body == null || json.body.datas == null || json.body.datas.isEmpty())) {
						showNoData();
					} else if (json.isSuccess() && json.body != null) {
						aq.id(R.id.tv_title).visible();
						aq.id(R.id.listview).visible();
						aq.id(R.id.rl_no_data).gone();
						mData.addAll(json.body.datas);
						pageCount = json.body.pageCount;
						mAdapter.nofity(mData);
					}
				}

				@Override
				public void error(int tag, String desc) {
					if (refresh)
						showNoData();
				}

				@Override
				public void end(int tag) {
					// end runs after both success and error. Setting initLoad here lets later page
					// loads be checked against pageCount.
					if (refresh)
						initLoad = true;
					onRefreshCompele();
				}
			}).build());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Posted so onRefreshComplete runs in a later UI-thread message, including for the early
	 * returns in loadData that happen during the pull callback itself.
	 */
	private void onRefreshCompele() {
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	private void showNoData() {
		RelativeLayout rlNoData = (RelativeLayout) mView.findViewById(R.id.rl_no_data);
		// 计算高度
		int width = new ScreenInfo(getActivity()).getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlNoData.getLayoutParams();
		// Panel height is 25/60 of the screen width; for example, 1080 px wide gives 1080*25/60 =
		// 450 px.
		params.height = width * 25 / 60;
		rlNoData.setLayoutParams(params);

		aq.id(R.id.rl_no_data).visible();
		aq.id(R.id.tv_title).invisible();
		aq.id(R.id.listview).invisible();
	}

}
