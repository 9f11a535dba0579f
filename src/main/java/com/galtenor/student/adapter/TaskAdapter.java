/*
 * Shows TaskEntity rows as a task list with medal, name, reward texts and a right-hand icon, and
 * turns row clicks into task actions. Rows whose flag is 0 are open tasks. A leaf row starts its
 * action through TaskUtil, while a non-leaf row fetches its subtasks from the server and shows
 * them in a popup anchored on decorView. Other rows are finished: if their score has not been
 * claimed, the right icon posts a claim request. A successful claim updates the entity in place,
 * redraws the list and posts a REFRESH_TASK event on EventBus.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskIHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.TaskUtil;
import com.galtenor.student.util.ToastTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAdapter extends BaseAdapter {
    private List<TaskEntity> taskList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The view passed to ToastTool as the anchor for the subtask and reward popups.
     */
    private View decorView;

    public TaskAdapter(Context context, View decorView, List<TaskEntity> list) {
        this.context = context;
        this.taskList = list;
        this.inflater = LayoutInflater.from(context);
        this.decorView = decorView;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and never reuses convertView, so no click listener from
        // an earlier binding is left on a recycled row.
        convertView = inflater.inflate(R.layout.item_task, null);
        final ImageView iv_medal = (ImageView) convertView.findViewById(R.id.iv_medal);
        final TextView name = (TextView) convertView.findViewById(R.id.text_name);
        final TextView exp = (TextView) convertView.findViewById(R.id.text_exp);
        final TextView score = (TextView) convertView.findViewById(R.id.text_score);
        final ImageView right = (ImageView) convertView.findViewById(R.id.iv_right);

        final TaskEntity task = taskList.get(position);

        name.setText(task.tosubject);
        // A zero reward shows empty text. Otherwise the text is "+" and the number plus a fixed
        // suffix; for example, taskev 20 gives "+20" followed by the suffix. toscore is a string,
        // so only the exact text "0" counts as zero.
        exp.setText(task.taskev == 0 ? "" : "+" + task.taskev + "经验");
        score.setText(task.toscore.equals("0") ? "" : "+" + task.toscore + "积分");

        if (task.flag == 0) {
            exp.setTextColor(context.getResources().getColor(R.color.cf87d14));
            score.setTextColor(context.getResources().getColor(R.color.cf87d14));

            // The arrow is hidden only for a leaf whose android action is empty, because such a
            // row gets no click listener below. Every other open row shows the arrow.
            if (task.android.equals("") && task.leaf == 1) {
                right.setVisibility(View.INVISIBLE);
            } else {
                right.setVisibility(View.VISIBLE);
                right.setImageResource(R.drawable.arrow_right_new);
            }

            // 判断是否叶子节点
            if (task.leaf == 1) {
                if (task.android != null && !"".equals(task.android)) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action runs only while isopen is "0". In any other case the
                            // click does nothing.
                            if (task.isopen.equals("0")) {
                                TaskUtil.doTask(context, task.android);
                            }
                        }
                    });
                }
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The request body carries the task id, the current member id and utype 1.
                        // The same fields, plus tuid, are used for the score claim below.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("task", task.toid);
                            object.put("umid", UserInfo.getUserInfo().getMemberId());
                            object.put("utype", 1);
                            HttpUtil.postTaskJson(0, "http://www.trainer.example/api/tasks/gtask",
                                    object, new TypeToken<TaskResult<List<TaskEntity>>>() {
                                    }.getType(), new TaskIHttpCallBack<List<TaskEntity>>() {

                                        @Override
                                        public void start(int tag) {

                                        }

                                        @Override
                                        public void success(int tag,
                                                            TaskResult<List<TaskEntity>> json) {
                                                // The response body is copied into a new ArrayList
                                                // before it goes to showSubTaskPop. The error, start
                                                // and end callbacks do nothing, so a failed request
                                                // shows nothing.
                                                ArrayList<TaskEntity> list = new ArrayList<TaskEntity>();
                                                list.addAll(json.body);
                                                ToastTool.showSubTaskPop(context, decorView, list);
                                        }

                                        @Override
                                        public void end(int tag) {

                                        }

                                        @Override
                                        public void error(int tag, String desc) {
                                        }

                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else {
            exp.setTextColor(context.getResources().getColor(R.color.c6e798c));
            score.setTextColor(context.getResources().getColor(R.color.c6e798c));
            // A finished task whose getscore is "0" has its reward unclaimed, so the right icon
            // becomes a claim button. Any other value shows the completed image with no listener.
            if (task.getscore.equals("0")) {
                right.setImageResource(R.drawable.img_task_get_score);
                right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("task", task.toid);
                            object.put("tuid", task.tuid);
                            object.put("umid", UserInfo.getUserInfo().getMemberId());
                            object.put("utype", 1);
                            HttpUtil.postTaskJson(0, "http://www.trainer.example/api/tasks/getscore",
                                    object, new TypeToken<TaskResult<Map<String, Object>>>() {
                                    }.getType(),
                                    new TaskIHttpCallBack<Map<String, Object>>() {

                                        @Override
                                        public void start(int tag) {
                                            // start shows a loading dialog and end dismisses it,
                                            // so end is expected after every request that started.
                                            DialogView.creatLoadingDialog(context, "loading",
                                                    R.drawable.logo);
                                        }

                                        @Override
                                        public void success(int tag,
                                                            TaskResult<Map<String, Object>> json) {
                                            // On success the reward popup shows the task's
                                            // subject, score, experience (turned into a string)
                                            // and icon. getscore is then set to "1" in place, so
                                            // the redraw from notifyDataSetChanged takes the
                                            // completed branch. The REFRESH_TASK event lets
                                            // EventBus subscribers reload their task data.
                                            if (json.isSuccess()) {
                                                ToastTool.showTaskPop(context, decorView,
                                                        task.tosubject, task.toscore,
                                                        task.taskev+"", task.toico);
                                                task.getscore = "1";
                                                notifyDataSetChanged();
                                                EventBus.getDefault().post(new PushEvent("REFRESH_TASK"));
                                            }

                                        }

                                        @Override
                                        public void end(int tag) {
                                            DialogView.dismiss();
                                        }

                                        @Override
                                        public void error(int tag, String desc) {

                                        }
                                    });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                right.setImageResource(R.drawable.img_task_complete);
            }
        }
        // The medal is loaded from toico for every row, with img_medal passed as the default
        // drawable.
        ImageLoaderUtil.displaySrcImageView(iv_medal, task.toico, R.drawable.img_medal);
        return convertView;
    }

}
