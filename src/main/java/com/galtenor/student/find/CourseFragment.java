/*
 * Lists courses from a paged endpoint in a pull-to-refresh list and lets the user filter them by a
 * machine type chosen from a popup. Each onResume clears the list, and initData fetches page 1 and
 * attaches a new adapter. On success initData sends message 0 to handler, which runs ajax to fetch
 * the machine types; ajax then sends message 1, which wires the filter button and builds the
 * popup. Pulling from the end requests the next page for the current courseMachineId. Picking a
 * type in the popup runs loadType, which replaces the list with page 1 of that type.
 */
package com.galtenor.student.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.KeChengAdapter;
import com.galtenor.student.adapter.KeChengQiXieAdapter;
import com.galtenor.student.base.BaseFragment;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CourseType;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CourseFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView mListView;
	private View view;
	private KeChengAdapter adapter;
	/**
	 * Backs every KeChengAdapter created here. The item click handler and the paging code read and
	 * fill it.
	 */
	private ArrayList<CourseInfo> listJSONObject = new ArrayList<CourseInfo>();
	private PopupWindow popupWindow;
	View popView;
	private List<CourseType> dataList1 = new ArrayList<CourseType>();

	private AQuery aq;
	/**
	 * Set from the popup entry the user picks, and sent as courseType in every course request.
	 */
	private String courseMachineId = "";
	private String coursePartId = "";
	private String courseDifficultyId = "";
	/**
	 * Gates the end-of-list toast. No code here sets it to false, so the toast shows on each pull
	 * past the last page.
	 */
	private boolean isMore = true;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("TAG", "CourseFragment_onCreateView");
		// The inflated view is kept across calls. A view can have only one parent, so it is
		// removed from the old parent before the view is returned again.
		if (view == null) {
			view=inflater.inflate(R.layout.fragment_course, container, false);
		}else{
			ViewGroup parent=(ViewGroup)view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(act, CourseDetailNewActivity.class);
				// Click positions are one higher than indexes into listJSONObject: position 1 maps
				// to index 0.
				String courseId=listJSONObject.get(position-1).courseId;
				
				intent.putExtra("courseId",courseId);
				intent.putExtra("isJoin", listJSONObject.get(position-1).isJoin);
				startActivity(intent);
			}
		});
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index moves forward before the check. With pageCount 2, the first pull loads
				// page 2. The next pull makes the index 3, which is past the count, and only ends
				// the refresh. The index keeps growing until onResume or loadType resets it.
				pageIndex++;
				if(pageIndex<=pageCount){
					try {
						JSONObject params=new JSONObject();
						params.put("memberId", UserInfo.getUserInfo().getMemberId());
						params.put("courseType", courseMachineId);
						params.put("pageIndex", pageIndex+"");
						params.put("pageSize", "10");
						params.put("type","1");
						HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/train/coursePager", params, new TypeToken<TaskResult<NewCoursePager>>(){}.getType(), new TaskHttpCallBack<NewCoursePager>() {
							@Override
							public void success(int tag, TaskResult<NewCoursePager> json) {
								if(json.isSuccess()){
									NewCoursePager root=json.body;
									ArrayList<CourseInfo> js=(ArrayList<CourseInfo>)root.datas;
									if(js!=null&&!js.isEmpty()){
										// Later pages are appended without updating pageCount,
										// which only initData and loadType set.
										listJSONObject.addAll(js);
									}
									adapter.notifyDataSetChanged();
								}
								// Every path through onRefresh ends with FinishRefresh, so the
								// pull indicator always stops.
								new FinishRefresh().execute();
							}
							
							@Override
							public void error(int tag, String desc) {
								ToastTool.show(act, "加载失败",desc);
								new FinishRefresh().execute();
							}
						});
					} catch (JSONException e) {
						new FinishRefresh().execute();
						e.printStackTrace();
					}
				}else{
					new FinishRefresh().execute();
					if(isMore){
						isMore=true;
						ToastTool.showShortMsg(act, "没有更多了");
					}
					
				}
			}
		});
		aq = AQuery.get(view);

		return view;
	}

	/**
	 * The list is cleared and reloaded on every resume, starting again from the first page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		listJSONObject.clear();
		pageIndex=1;
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private int pageCount;
	private final int PAGESIZE=10;
	private int pageIndex=1;
	private void initData(){
		try {
			JSONObject params=new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("courseType", courseMachineId);
			params.put("pageIndex", pageIndex+"");
			params.put("pageSize", "10");
			params.put("type","1");
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/train/coursePager", params, new TypeToken<TaskResult<NewCoursePager>>(){}.getType(), new TaskHttpCallBack<NewCoursePager>() {
				@Override
				public void success(int tag, TaskResult<NewCoursePager> json) {
					// On failure no adapter is created and message 0 is never sent, so the filter
					// popup is not built for this resume.
					if(!json.isSuccess()){
						return;
					}
					NewCoursePager root=json.body;
					ArrayList<CourseInfo> js=(ArrayList<CourseInfo>)root.datas;
					pageCount=root.pageCount;
					if(js!=null&&!js.isEmpty()){
						listJSONObject.addAll(js);
					}
					// A new adapter wraps the same list object on each successful load.
					adapter = new KeChengAdapter(act, listJSONObject);
					mListView.setAdapter(adapter);
					// Message 0 chains the machine-type request after the course list has arrived.
					handler.sendEmptyMessage(0);
					
				}
				
				@Override
				public void error(int tag, String desc) {
					ToastTool.show(act, "加载失败", desc);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		

	/**
	 * what 0 runs ajax, and what 1 runs initView; other values are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				ajax();
				break;
			case 1:
				initView();
				break;
			default:
				break;
			}
		}

	};

	@SuppressLint("NewApi")
	private void ajax() {
		JSONObject params=new JSONObject();
		HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/train/courseMachine", params,new TypeToken<TaskResult<List<CourseType>>>(){}.getType() , new TaskHttpCallBack<List<CourseType>>() {
			@Override
			public void success(int tag, TaskResult<List<CourseType>> json) {
				if(json.isSuccess()){
					List<CourseType> ja=json.body;
					// The list is cleared before the placeholder entry is added, so repeated
					// resumes do not stack duplicate placeholders.
					dataList1.clear();
					// This placeholder entry, with courseMachineId "" and type 0, always sits
					// first, ahead of the server's types.
					CourseType type=new CourseType();
					type.machineName="全部类型";
					type.type=0;
					type.courseMachineId="";
					dataList1.add(type);
					if(ja!=null&&!ja.isEmpty()){
						dataList1.addAll(ja);
					}
				}else{
					ToastTool.show(act, "加载失败","获取标签失败");
				}
				// Sent on a successful or failed reply alike, so the button is wired even without
				// server types. The error path does not send it.
				handler.sendEmptyMessage(1);
				
			}
			
			@Override
			public void error(int tag, String desc) {
				super.error(tag, desc);
				ToastTool.show(act, "加载失败", desc);
			}
		});
	}

	private void initView() {
		// chois1 responds to clicks only after this has run at least once.
		aq.id(R.id.chois1).clicked(this);
		
		initPopWindow();
	}

	private void initPopWindow() {
		popView = act.getLayoutInflater().inflate(
				R.layout.popupwindow_kecheng_qixie2, null);

		// A new popup is built on each pass through initView, i.e. once per resume whose loads
		// succeed.
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void showPop(View v) {
		popupWindow.showAsDropDown(v);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		if (popupWindow.isShowing()) {
			popupWindow.showAsDropDown(v);
		} else {
			popupWindow.dismiss();
		}
		ListView ll_categroy = (ListView) popView.findViewById(R.id.listView);
		// The adapter is rebuilt from dataList1 on every show, so the popup reflects the latest
		// types fetched.
		KeChengQiXieAdapter adapter=new KeChengQiXieAdapter(act, dataList1);
		ll_categroy.setAdapter(adapter);
		WindowManager wm = (WindowManager) act.getSystemService(act.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		// The category list is sized to the full display width and a fixed height of 500 pixels.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, 500);
		ll_categroy.setLayoutParams(params);
		for (int i = 0; i < dataList1.size(); i++) {
			// Each pass replaces the previous listener, so the one set last is the one that
			// handles clicks.
			ll_categroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					// The chosen entry's id becomes the filter, the list is reloaded from page 1,
					// and the qixie1 label shows the entry's name.
					String id2 = dataList1.get(position).courseMachineId;
					courseMachineId = id2;
					loadType();
					aq.id(R.id.qixie1).text(dataList1.get(position).machineName);
				}
			});
		}
	}

	private void loadType() {
		// Resetting the index here makes later pulls continue from page 2 of the new filter.
		pageIndex=1;
		try {
			JSONObject params=new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("courseType", courseMachineId);
			params.put("pageIndex", pageIndex+"");
			params.put("pageSize", "10");
			params.put("type","1");
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/train/coursePager", params, new TypeToken<TaskResult<NewCoursePager>>(){}.getType(), new TaskHttpCallBack<NewCoursePager>() {
				@Override
				public void success(int tag, TaskResult<NewCoursePager> json) {
					if(json.isSuccess()){
						NewCoursePager root=json.body;
						ArrayList<CourseInfo> js=(ArrayList<CourseInfo>)root.datas;
						pageCount=root.pageCount;
						// The list is cleared only after a successful reply, so a failed filter
						// load keeps the rows already shown.
						listJSONObject.clear();
						if(js!=null&&!js.isEmpty()){
							listJSONObject.addAll(js);
						}
						adapter = new KeChengAdapter(act, listJSONObject);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void error(int tag, String desc) {
					ToastTool.show(act, "加载失败", desc);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chois1: // 选器械
			showPop(v);
			break;
		}
	}

	/**
	 * Does no background work. Its only job is to run onRefreshComplete from onPostExecute on the
	 * UI thread, after the current callback has returned.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}
}
