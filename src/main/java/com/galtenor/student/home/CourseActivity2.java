/*
 * Shows course lists in tabs, one tab per course category. init wires the header, a ViewPager with
 * a fragment adapter and a tab indicator bound to it, then requests the categories from the
 * server. Every outcome rebuilds the shared mDatas list starting with a fixed "全部类型" entry. A
 * successful, non-empty reply replaces the categories stored for this member, while a failed reply
 * or a network error refills the list from that stored copy. The adapter reads mDatas for its page
 * count, titles and fragment arguments, so the adapter and the indicator are both notified after
 * each rebuild.
 */
package com.galtenor.student.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.TabPageIndicator;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseType;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.CourseListFragment;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.db.service.CourseTypeServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程列表，含课程分类
 */
public class CourseActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private AQuery aq;

    private TabPageIndicatorAdapter adapter;
    private ViewPager viewPager;
    private TabPageIndicator indicator;

    /**
     * Backs the adapter's count, titles and fragment arguments; after any load, index 0 holds the
     * default entry from addDefType. It is empty until the first reply, so the pager starts with
     * no pages.
     */
    private List<CourseType> mDatas = new ArrayList<>();
    private CourseTypeServiceImpl courseTypeImpl = CourseTypeServiceImpl.create();

    /**
     * Fragments keyed by page position as a string (position 2 is stored under "2"); a reused
     * fragment gets fresh arguments each time getItem runs for it.
     */
    private Map<String, Fragment> cacheFragments = new HashMap<String, Fragment>();
    /**
     * Read once in init and used as the key for deleting, saving and loading the stored
     * categories.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list_main);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化
     */
    private void init() {
        aq = AQuery.get(this);
        aq.id(R.id.headMiddle).text("课程频道").visible();
        aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);

        // Must be set before loadCourseType, because every result path uses it to reach the stored
        // categories.
        memberId = UserInfo.getUserInfo().getMemberId();

        // The adapter is attached to the pager before the indicator is bound, because the
        // indicator builds its tabs from the pager's adapter.
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // 加载课程分类数据
        loadCourseType();
    }

    /**
     * Page 0's fragment receives this entry's empty courseMachineId and the "全部类型" name as its
     * arguments.
     */
    private void addDefType() {
        CourseType type = new CourseType();
        type.machineName = "全部类型";
        type.type = 0;
        type.courseMachineId = "";
        mDatas.add(type);
    }

    /**
     * 加载课程分类
     */
    @SuppressLint("NewApi")
    private void loadCourseType() {
        // The request body is empty, and the call uses tag 0.
        JSONObject jsonObject = new JSONObject();
        HttpUtil
                .postTaskJson(
                        0,
                        "http://www.server.example/app/restful/train/courseMachine",
                        jsonObject,
                        new TypeToken<TaskResult<List<CourseType>>>() {
                        }.getType(),
                        new DialogTaskHttpCallback.Build<List<CourseType>>(act)
                                .showDialog()
                                .callback(new TaskHttpCallBack<List<CourseType>>() {
                                    @Override
                                    public void success(int tag,
                                                        TaskResult<List<CourseType>> json) {
                                        if (json.isSuccess()) {
                                            List<CourseType> courseTypes = json.body;
                                            // Clearing first means repeated loads never stack
                                            // duplicate tabs.
                                            mDatas.clear();
                                            addDefType();
                                            // A null or empty body leaves only the default tab and
                                            // keeps the previously stored categories.
                                            if (courseTypes != null
                                                    && !courseTypes.isEmpty()) {
                                                // The stored copy is deleted and then saved again,
                                                // so it mirrors the latest non-empty reply for this
                                                // member.
                                                mDatas.addAll(courseTypes);
                                                // 清数据
                                                courseTypeImpl.serviceDelete(memberId);
                                                // 存数据
                                                courseTypeImpl.serviceSave(memberId, (ArrayList<CourseType>) courseTypes);
                                            }
                                            // Both must be notified: the adapter updates the
                                            // pages, and the indicator rebuilds its tabs from
                                            // getPageTitle.
                                            adapter.notifyDataSetChanged();
                                            indicator.notifyDataSetChanged();
                                        } else {
                                        /*
                                        刷新失败去数据库拿老数据，老数据也没有，那么就没有数据显示
                                        */
                                            mDatas.clear();
                                            addDefType();
                                            // Falls back to the stored categories; with 3 stored,
                                            // the pager shows 4 tabs including the default one.
                                            mDatas.addAll(courseTypeImpl.serviceLoad(memberId));
                                            adapter.notifyDataSetChanged();
                                            indicator.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void error(int tag, String desc) {
                                        // After the base handling runs, this takes the same
                                        // fallback as an unsuccessful reply.
                                        super.error(tag, desc);
                                    /*
                                     * 联网加载不成功，则去取之前存储的数据
									 * 之前没有存，那么界面也不会显示
									 */
                                        mDatas.clear();
                                        addDefType();
                                        mDatas.addAll(courseTypeImpl.serviceLoad(memberId));
                                        adapter.notifyDataSetChanged();
                                        indicator.notifyDataSetChanged();
                                    }
                                }).build());
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered, and it closes the screen.
        switch (v.getId()) {
            case R.id.left1:
                finish();
                break;
        }
    }

    /**************************************************** Adapter *****************************************************/

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this when it needs a new fragment for a position, and a fragment
            // already cached for that position is reused.
            Fragment tmpFragment = cacheFragments.get(position + "");
            if (tmpFragment == null) {
                tmpFragment = new CourseListFragment();
                cacheFragments.put(position + "", tmpFragment);
            }

            // Arguments are read from mDatas at the same index, so the category a page shows
            // depends on the list order when getItem runs.
            Bundle args = new Bundle();
            args.putString("courseMachineId", mDatas.get(position).courseMachineId);
            args.putString("machineName", mDatas.get(position).machineName);
            tmpFragment.setArguments(args);

            return tmpFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text is the category's machineName, so page 0 reads "全部类型".
            return mDatas.get(position).machineName;
        }

        @Override
        public int getCount() {
            // One page per entry in mDatas, including the default entry.
            return mDatas.size();
        }
    }

}
