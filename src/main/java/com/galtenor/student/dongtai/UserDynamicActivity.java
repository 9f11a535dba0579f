/*
 * Activity that shows a paged feed of CircleInfo posts, requested with the logged-in member's id
 * and the "targetId" extra. The first page is fetched on creation. Pulling from the end of the
 * list calls getServiceData(false) to request the next page, and the callbacks either replace or
 * extend circleList. Paging state lives in mPageIndex, mPageCount, initSuccess and isNoMore, which
 * every request path reads and updates. An empty or failed first page swaps the list for a no-data
 * layout; after a failure, tapping that layout restarts at page 1.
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
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CirclePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他的动态
 */
public class UserDynamicActivity extends BaseActivity implements View.OnClickListener {

    private String targetId;                                              // 目标ID
    private TextView tv_title;                                            // 标题
    private ImageView iv_back;                                            // 返回按钮
    private PullToRefreshListView listview;                               // 动态列表
    private List<CircleInfo> circleList = new ArrayList<CircleInfo>();    // 动态列表
    private DynamicAdapter adapter;                                       // 动态列表适配器
    private RelativeLayout rlayout_nodata;                                // 空数据布局
    private TextView tv_nodata;                                           // 空数据显示文本

    /**
     * Page most recently requested. It is incremented before a load-more request and decremented
     * when that request yields nothing, so a retry repeats the same page.
     */
    private int mPageIndex = 1;                                           // 加载的页索引
    /**
     * Total page count taken from the last successful refresh. It is 0 before one and after a
     * failure.
     */
    private int mPageCount = 0;                                           // 总页码
    private boolean initSuccess = false;                                  // 记录第一页数据是否成功加载
    private boolean isNoMore = false;                                     // 是否没有更多了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b_course_latest_list);

        initData();
        initLayout();

        // Must follow initLayout, because the callbacks touch listview, adapter and the no-data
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

        tv_title = (TextView) findViewById(R.id.headMiddle);
        tv_title.setText("他的动态");

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-up at the bottom is enabled, and its listener always asks for the next page.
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

        // The adapter holds circleList itself, so each change to circleList is followed by
        // notifyDataSetChanged.
        adapter = new DynamicAdapter(act, circleList, 5);
        listview.setAdapter(adapter);

        iv_back.setOnClickListener(this);
    }

    /**
     * 加载第N页的服务数据
     *
     * @param refresh true表示刷新，false表示加载更多
     */
    private void getServiceData(final boolean refresh) {
        // Set by one of the two branches below, so the initial value is never used.
        boolean isRefresh = true;

        // Any load-more before a first page has been handled becomes a refresh, which resets all
        // paging state and fetches page 1.
        if (refresh || !initSuccess) {
            mPageCount = 0;
            mPageIndex = 1;
            initSuccess = false;
            isNoMore = false;
            isRefresh = true;
        } else {
            // Example: mPageCount is 2 and pages 1 and 2 are shown, so mPageIndex is 2. The next
            // pull makes it 3, which is greater than 2, so the toast shows and isNoMore is set.
            // Later pulls then stop at the isNoMore check and send nothing.
            mPageIndex++;
            isRefresh = false;

            if (isNoMore) {
                // Stops the pull indicator even though no request is made, otherwise it stays
                // visible.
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
            mParams.put("pageSize", 10);                    // 动态加载数目
            // The logged-in member's id is sent as memberId, and the activity's targetId extra is
            // sent as viewerId.
            mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
            mParams.put("viewerId", targetId);
            mParams.put("type", "1");                       // 动态列表类型
            // Final copy so the anonymous callback can tell a refresh from a load-more.
            final boolean z = isRefresh;
            HttpUtil.postTaskJson(0,
                    "http://api.sample.example/service/restful/news/circlePager", mParams,
                    new TypeToken<TaskResult<CirclePager>>() {
                    }.getType(), new TaskHttpCallBack<CirclePager>() {

                        @Override
                        public void success(int tag,
                                            TaskResult<CirclePager> json) {
                            // A refresh whose result is not a success shows the reload view.
                            // Load-more results with a body go to onLoadMoreSuccess whatever
                            // isSuccess returns; without one the index is stepped back.
                            if (z && json.isSuccess()) {
                                onRefreshSuccess(json.body);
                            } else if (z) {
                                onRefreshFailed();
                            } else if (json.body != null) {
                                onLoadMoreSuccess(json.body);
                            } else {
                                mPageIndex--;
                            }
                        }

                        @Override
                        public void end(int tag) {
                            // Stops the pull indicator once the request finishes, whatever its
                            // outcome.
                            onRefreshCompele();
                        }

                        @Override
                        public void error(int tag, String desc) {
                            // On a request error, a refresh shows the reload view. A load-more
                            // rolls mPageIndex back, so the next pull retries that page.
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
        // Posted rather than called directly, so it also works for the early returns in
        // getServiceData, which run synchronously inside onRefresh.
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
    private void onRefreshSuccess(CirclePager body) {

        circleList.clear();
        // A null body yields mPageCount 0 while initSuccess becomes true. The first pull then
        // computes page 2, which is greater than 0, and shows the no-more toast without a request.
        mPageCount = (body != null) ? body.pageCount : 0;
        initSuccess = true;

        List<CircleInfo> datas = (body != null) ? body.datas : null;
        if (datas != null && !datas.isEmpty()) {
            circleList.addAll(datas);
            adapter.notifyDataSetChanged();

            showDataUI(body);
        } else {
            circleList.clear();
            adapter.notifyDataSetChanged();

            // An empty first page shows the icon and clears any reload handler, so a tap on the
            // layout does nothing.
            showDataNoneUI("还没有任何课程", false);
        }
    }

    /**
     * 刷新失败
     */
    private void onRefreshFailed() {
        circleList.clear();
        mPageCount = 0;
        // Both flags become true, so pulls after a failed refresh return at the isNoMore check.
        // Only the reload tap, which calls getServiceData(true), resets them.
        initSuccess = true;
        isNoMore = true;

        adapter.notifyDataSetChanged();
        showDataNoneUI("数据加载失败，请点击屏幕重新加载", true);
    }

    /**
     * 加载更多
     */
    private void onLoadMoreSuccess(CirclePager body) {
        // A null or empty datas leaves the feed unchanged. isNoMore is not touched, so further
        // pulls still request pages until mPageIndex exceeds mPageCount.
        if (body.datas != null && !body.datas.isEmpty()) {
            circleList.addAll(body.datas);
            adapter.notifyDataSetChanged();
        }
    }

    private void showDataUI(CirclePager body) {
        // Reverses showDataNoneUI when a later refresh, for example one started from the reload
        // tap, returns data.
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

        // setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
        // size first.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_act_nodata);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // In reload mode the text has no icon, and a tap anywhere on the layout restarts from page
        // 1. Otherwise the icon appears above the text, and any previous reload listener is
        // removed.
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
