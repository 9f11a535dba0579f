/*
 * Shows the member's customized course orders as a paged list that grows when the user pulls up
 * from its end. onCreate builds the views and loads page 1. Each pull calls getServiceData(false),
 * which advances mPageIndex and posts a request for 10 rows for the current member. The callbacks
 * route the reply into onRefreshSuccess, onRefreshFailed or onLoadMoreSuccess. These share
 * historyList with the adapter and update mPageCount, initSuccess and isNoMore, and end releases
 * the pull indicator. When the first page fails or is empty, a placeholder replaces the list, and
 * after a failure tapping it starts a fresh load.
 */
package com.galtenor.student.home;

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
import com.galtenor.student.adapter.CustomizedHistoryAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CustomizedHistory;
import com.galtenor.student.entity.CustomizedPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程定制的历史记录页面
 */
public class CustomizedHistoryActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout rlayout_top;
    private ImageView iv_back;
    private TextView tv_title;
    private PullToRefreshListView listview;
    private RelativeLayout rlayout_nodata;
    private TextView tv_nodata;

    private CustomizedHistoryAdapter mAdapter;
    /**
     * Backing list handed to mAdapter, so each clear or addAll below is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<CustomizedHistory> historyList = new ArrayList<CustomizedHistory>();

    private String targetId;

    private int mPageIndex = 1;// 当前页码
    private int mPageCount = 0;// 数据总页码
    /**
     * Decides whether a pull loads the next page; until a first-page reply has been handled,
     * getServiceData treats every call as a reload from page 1.
     */
    private boolean initSuccess = false;// 读取第一页数据是否成功
    private boolean isNoMore = false;// 是否加载了全部数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized_history);
        initData();
        initLayout();
        getServiceData(true);
    }

    private void initData() {
    }

    private void initLayout() {
        rlayout_top = (RelativeLayout) findViewById(R.id.head);
        rlayout_top.setBackgroundColor(getResources().getColor(R.color.c2b2d40));
        iv_back = (ImageView) findViewById(R.id.left1);
        iv_back.setImageResource(R.drawable.arrow_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.headMiddle);
        tv_title.setText("私人课程定制");
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling from the end is enabled, so the refresh listener below stands for load
        // more, never for a top refresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        rlayout_nodata = (RelativeLayout) findViewById(R.id.rl_data_none);
        tv_nodata = (TextView) findViewById(R.id.tv_data_none);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getServiceData(false);
            }
        });
        // The adapter is built on historyList itself, so it shows whatever the callbacks put
        // there.
        mAdapter = new CustomizedHistoryAdapter(act, historyList);
        listview.setAdapter(mAdapter);
        iv_back.setOnClickListener(this);
    }

    private void getServiceData(boolean refresh) {
        boolean isRefresh;
        // A pull pages forward only once the first page has loaded; when refresh is true or no
        // page has loaded yet, control falls to the reset branch and page 1 is requested.
        if (!refresh && initSuccess) {
            // The index is advanced before the checks below, and the failure callbacks step it
            // back by one so a failed page is requested again on the next pull.
            mPageIndex = mPageIndex + 1;
            isRefresh = false;
            if (isNoMore) {
                onRefreshCompele();
                return;
            }
            // With initSuccess known true here, this only tests whether the new index is still
            // within mPageCount; with pageCount 3, pages 2 and 3 are requested and page 4 shows
            // the toast and sets isNoMore.
            if (!initSuccess || mPageIndex <= mPageCount) {

            } else {
                ToastTool.showShortMsg(act, "没有更多了");
                isNoMore = true;
                onRefreshCompele();
                return;
            }
        } else {// 刷新
            // Resets all paging state so page 1 is requested and later pulls count forward from
            // it.
            mPageCount = 0;
            mPageIndex = 1;
            initSuccess = false;
            isNoMore = false;
            isRefresh = true;
        }
        try {
            JSONObject mParams = new JSONObject();
            mParams.put("pageIndex", mPageIndex);
            mParams.put("pageSize", 10);
            mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
            // Copied into a final local so the anonymous callback can tell whether this request
            // was a reload or a next page.
            final boolean isRefreshing = isRefresh;
            HttpUtil.postTaskJson(
                    0,
                    "http://www.fitapp.example/fitapp/v2/lbsorder/solist",
                    mParams,
                    new TypeToken<TaskResult<CustomizedPager>>() {
                    }.getType(),
                    new TaskHttpCallBack<CustomizedPager>() {

                        @Override
                        public void success(
                                int tag,
                                TaskResult<CustomizedPager> json) {

                            if (isRefreshing && json.isSuccess()) {// 刷新数据
                                onRefreshSuccess(json.body);
                            } else if (isRefreshing) {// 刷新数据失败
                                onRefreshFailed();
                            } else if (json.isSuccess()) {// 加载更多数据
                                onLoadMoreSuccess(json.body);
                            } else {
                                // Rolls back the index advanced for this page so the next pull
                                // asks for the same page again.
                                mPageIndex = mPageIndex - 1;
                            }
                        }

                        @Override
                        public void end(int tag) {
                            // Releases the pull indicator after the reply has been handled.
                            onRefreshCompele();
                        }

                        @Override
                        public void error(int tag, String desc) {
                            if (isRefreshing) {
                                onRefreshFailed();
                            } else {
                                mPageIndex = mPageIndex - 1;
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts onRefreshComplete to the list's message queue instead of calling it directly, so the
     * indicator is reset after the pull that started it has finished dispatching, including the
     * early returns in getServiceData.
     */
    private void onRefreshCompele() {
        listview.post(new Runnable() {

            @Override
            public void run() {
                listview.onRefreshComplete();
            }
        });
    }

    /**
     * Replaces the list with page 1; a null body counts as empty with pageCount 0, so the next
     * pull at index 2 fails the pageCount check and shows the no-more toast.
     */
    private void onRefreshSuccess(CustomizedPager body) {
        historyList.clear();
        mPageCount = body != null ? body.pageCount : 0;
        initSuccess = true;
        List<CustomizedHistory> datas = body != null ? body.datas : null;
        if (datas != null && !datas.isEmpty()) {// 有数据
            historyList.addAll(datas);
            mAdapter.notifyDataSetChanged();
            showDataUI(body);

        } else {// 没有数据
            historyList.clear();
            mAdapter.notifyDataSetChanged();
            showDataNoneUI("还没有任何课程", false);
        }
    }

    /**
     * Marks the state as loaded but exhausted, so a pull only closes the indicator; a new load
     * comes from tapping the placeholder, which calls getServiceData(true).
     */
    private void onRefreshFailed() {
        historyList.clear();
        mPageCount = 0;
        initSuccess = true;
        isNoMore = true;
        mAdapter.notifyDataSetChanged();
        showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
    }

    /**
     * Appends the next page; a null or empty page changes nothing, and mPageCount keeps the value
     * the first page reported.
     */
    private void onLoadMoreSuccess(CustomizedPager body) {
        if (body != null && (body.datas != null && !body.datas.isEmpty())) {
            historyList.addAll(body.datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showDataUI(CustomizedPager body) {
        listview.setVisibility(View.VISIBLE);
        rlayout_nodata.setVisibility(View.GONE);
        tv_nodata.setText("");
    }

    /**
     * Hides the list behind the placeholder text. needReload decides whether tapping the
     * placeholder restarts the load from page 1; otherwise the listener is cleared so an earlier
     * reload handler does not stay attached.
     */
    private void showDataNoneUI(String noData, boolean needReload) {
        listview.setVisibility(View.GONE);
        rlayout_nodata.setVisibility(View.VISIBLE);
        tv_nodata.setText(noData);
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_act_nodata);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        if (needReload) {
            tv_nodata.setCompoundDrawables(null, null, null, null);
            rlayout_nodata.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getServiceData(true);
                }
            });
        } else {
            tv_nodata.setCompoundDrawables(null, null, null, null);
            rlayout_nodata.setOnClickListener(null);
        }
    }

    /**
     * Only the back arrow is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1:
                finish();
                break;
            default:
                break;
        }

    }

}
