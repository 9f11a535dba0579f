/*
 * Shows the progress steps of the member's current customized course order and, while the order is
 * still in progress, a running timer for the latest step. getServiceData clears statusList and
 * requests the order info for the member. On a successful reply it stores the steps and the first
 * step's lcrid, and setLayoutData then fills the bottom panel. timeHandler adds one second per
 * message and reschedules itself; setLayoutData and onStop remove pending ticks, so a reload does
 * not start a second chain. A broadcast with the refresh_customized action reloads the data, and
 * the view button opens the detail screen for lcrid.
 */
package com.galtenor.student.home;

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
 * 私人课程定制状态页面
 */
public class CustomizedStatusActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_bottom_status_title;
    private TextView tv_bottom_status_time;
    private TextView tv_bottom_status_desc;
    private TextView tv_check;

    private ListView listview_status;
    private RelativeLayout rlayout_status;

    private CustomizedStatusAdapter adapter;
    private ArrayList<CustomizedStatus> statusList = new ArrayList<CustomizedStatus>();

    private Context mcontext;

    private BroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;

    private String lcrid;

    // 等待计时，每秒刷新一次
    private static final int ACTION_REFRESH_TIME = 0x3E9;
    /**
     * Seconds elapsed since the latest step's lsat; set in setLayoutData and raised by one on each
     * tick.
     */
    private int second;
    /**
     * Each ACTION_REFRESH_TIME message increments second, shows it through DateTool.second2MS and
     * queues the next tick one second later, so the chain keeps going until its message is
     * removed.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_REFRESH_TIME:
                    second++;
                    tv_bottom_status_time.setText(DateTool.second2MS(second));
                    timeHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TIME,
                            1000);
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized_status);
        initData();
        initAction();
        initLayout();
        getServiceData();
    }

    private void initAction() {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.galtenor.student.home.refresh_customized");
        }
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.galtenor.student.home.refresh_customized"
                            .equals(action)) {
                        getServiceData();
                    }
                }
            };
        }
        // Registered here and unregistered in onDestroy, so a refresh broadcast reloads the steps
        // for as long as the activity exists, even while it is stopped.
        act.registerReceiver(mReceiver, mIntentFilter);
    }

    private void initData() {
        mcontext = this;
    }

    private void initLayout() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_bottom_status_title = (TextView) findViewById(R.id.tv_bottom_status_title);
        tv_bottom_status_time = (TextView) findViewById(R.id.tv_bottom_status_time);
        tv_bottom_status_desc = (TextView) findViewById(R.id.tv_bottom_status_desc);
        tv_check = (TextView) findViewById(R.id.tv_check);
        listview_status = (ListView) findViewById(R.id.listview_status);
        rlayout_status = (RelativeLayout) findViewById(R.id.rlayout_status);
        adapter = new CustomizedStatusAdapter(mcontext, statusList);
        listview_status.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        tv_check.setOnClickListener(this);
    }

    /**
     * Clears the shown steps before the request so a reload never appends to old ones; on failure
     * or a null body the list stays empty and setLayoutData is not called.
     */
    private void getServiceData() {
        statusList.clear();
        adapter.notifyDataSetChanged();
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            HttpUtil.postTaskJson(
                    0,
                    "http://www.fitapp.example/fitapp/v2/lbsorder/orderinfo",
                    params,
                    new TypeToken<TaskResult<List<CustomizedStatus>>>() {
                    }.getType(),
                    new TaskHttpCallBack<List<CustomizedStatus>>() {

                        @Override
                        public void success(int tag,
                                            TaskResult<List<CustomizedStatus>> json) {
                            if (json.isSuccess() && json.body != null) {
                                statusList.addAll(json.body);
                                // lcrid comes from the first step and is what the view button
                                // passes to the detail screen.
                                if (statusList.size() != 0)
                                    lcrid = statusList.get(0).lcrid;
                                setLayoutData();
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLayoutData() {
        // Stops any running tick chain first so the timer restarts from the fresh data instead of
        // doubling its speed.
        timeHandler.removeMessages(ACTION_REFRESH_TIME);
        int size = statusList.size();
        if (size == 0) {
            adapter.notifyDataSetChanged();
            return;
        }
        // An empty lsat on the last step means the order is still in progress and the waiting
        // panel is shown; otherwise every step up to the last has a time, so the panel is hidden
        // and the view button appears.
        if (statusList.get(size - 1).lsat == null
                || statusList.get(size - 1).lsat.equals("")) {
            // Looks for the step whose lsat is set while the next step's is empty, the latest
            // reached step. For lsat values [t0, "", ""] that is index 0 (waiting for a coach to
            // respond), and for [t0, t1, ""] it is index 1 (waiting for the course plan).
            for (int i = 0; i < statusList.size(); i++) {
                String curTime = statusList.get(i).lsat;
                String nextTime;
                if (i + 1 < statusList.size())
                    nextTime = statusList.get(i + 1).lsat;
                else
                    nextTime = "";
                if (curTime != null && !curTime.equals("")
                        && (nextTime == null || nextTime.equals(""))) {
                    if (i == 0) {
                        tv_bottom_status_title.setText("等待教练回应");
                        tv_bottom_status_desc.setText("超过十分钟无人回应，将进入优先通道");
                    } else {
                        tv_bottom_status_title.setText("等待教练编排课程");
                        tv_bottom_status_desc.setText("超过十五分钟无人回应，将为你更换教练");
                    }

                    // lsat is read as Unix seconds and compared with the current time in seconds;
                    // lsat 1000 with a clock at 1125 gives second 125, which second2MS formats for
                    // display.
                    long stamp = Long.valueOf(curTime);
                    long cStamp = System.currentTimeMillis() / 1000;
                    second = (int) (cStamp - stamp);
                    tv_bottom_status_time.setText(DateTool.second2MS(second));
                }
            }
            // Starts the one-second ticks even when no step matched, in which case the count
            // continues from the previous value of second.
            timeHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TIME, 1000);
        } else {
            tv_check.setVisibility(View.VISIBLE);
            rlayout_status.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer while the screen is hidden; it starts again only when setLayoutData next
        // runs.
        timeHandler.removeMessages(ACTION_REFRESH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initAction.
        if (mReceiver != null)
            act.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Passes the lcrid from the first step to the detail screen and finishes this one, so
            // back does not return here.
            case R.id.tv_check://查看按钮
                Intent intent = new Intent();
                intent.setClass(mcontext, CustomizedDetailActivity.class);
                intent.putExtra("lcrid", lcrid);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
