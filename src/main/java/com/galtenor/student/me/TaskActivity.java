/*
 * Shows a member's task summary and task list, taking the member from the memberId extra or, when
 * that is absent, from the logged-in user. loadData sends two independent requests with the same
 * umid and utype. The home reply fills the summary line, and the gtask reply refills the list that
 * TaskAdapter shares. EventBus registration lasts from onCreate to onDestroy, and a refresh event
 * repeats both requests.
 */
package com.galtenor.student.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.TaskAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.TaskSituationEntity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务: level/points summary (tasks/home) and the top-level tasks (tasks/gtask with task 0;
 * TaskAdapter opens sub-tasks and claims points). Reloads on PushEvent "REFRESH_TASK".
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {
    private String memberId;
    private TextView text_summary;
    /**
     * Owned here and handed to TaskAdapter once; refreshes clear and refill this same instance, so
     * the adapter never holds an outdated list object.
     */
    private List<TaskEntity> taskList = new ArrayList<TaskEntity>();
    private TaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_task);
        new ImageViewUtil(act).id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        new TextViewUtil(act).id(R.id.headMiddle).text("我的任务");
        memberId = getIntent().getStringExtra("memberId");
        // A null extra falls back to the logged-in member, so the screen shows the user's own
        // tasks unless another member id is passed.
        if (memberId == null) {
            memberId = UserInfo.getUserInfo().getMemberId();
        }
        text_summary = (TextView) findViewById(R.id.text_summary);
        adapter = new TaskAdapter(act, getWindow().getDecorView(), taskList);
        ((ListView) findViewById(R.id.lv_task)).setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadData();
    }

    private void loadData() {
        try {
            JSONObject home = new JSONObject().put("umid", memberId).put("utype", 1);
            HttpUtil.postTaskJson(0, "http://www.trainer.example/api/tasks/home", home,
                    new TypeToken<TaskResult<TaskSituationEntity>>() {
                    }.getType(), new TaskHttpCallBack<TaskSituationEntity>() {
                        @Override
                        public void success(int tag, TaskResult<TaskSituationEntity> json) {
                            if (json != null && json.isSuccess() && json.body != null) {
                                TaskSituationEntity s = json.body;
                                // Example: level 3, score 120, cctask 2 and ctask 5 give 等级 Lv.3
                                // 积分 120    今日任务 2/5.
                                text_summary.setText("等级 Lv." + s.level + "    积分 " + s.score
                                        + "    今日任务 " + s.cctask + "/" + s.ctask);
                            }
                        }
                    });
            // Copied through its JSON text, so adding task does not alter home, which has already
            // been handed to the first request.
            JSONObject tasks = new JSONObject(home.toString()).put("task", 0);
            HttpUtil.postTaskJson(1, "http://www.trainer.example/api/tasks/gtask", tasks,
                    new TypeToken<TaskResult<List<TaskEntity>>>() {
                    }.getType(), new TaskHttpCallBack<List<TaskEntity>>() {
                        @Override
                        public void success(int tag, TaskResult<List<TaskEntity>> json) {
                            // An unsuccessful reply or a null body keeps the current list; a
                            // success with an empty list clears it.
                            if (json != null && json.isSuccess() && json.body != null) {
                                taskList.clear();
                                taskList.addAll(json.body);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onEventMainThread makes EventBus call this on the main thread whatever thread posted the
     * event; any message other than REFRESH_TASK is ignored.
     */
    public void onEventMainThread(PushEvent event) {
        if ("REFRESH_TASK".equals(event.getMsg())) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left1) {
            finish();
        }
    }
}
