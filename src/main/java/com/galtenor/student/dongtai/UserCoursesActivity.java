/*
 * Activity that shows a paged list of courses, requested with the "targetId" extra sent as
 * coachId. The first page is fetched on creation. Pulling from the end of the list calls
 * getServiceData(false) to fetch the next page, and the callbacks either replace the list
 * (refresh) or append to it (load more). Four fields carry the paging state between calls:
 * mPageIndex, mPageCount, initSuccess and isNoMore. When the first page is empty or fails, a
 * no-data layout replaces the list; after a failure, tapping that layout starts again from page 1.
 */
package com.galtenor.student.dongtai;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CoursePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.ViewShowUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他的课程
 */
public class UserCoursesActivity extends BaseActivity implements View.OnClickListener {

    private String targetId;                                                    // 目标ID
    private TextView tv_title;                                                  // 标题
    private ImageView iv_back;                                                  // 返回按钮
    private PullToRefreshListView listview;                                     // 课程列表
    private ArrayList<CourseInfo> courseList = new ArrayList<CourseInfo>();     // 课程列表
    private CourseListAdapterV2P3 mAdapter;                                     // 课程列表适配器
    private RelativeLayout rlayout_nodata;                                      // 空数据布局
    private TextView tv_nodata;                                                 // 空数据显示文本

    /**
     * Page most recently requested. It is advanced before a load-more request and stepped back
     * when that request fails, so a retry asks for the same page.
     */
    private int mPageIndex = 1;                                                 // 加载的页索引
    /**
     * Total page count reported by the last successful refresh. It is 0 before any refresh and
     * after a failure.
     */
    private int mPageCount = 0;                                                 // 总页码
    private boolean initSuccess = false;                                        // 记录第一页数据是否成功加载
    private boolean isNoMore = false;                                           // 是否没有更多了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b_course_latest_list);

        initData();
        initLayout();

