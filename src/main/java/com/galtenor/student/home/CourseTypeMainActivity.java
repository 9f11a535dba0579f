/*
 * Shows a course channel screen with a list of recommended courses and a grid of course topics,
 * each filled by its own HTTP POST. On success, each load's callback clears the backing list,
 * copies in the returned body and notifies the matching adapter. init wires the header, buttons
 * and both adapters, then starts both loads; the refresh buttons re-run only the
 * recommended-course load. Row taps read the tapped entry from the same backing list by position
 * and open a detail or topic-list screen. Between onCreate and onDestroy the activity is
 * registered on the default EventBus, so push events can patch a loaded course in place.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.adapter.CourseTopicAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.customized.CustomizedActivity;
import com.galtenor.student.customized.CustomizedStatusActivity;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CourseTopic;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.PopwinToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and item-click listener: onClick dispatches on the view id, onItemClick
 * on which AdapterView fired.
 */
public class CourseTypeMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AQuery aq;
    private ListView lsCourse;
    private GridView gvTopic;
    private PopwinToast mPopToast;

    private CourseTopicAdapter mAdapterTopic;
    private CourseListAdapterV2P3 mAdapterCourse;

    /**
     * Both lists are created once in the constructor and handed to the adapters in init; loads
     * refill them in place with clear and addAll instead of replacing them, so adapters and
     * onItemClick positions always refer to the same instances.
     */
    private ArrayList<CourseInfo> mDatasCourse;
    private ArrayList<CourseTopic> mDatasTopic;

    private TextView tv_customized_count;

    private RelativeLayout rlayout_customized;

    public CourseTypeMainActivity() {
        super();
        mDatasCourse = new ArrayList<CourseInfo>();
        mDatasTopic = new ArrayList<CourseTopic>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_course_type_main);
        // Paired with unregister in onDestroy; without it the default EventBus would keep a
        // reference to the finished activity and keep calling its onEvent.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_customized :// 我的订制

                // The static count is read at click time, so it reflects whatever the field holds
                // then: any positive value opens CustomizedStatusActivity, zero or below opens
                // CustomizedActivity.
                if (TabTrainFragmentV2.oder_unFinish_count > 0) {
                    // 有未完成的订单
                    Intent checkStatus = new Intent(act, CustomizedStatusActivity.class);
                    startActivity(checkStatus);

                } else {
                    // 无未完成订单
                    Intent customIntent = new Intent(act, CustomizedActivity.class);
                    startActivity(customIntent);

                }
                break;
            case R.id.tv_all_course : // 全部课程
                startActivity(new Intent(act, CourseActivity2.class));
                break;
            case R.id.tv_new_course : // 最新课程
                startActivity(new Intent(act, CourseLatestListActivity.class));
                break;
            // The refresh icon and its text share one branch, which replaces the whole recommended
            // list with a fresh server result.
            case R.id.tv_course_refresh_img :
            case R.id.tv_course_refresh :
                // 换一换
                loadRecCourse();
                break;
            case R.id.left1 :
                finish();
                break;
            default :
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into the backing list because each adapter was built over that
        // same list; e.g. tapping row 2 opens the course at mDatasCourse.get(2).
        if (parent == lsCourse) { // 推荐课程
            Intent intent = new Intent(act, CourseDetailNewActivity.class);
            intent.putExtra("courseId", mDatasCourse.get(position).courseId);
            startActivity(intent);
        } else if (parent == gvTopic) { // 主题课程
            Intent intent = new Intent(act, CourseTypeListActivity.class);
            // Extras are looked up by these exact string keys, so they must match the keys
            // CourseTypeListActivity reads.
            intent.putExtra("EXTRA_TYPE", 1);
            intent.putExtra("EXTRA_PARAMS_SETID", mDatasTopic.get(position).setId);
            intent.putExtra("EXTRA_PARAMS_SETNAME", mDatasTopic.get(position).setName);
            startActivity(intent);
        }
    }

    /**
     * EventBus delivers PushEvent here by the onEvent method name. judge(MASK_JOIN, 0) patches
     * isJoin and judge(MASK_READ, 0) patches courseRead on the matching recommended course.
     * Unparsable messages, other codes and null params are ignored.
     */
    public void onEvent(PushEvent event) {
        String msg = event.getMsg();
        PushEventRes res = PushEventRes.parse(msg);
        if (res != null) {
            if (res.judge(PushEventRes.MASK_JOIN, 0)) { // 课程预约信息修改
                HashMap<String, Object> params = res.getParams();
                if (params != null) {
                    String courseId = (String) params.get("courseId");
                    Integer isJoin = (Integer) params.get("isJoin");

                    // A missing id or value, or no courses loaded yet, ends handling; events
                    // arriving before the first load completes are dropped, not queued.
                    if (TextUtils.isEmpty(courseId) || isJoin == null || mDatasCourse == null || mDatasCourse.isEmpty()) {
                        return;
                    }

                    // Only the first course with a matching courseId is patched before the loop
                    // stops; equals is called on t.courseId, so each loaded course needs a
                    // non-null id here.
                    for (CourseInfo t : mDatasCourse) {
                        if (t.courseId.equals(courseId)) {
                            t.isJoin = isJoin;
                            // The adapter redraws from the mutated object already in the list,
                            // with no new request.
                            mAdapterCourse.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if (res.judge(PushEventRes.MASK_READ, 0)) { // 课程浏览人数修改
                HashMap<String, Object> params = res.getParams();
                if (params != null) {
                    String courseId = (String) params.get("courseId");
                    Integer courseRead = (Integer) params.get("courseRead");

                    if (TextUtils.isEmpty(courseId) || courseRead == null || mDatasCourse == null || mDatasCourse.isEmpty()) {
                        return;
                    }

                    for (CourseInfo t : mDatasCourse) {
                        if (t.courseId.equals(courseId)) {
                            t.courseRead = courseRead;
                            mAdapterCourse.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void init() {
        aq = AQuery.get(act);
        aq.id(R.id.headMiddle).text("课程频道");
        aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        aq.id(R.id.tv_all_course).clicked(this);
        aq.id(R.id.tv_new_course).clicked(this);
        aq.id(R.id.tv_course_refresh_img).clicked(this);
        aq.id(R.id.tv_course_refresh).clicked(this);
        rlayout_customized = (RelativeLayout)findViewById(R.id.rlayout_customized);
        tv_customized_count = (TextView)findViewById(R.id.tv_customized_count);
        lsCourse = (ListView)findViewById(R.id.wslv_course);
        gvTopic = (GridView)findViewById(R.id.wsgv_topic);

        // Adapters get the backing lists while still empty; the loads started at the end of init
        // fill them asynchronously.
        mAdapterCourse = new CourseListAdapterV2P3(act, mDatasCourse, ViewShowUtils.UITypeFrom.Univer);
        // Set once from the static oder_count, so the label shows the value present when the
        // screen opens and is not updated later.
        tv_customized_count.setText(TabTrainFragmentV2.oder_count + "人参加");
        rlayout_customized.setOnClickListener(this);
        lsCourse.setAdapter(mAdapterCourse);
        lsCourse.setOnItemClickListener(this);

        mAdapterTopic = new CourseTopicAdapter(act, mDatasTopic);
        gvTopic.setAdapter(mAdapterTopic);
        gvTopic.setOnItemClickListener(this);

        // 加载推荐课程
        loadRecCourse();

        // 加载主题课程
        loadCourseSet();
    }

    /**
     * 加载推荐课程
     */
    public void loadRecCourse() {
        JSONObject j = null;
        try {
            j = new JSONObject();
            // The body carries the logged-in member id and a fixed type of "1"; the TypeToken
            // tells the parser to build a TaskResult holding a CourseInfo list.
            j.put("memberId", UserInfo.getUserInfo().getMemberId());
            j.put("type", "1");
            HttpUtil.postTaskJson(4, "http://www.coursehub.example/coursehub/restful/look/searchRecommends", j, new TypeToken<TaskResult<List<CourseInfo>>>() {}.getType(), new DialogTaskHttpCallback.Build<List<CourseInfo>>(this).showDialog().callback(new TaskHttpCallBack<List<CourseInfo>>() {
                @Override
                public void success(int tag, TaskResult<List<CourseInfo>> json) {
                    // Only a successful result with a body replaces the list; on failure or a null
                    // body the previous courses stay on screen.
                    if (json.isSuccess() && json.body != null) {
                        mDatasCourse.clear();
                        mDatasCourse.addAll(json.body);
                        mAdapterCourse.nofity(mDatasCourse);
                    }
                }
            }).build());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 加载主题课程
     */
    public void loadCourseSet() {
        JSONObject j = new JSONObject();
        // The topic request sends no JSON body; success refills mDatasTopic in place like the
        // course load, so a failed call leaves the grid unchanged.
        HttpUtil.postTaskJson(4, "http://www.coursehub.example/coursehub/v2/infor/courseSetList", null, new TypeToken<TaskResult<List<CourseTopic>>>() {}.getType(), new DialogTaskHttpCallback.Build<List<CourseTopic>>(this).showDialog().callback(new TaskHttpCallBack<List<CourseTopic>>() {
            @Override
            public void success(int tag, TaskResult<List<CourseTopic>> json) {
                if (json.isSuccess() && json.body != null) {
                    mDatasTopic.clear();
                    mDatasTopic.addAll(json.body);
                    mAdapterTopic.nofity(mDatasTopic);
                }
            }
        }).build());
    }

}
