/*
 * Shows the step-by-step status of the member's private coaching order. getServiceData empties the
 * list, posts the member id to the server, and on a successful reply refills the list and calls
 * setLayoutData. setLayoutData either shows the check button, when every step has a time, or shows
 * a waiting message with a counter ticked each second by timeHandler. The counter lives in the
 * field second, which both of them write. initLayout must run before getServiceData because the
 * request code uses adapter. A refresh broadcast triggers a new fetch.
 */
package com.galtenor.student.customized;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CustomizedStatusAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CustomizedStatus;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私教上课
 */
public class CustomizedStatusActivity extends BaseActivity implements View.OnClickListener {

	private static final int ACTION_REFRESH_TIME = 1001;
	
	private Context mcontext;
	
	private ImageView iv_back;
	
	private TextView tv_bottom_status_title,tv_bottom_status_time,tv_bottom_status_desc,tv_check;
	
	private ListView listview_status;
	private RelativeLayout rlayout_status;
	
	private ArrayList<CustomizedStatus> statusList = new ArrayList<CustomizedStatus>();
	private CustomizedStatusAdapter adapter;
	
	/**
	 * Seconds elapsed since the current step's timestamp; setLayoutData sets it and each
	 * timeHandler tick adds one.
	 */
	private int second;
	/**
	 * Taken from the first step of the latest reply and passed to the detail screen by the check
	 * button.
	 */
	private String lcrid;
	
	private IntentFilter  mIntentFilter;
	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_status);
		initData();
		initAction();
		initLayout();
		getServiceData();
	}
	
	/** 广播监听Action **/
	private void initAction(){
		if(null == mIntentFilter){
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.galtenor.student.home.refresh_customized");
		}
		if(null == mReceiver){
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
		            String action = intent.getAction();
		            if("com.galtenor.student.home.refresh_customized".equals(action)){
		            	getServiceData();
		            }
				}
			};
		}
		// Registered on act and unregistered in onDestroy, so the refresh broadcast is heard for
		// the whole life of the screen.
		act.registerReceiver(mReceiver, mIntentFilter);
	} 	
	
	private void initData() {
		mcontext = this;
	}

	private void initLayout() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_bottom_status_title = (TextView)findViewById(R.id.tv_bottom_status_title);
		tv_bottom_status_time = (TextView)findViewById(R.id.tv_bottom_status_time);
		tv_bottom_status_desc = (TextView)findViewById(R.id.tv_bottom_status_desc);
		tv_check = (TextView)findViewById(R.id.tv_check);
		listview_status = (ListView)findViewById(R.id.listview_status);
		rlayout_status = (RelativeLayout)findViewById(R.id.rlayout_status);
		
		adapter = new CustomizedStatusAdapter(mcontext, statusList);
		listview_status.setAdapter(adapter);
		
		iv_back.setOnClickListener(this);
		tv_check.setOnClickListener(this);
	}
	
	/**
	 * 从服务器获取
	 */
	private void getServiceData(){
		// Cleared before the request, so old steps vanish while it is pending; if the reply fails
		// or has no body, the list stays empty.
		statusList.clear();
		adapter.notifyDataSetChanged();
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			
			HttpUtil.postTaskJson(0, "http://fitness.example/app/v2/lbsorder/orderinfo", params, new TypeToken<TaskResult<List<CustomizedStatus>>>() {}.getType(),
					new TaskHttpCallBack<List<CustomizedStatus>>() {
						@Override
						public void success(int tag, TaskResult<List<CustomizedStatus>> json) {
							if (json.isSuccess() && json.body != null) {
								statusList.clear();
								statusList.addAll(json.body);
								if(statusList.size() !=0){
									lcrid = statusList.get(0).lcrid;
								}
								setLayoutData();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置界面显示
	 */
	private void setLayoutData(){
		// Cancels any pending tick first, so calls from onRestart or a refresh do not stack timers
		// that would count faster than once a second.
		timeHandler.removeMessages(ACTION_REFRESH_TIME);
		int size = statusList.size();
		if(size == 0){
			adapter.notifyDataSetChanged();
			return;
		}
		//最后一步已有时间，则显示查看按钮 
		if(statusList.get(size-1).lsat != null && !statusList.get(size-1).lsat.equals("")){
			tv_check.setVisibility(View.VISIBLE);
			rlayout_status.setVisibility(View.GONE);
		}else {
			// Finds the current step, one with a time whose next step has none. For times [t0, t1,
			// empty], only i=1 matches. If several steps match, the last one's texts win.
			for (int i = 0; i < statusList.size(); i++) {
				String curTime = statusList.get(i).lsat;
				String nextTime;
				
				if((i+1) < statusList.size()){
					nextTime = statusList.get(i+1).lsat;
				}else {
					nextTime = "";
				}
				if(curTime != null && !curTime.equals("") && (nextTime == null || nextTime.equals(""))){
					// The first step means waiting for the coach to respond; any later step means
					// waiting for the course to be arranged.
					if(i==0){
						tv_bottom_status_title.setText("等待教练回应");
						if(DateTool.betweenTime()){
							tv_bottom_status_desc.setText("夜间模式，可能暂时无人回应，请耐心等待。");
						}else {
							tv_bottom_status_desc.setText("超过十分钟无人回应，将进入优先通道");
						}
					}else {
						tv_bottom_status_title.setText("等待教练编排课程");
						tv_bottom_status_desc.setText("超过十五分钟无人回应，将进入优先通道");
					}
					
					// lsat holds epoch seconds as text, matching currentTimeMillis()/1000. For
					// lsat "1700000000" and a current time of 1700000090, second becomes 90. A
					// non-numeric value makes Long.valueOf throw NumberFormatException.
					long stamp = Long.valueOf(curTime);
					long cStamp = System.currentTimeMillis()/1000;
					second = (int)(cStamp - stamp);
					tv_bottom_status_time.setText(DateTool.second2Hms(second));
				}
			}
			// Schedules the tick whenever the last step is unfinished, even if no step matched the
			// loop.
			timeHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TIME, 1000);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops ticking while the screen is hidden; onRestart recomputes second from the stored
		// timestamp, so the shown time is still correct.
		timeHandler.removeMessages(ACTION_REFRESH_TIME);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		setLayoutData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 卸载广播
		if (mReceiver != null) {
			act.unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * 展示时间的更新
	 */
	private Handler timeHandler = new Handler(){

		// Each tick adds one second, redraws, and re-posts itself, so it keeps running until
		// removeMessages cancels it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_REFRESH_TIME:
				second++;
				tv_bottom_status_time.setText(DateTool.second2Hms(second));
				timeHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TIME, 1000);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_check:
			Intent intent = new Intent();
			intent.setClass(mcontext, CustomizedDetailActivity.class);
			intent.putExtra("lcrid", lcrid);
			startActivity(intent);
			// Closes this screen, so going back from the detail screen does not return here.
			finish();
			break;
		}
	}
}