        // Must run after initLayout, because the callbacks use listview, mAdapter and the no-data
        // views.
        getServiceData(true);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        targetId = getIntent().getStringExtra("targetId");
    }

    /**
     * 布局初始化
     */
    private void initLayout() {

        iv_back = (ImageView) findViewById(R.id.left1);
        iv_back.setImageResource(R.drawable.arrow_back);
        iv_back.setVisibility(View.VISIBLE);

        // 标题文本
        tv_title = (TextView) findViewById(R.id.headMiddle);
        tv_title.setText("他的课程");

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-up from the bottom is enabled. Its listener always requests the next page, and
        // getServiceData turns that into a refresh while no first page has been handled.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        rlayout_nodata = (RelativeLayout) findViewById(R.id.rl_data_none);
        tv_nodata = (TextView) findViewById(R.id.tv_data_none);

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getServiceData(false);
            }
        });

        // The adapter is bound to courseList itself, so each change to courseList is followed by
        // notifyDataSetChanged.
        mAdapter = new CourseListAdapterV2P3(act, courseList, ViewShowUtils.UITypeFrom.MyCourseList);
        listview.setAdapter(mAdapter);

        iv_back.setOnClickListener(this);
    }

    /**
     * 加载第N页的服务数据
     *
     * @param refresh true表示刷新，false表示加载更多
     */
    private void getServiceData(final boolean refresh) {
        // Records whether this call is a refresh. The initial value is always overwritten by one
        // of the branches below.
        boolean isRefresh = true;

        // A load-more requested before any first page has been handled becomes a refresh. Page 1
        // is fetched and all paging state is reset.
        if (refresh || !initSuccess) {
            mPageCount = 0;
            mPageIndex = 1;
            initSuccess = false;
            isNoMore = false;
            isRefresh = true;
        } else {
            // Example: mPageCount is 3 and pages 1 to 3 are loaded, so mPageIndex is 3. The next
            // pull makes it 4, which is greater than 3, so the toast shows and isNoMore is set.
            // Every later pull then returns at the isNoMore check without a request.
            mPageIndex++;
            isRefresh = false;

            if (isNoMore) {
                // The pull indicator has to be stopped even when no request is made, otherwise it
                // keeps spinning.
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

        try {
            JSONObject mParams = new JSONObject();
            mParams.put("pageIndex", mPageIndex);
            // Page size is fixed at 10 items per request.
            mParams.put("pageSize", 10);
            mParams.put("coachId", targetId);
            mParams.put("type", "3");
            // Copied into a final local so the anonymous callback knows whether this request was a
            // refresh.
            final boolean z = isRefresh;
            HttpUtil.postTaskJson(0, "http://api.sample.example/service/restful/train/coursePager",
                    mParams, new TypeToken<TaskResult<CoursePager>>() {
                    }.getType(), new TaskHttpCallBack<CoursePager>() {

                        @Override
                        public void success(int tag,
                                            TaskResult<CoursePager> json) {
                            // A refresh whose result is not a success shows the reload view.
                            // A load-more result that is not a success steps the index back,
                            // like error() does.
                            if (z && json.isSuccess()) {
                                onRefreshSuccess(json.body);
                            } else if (z) {
                                onRefreshFailed();
                            } else if (json.isSuccess()) {
                                onLoadMoreSuccess(json.body);
                            } else {
                                mPageIndex--;
                            }
                        }

                        @Override
                        public void end(int tag) {
                            // Stops the pull indicator when the request finishes, whatever its
                            // outcome.
                            onRefreshCompele();
                        }

                        @Override
                        public void error(int tag, String desc) {
                            // On a request error, a refresh falls back to the reload view. A
                            // load-more instead steps mPageIndex back, so the next pull asks for
                            // the same page again.
                            if (z) {
                                onRefreshFailed();
                            } else {
                                mPageIndex--;
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRefreshCompele() {
        // Posting defers onRefreshComplete until after the current call returns. This also covers
        // the early returns in getServiceData, which are reached synchronously from onRefresh.
        listview.post(new Runnable() {

            @Override
            public void run() {
                listview.onRefreshComplete();
            }
        });
    }

    /**
     * 刷新成功
     */
    private void onRefreshSuccess(CoursePager body) {

        courseList.clear();
        // A null body gives mPageCount 0. Because initSuccess is still set, the next pull makes
        // mPageIndex 2, which is greater than 0, so it shows the no-more toast instead of sending
        // a request.
        mPageCount = (body != null) ? body.pageCount : 0;
        initSuccess = true;

        List<CourseInfo> datas = (body != null) ? body.datas : null;
        if (datas != null && !datas.isEmpty()) {
            courseList.addAll(datas);
            mAdapter.notifyDataSetChanged();

            showDataUI(body);
        } else {

            courseList.clear();
            mAdapter.notifyDataSetChanged();

            // An empty first page shows the icon without a reload handler, so tapping the layout
            // does nothing.
            showDataNoneUI("还没有任何课程", false);
        }
    }

    /**
     * 刷新失败
     */
    private void onRefreshFailed() {
        courseList.clear();
        mPageCount = 0;
        // Setting both flags to true means pulls after a failed refresh end at the isNoMore check
        // without a request. Only the reload tap, through getServiceData(true), clears them.
        initSuccess = true;
        isNoMore = true;

        mAdapter.notifyDataSetChanged();
        showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
    }

    /**
     * 加载更多
     */
    private void onLoadMoreSuccess(CoursePager body) {
        // A null or empty page leaves the list unchanged. isNoMore is not set here, so later pulls
        // keep requesting pages until mPageIndex passes mPageCount.
        if (body.datas != null && !body.datas.isEmpty()) {
            courseList.addAll(body.datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showDataUI(CoursePager body) {
        // Undoes showDataNoneUI after a later non-empty refresh, such as one started from the
        // reload tap.
        listview.setVisibility(View.VISIBLE);
        rlayout_nodata.setVisibility(View.GONE);
        tv_nodata.setText("");
    }

    /**
     * 显示空数据视图
     */
    private void showDataNoneUI(String noData, boolean needReload) {

        listview.setVisibility(View.GONE);
        rlayout_nodata.setVisibility(View.VISIBLE);

        tv_nodata.setText(noData);

        // The bounds must be set because setCompoundDrawables draws with whatever bounds the
        // drawable already has.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_act_nodata);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // In reload mode no icon is shown, and the whole layout becomes a tap target that restarts
        // at page 1. In empty mode the icon sits above the text, and any earlier reload listener
        // is removed.
        if (needReload) {
            tv_nodata.setCompoundDrawables(null, null, null, null);

            rlayout_nodata.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getServiceData(true);
                }
            });
        } else {
            tv_nodata.setCompoundDrawables(null, drawable, null, null);
            rlayout_nodata.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1: {
                finish();
            }
            break;

            default:
                break;
        }
    }

}
