/*
 * Lists courses in pages, filtered by a course type picked from a popup, and keeps a per-member
 * database copy that is read when a refresh fails. onCreate wires the list and requests the first
 * page with load(true), then posts message 0 so the handler fetches the type list through ajax.
 * Once that request finishes, message 1 builds the popup. Picking a type stores its id in
 * courseMachineId and reloads from page 1. load keeps mPageIndex, mPageCount, initSuccess and
 * isNoMore, and odrType applies each response to mDatas, the adapter and the database.
 */
package com.galtenor.student.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.KeChengAdapter;
import com.galtenor.student.adapter.KeChengQiXieAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CourseType;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.db.service.CourseInfoServiceImpl;
import com.galtenor.student.util.db.service.CourseTypeServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程二级列表页面
 * 
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Popup content, inflated in initPopWindow and searched for its list in showPop; it stays null
	 * until the type request has returned.
	 */
	View popView;

	/**
	 * Popup choices: a synthetic "全部类型" entry with an empty id first, then the types from the
	 * server or the cache.
	 */
	private List<CourseType> dataList1 = new ArrayList<CourseType>();

	/**
	 * Starts empty, the same id as the first popup entry. It is sent as courseType and, together
	 * with memberId, keys the cached course rows.
	 */
	private String courseMachineId = "";
	private String courseMachineName = "";
	/**
	 * Read once when the activity is created and used as the key for both local caches.
	 */
	private String memberId = UserInfo.getUserInfo().getMemberId();

	private PopupWindow popupWindow;

	private PullToRefreshListView mListView;

	private KeChengAdapter mAdapter;

	private ArrayList<CourseInfo> mDatas = new ArrayList<CourseInfo>();

	private int mPageIndex = 1;

	private int mPageCount = 0;

	/**
	 * True once a refresh has been applied, by success or by the cache fallback; until then load
	 * treats every call as a refresh.
	 */
	private boolean initSuccess = false;

	private boolean isNoMore = false;

	private CourseTypeServiceImpl courseTypeImpl = CourseTypeServiceImpl.create();
	private CourseInfoServiceImpl courseInfoServiceImpl = CourseInfoServiceImpl.create();

	/**
	 * Outcome codes passed from the request callback to odrType.
	 */
	private static final int ODR_REFRESH_SUCCESS = 1;
	private static final int ODR_REFRESH_FAILED = 2;
	private static final int ODR_LOAD_COMPLETE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);

		TextView headLeft = (TextView) findViewById(R.id.headLeft);
		headLeft.setText("关闭");
		headLeft.setOnClickListener(this);
		((TextView) findViewById(R.id.headMiddle)).setText("课程");
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				Intent intent = new Intent(act, CourseDetailNewActivity.class);
				// The pull-to-refresh list adds a header row, so position 1 is the first course,
				// mDatas.get(0).
				CourseInfo info = mDatas.get(position - 1);
				intent.putExtra("courseId", info.courseId);
				intent.putExtra("isJoin", info.isJoin);
				startActivity(intent);
			}
		});
		// Only pull-up is enabled, and each pull asks for the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(false);
			}

		});
		mAdapter = new KeChengAdapter(act, mDatas);
		mListView.setAdapter(mAdapter);
		load(true);
		// The type list is requested through the handler after the first course request is sent,
		// so popup setup later runs from the main-thread message queue.
		handler.sendEmptyMessage(0);
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Message 0 starts the type request; message 1 builds the popup once dataList1 is filled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ajax();
				break;
			case 1:
				initView();
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	private void ajax() {
		// 将参数按照接口需求进行封装
		JSONObject params = new JSONObject();

		// 使用HttpUtil.postTaskJson进行网络请求
		HttpUtil.postTaskJson(0, "http://www.trainhub.example/trainhub/restful/train/courseMachine", params, new TypeToken<TaskResult<List<CourseType>>>() {
		}.getType(), new TaskHttpCallBack<List<CourseType>>() {
			// On success, the list is rebuilt from the synthetic entry plus the server types, and
			// the cache is replaced only when at least one type arrived. The saved list includes
			// the synthetic entry, so a cached copy already starts with it.
			public void success(int tag, TaskResult<List<CourseType>> json) {
				if (json.isSuccess()) {
					List<CourseType> ja = json.body;
					dataList1.clear();
					CourseType first = new CourseType();
					first.machineName = "全部类型";
					first.type = 0;
					first.courseMachineId = "";
					dataList1.add(first);
					if (ja != null && !ja.isEmpty()) {
						dataList1.addAll(ja);
						// 删除并且存储数据
						// 删除
						courseTypeImpl.serviceDelete(memberId);
						// 存储
						courseTypeImpl.serviceSave(memberId, (ArrayList<CourseType>) dataList1);
					}
				} else {
					dataList1.addAll(courseTypeImpl.serviceLoad(memberId));
					ToastTool.show(act,"加载失败", "获取标签失败");
				}
				// Both branches and error post message 1, so the selector is wired after any
				// response.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void error(int tag, String desc) {
				super.error(tag, desc);
				dataList1.addAll(courseTypeImpl.serviceLoad(memberId));
				handler.sendEmptyMessage(1);
			}
		});

	}

	private void initView() {
		// The selector becomes clickable only here, so taps made before the type request returns
		// do nothing.
		findViewById(R.id.chois1).setOnClickListener(this);  
		initPopWindow();
	}

	private void initPopWindow() {
		popView = act.getLayoutInflater().inflate(R.layout.popupwindow_kecheng_qixie2, null);
		popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Giving the popup a background drawable, here fully transparent, lets touches outside it
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		 
	}

	/**
	 * Shows the popup below the anchor and sizes its list to the full screen width and 500 px
	 * high. A new adapter over dataList1 is set each time the popup opens. Tapping a row stores
	 * that type's id and name, shows the name in qixie1 and reloads from page 1.
	 */
	private void showPop(View parent) {
		popupWindow.showAsDropDown(parent);// 以parent为锚点显示在其下方
		popupWindow.setFocusable(true); // focusable为true的时候，点击空白处，popupwindow就消失啦
		popupWindow.setOutsideTouchable(true); // 加上这个点击自己窗口外面才会dismiss
		popupWindow.update(); // 使上述设置生效
		if (popupWindow.isShowing()) {
			popupWindow.showAsDropDown(parent);
		} else {
			popupWindow.dismiss();
		}
		
		ListView listView=(ListView) popView.findViewById(R.id.listView);
		KeChengQiXieAdapter adapter2 = new KeChengQiXieAdapter(act, dataList1);
		listView.setAdapter(adapter2);
		WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, 500);
		listView.setLayoutParams(layoutParams);
		for (int i = 0; i < dataList1.size(); i++) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
					popupWindow.dismiss();
					// position is used as-is because the popup list is a plain ListView without a
					// header row.
					courseMachineId = dataList1.get(position).courseMachineId;
					courseMachineName = dataList1.get(position).machineName;
					((TextView) findViewById(R.id.qixie1)).setText(dataList1.get(position).machineName);
					load(true);
				}
			});
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headLeft:
			finish();
			break;
		case R.id.chois1:
			showPop(v);
			break;
		}
	}
	
	/**
	 * A page load requested before any refresh has been applied is run as a refresh, so a pull-up
	 * during the first request restarts at page 1. Otherwise the index is advanced and then
	 * checked: with mPageCount 3, a pull at index 3 moves to 4, shows a toast and sets isNoMore.
	 * isRefresh is final so the callback knows which case started the request.
	 */
	public void load(boolean refresh) {
		try {
			// 尚未初始化成功时，上拉加载也按刷新处理
			final boolean isRefresh;
			if (refresh || !initSuccess) {
				mDatas.clear();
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
				if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
	
			// 将参数按照接口需求进行封装
			JSONObject	mParams = new JSONObject();
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			mParams.put("courseType", courseMachineId);
			// pageIndex is sent as a string, while pageSize is sent as a number.
			mParams.put("pageIndex", mPageIndex + "");
			mParams.put("pageSize", 10);
			mParams.put("type", "1");
			// 使用HttpUtil.postTaskJson进行网络请求
			DialogTaskHttpCallback.Build<NewCoursePager> build = new DialogTaskHttpCallback.Build<NewCoursePager>(act).callback(new TaskHttpCallBack<NewCoursePager>() {
				public void error(int tag, String desc) {
					if (isRefresh) {
						odrType(ODR_REFRESH_FAILED, null, null);
					} else {
						// A failed page load steps the index back, so the next pull retries the
						// same page.
						mPageIndex--;
					}
					// Only desc values "01" and "02" produce a toast here.
					if ("01".equals(desc)) {
						ToastTool.showShortMsg(act, "网络请求超时");
					} else if ("02".equals(desc)) {
						ToastTool.showShortMsg(act, "网络连接异常");
					}
	
				};
	
				@SuppressWarnings("unchecked")
				public void success(int tag, TaskResult<NewCoursePager> json) {
					NewCoursePager body = json.body;
	
					ArrayList<CourseInfo> resultData = null;
					if (body != null) {
						resultData = (ArrayList<CourseInfo>) body.datas;
					}
					// A refresh the server marks unsuccessful falls back to the cache. Page loads
					// go to ODR_LOAD_COMPLETE whether or not they succeeded, and any datas present
					// are appended.
					if (isRefresh && json.isSuccess()) {
						odrType(ODR_REFRESH_SUCCESS, resultData, body);
	
					} else if (isRefresh) {
						odrType(ODR_REFRESH_FAILED, resultData, body);
					} else {
						odrType(ODR_LOAD_COMPLETE, resultData, body);
					}
	
				};
	
				@Override
				public void end(int tag) {
					onRefreshCompele();
				}
			});
	
			// Only refreshes show the progress dialog; page loads rely on the pull indicator.
			if (isRefresh)
				build.showDialog();
	
			HttpUtil.postTaskJson(4, "http://www.trainhub.example/trainhub/restful/train/coursePager", mParams, 
					new TypeToken<TaskResult<NewCoursePager>>() {
			}.getType(), build.build());
	
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			throw e;
		}

	}

	private void onRefreshCompele() {
		mListView.post(new Runnable() {

			@Override
			public void run() {

				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Refresh success records the page count, then replaces this member's and type's cached rows
	 * with page 1, or deletes them when the page is empty. Refresh failure shows the cached rows
	 * and sets isNoMore so pull-ups stop at once. Page loads append their rows and add them to the
	 * cache, so after page 2 the cache holds pages 1 and 2.
	 */
	public void odrType(int odr, ArrayList datas, NewCoursePager body) {
		switch (odr) {
		case ODR_REFRESH_SUCCESS:
			initSuccess = true;
			// A missing body gives 0 pages, so the next pull-up (index 2 > 0) reports that there
			// are no more.
			mPageCount = body != null ? body.pageCount : 0;
			if (datas != null && !datas.isEmpty()) {
				mDatas.addAll(datas);
				mAdapter.notifyDataSetChanged();
				// 存储到数据库中
				// 删除
				courseInfoServiceImpl.deleteCourseList(memberId, courseMachineId);
				// 插入
				courseInfoServiceImpl.insertCourseList(memberId, datas);
			} else {
				// 数据全部为空
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				// 删除
				courseInfoServiceImpl.deleteCourseList(memberId, courseMachineId);
			}
			break;

		case ODR_REFRESH_FAILED:
			ArrayList<CourseInfo> dbList = courseInfoServiceImpl.queryCourseList(memberId, courseMachineId);
			if (dbList != null && !dbList.isEmpty()) {
				mDatas.addAll(dbList);
			}
			mAdapter.notifyDataSetChanged();
			// Marking the list initialized sends the next pull-up into the paging branch, where
			// isNoMore ends it.
			initSuccess = true;
			isNoMore = true;
			break;
		case ODR_LOAD_COMPLETE:
			if (datas != null && !datas.isEmpty()) {
				mDatas.addAll(datas);
				mAdapter.notifyDataSetChanged();
				// 插入
				courseInfoServiceImpl.insertCourseList(memberId, datas);
			}
			break;
		default:
			break;
		}
		
	}

 

}
