/*
 * Pull-to-refresh list that loads its data page by page from one URL and hands each successful
 * page to a data constructor. Callers set the response type, the data constructor, the page
 * parameter names and the page count, may add body parameters with ajaxPost, and then call start.
 * Pulling from the top reloads page 1, and pulling from the bottom asks for the next page until
 * the page count is passed. Every response goes through one shared callback.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.entity.Result;
import com.galtenor.student.network.HttpCallBack;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.util.ToastTool;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonListView<T> extends FrameLayout {
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    private int ajaxId = 0;

    private boolean isRefresh = false;

    private String mUrl = "";
    private int mPageIndex = 1;
    private String mPageIndexName = "";

    private int mPageCount;
    private int mPageSize = 10;
    private String mPageSizeName = "";

    /**
     * Body parameters collected by ajaxPost; entries are never removed, so keys from earlier calls
     * stay and a repeated key is overwritten.
     */
    JSONObject object = new JSONObject();

    /**
     * Starts true and is only ever set to false, so the no-more toast appears at most once per
     * view.
     */
    private boolean isMore = true;

    private Type type;

    private ListViewDataConstructor<T> listViewDataConstructor;

    /**
     * The refresh indicator is stopped for every response, but the data constructor is called only
     * on success, with the current ajaxId and isRefresh; it must be set before the first
     * successful response.
     */
    private HttpCallBack<T> callback = new HttpCallBack<T>() {
        @Override
        public void success(int tag, Result<T> json) {
            mPullRefreshListView.onRefreshComplete();
            if (json != null && json.isSuccess()) {
                listViewDataConstructor.success(ajaxId, json.data, isRefresh);
            }
        }
    };

    private Context context;

    public CommonListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.common_listview_pull_refresh, null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        addView(view);
    }

    public void start() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    refresh();
                    return;
                }
                isRefresh = false;
                mPageIndex++;
                // Example: with the default page count of 0, the first pull from the bottom moves
                // the index from 1 to 2, which exceeds 0, so no request is sent and only the toast
                // path runs.
                if (mPageIndex <= mPageCount) {
                    dopost(ajaxId, mUrl);
                } else {
                    // The completion is posted, so the indicator is stopped on a later turn of the
                    // looper rather than inside the refresh callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                            if (isMore) {
                                isMore = false;
                                ToastTool.showShortMsg(context, "没有更多了");
                            }
                        }
                    });
                }
            }
        });
        refresh();
        // The mode is set after the listener and the first load, and it overrides any earlier
        // setIsPage call, so setIsPage only takes effect when called after start.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(!mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Reloads from page 1 and marks the result as a refresh for the data constructor.
     */
    public void refresh() {
        mPageIndex = 1;
        isRefresh = true;
        dopost(ajaxId, mUrl);
    }

    public ListView getListView() {
        return listView;
    }

    public void setPageIndex(String pageIndexName, int pageIndex) {
        mPageIndexName = pageIndexName;
        mPageIndex = pageIndex;
    }

    public void setPageSize(String pageSizeName, int pageSize) {
        mPageSizeName = pageSizeName;
        mPageSize = pageSize;
    }

    public void setPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    public void setIsPage(boolean isPage) {
        mPullRefreshListView.setMode(isPage ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.BOTH);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setListViewDataConstructor(ListViewDataConstructor<T> listViewDataConstructor) {
        this.listViewDataConstructor = listViewDataConstructor;
    }

    /**
     * Sends a GET at once and stores the id and URL; later pulls reuse that URL but go through
     * dopost as POST requests.
     */
    public void ajaxGet(int ajaxId, String url) {
        this.ajaxId = ajaxId;
        this.mUrl = url;
        HttpUtil.getData(ajaxId, url, type, callback);
    }

    /**
     * Only records the id, URL and body parameters; no request is sent until refresh or a pull
     * calls dopost.
     */
    public void ajaxPost(int ajaxId, String url, Map<String, Object> params) {
        this.ajaxId = ajaxId;
        mUrl = url;
        if (params != null) {
            try {
                Set<Map.Entry<String, Object>> set = params.entrySet();
                for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> entry = it.next();
                    object.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each request sends the collected parameters as a JSON string under data, plus the page index
     * and the page size, the size as text.
     */
    private void dopost(int ajaxId, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", object.toString());
        map.put(mPageIndexName, mPageIndex);
        map.put(mPageSizeName, "" + mPageSize);
        HttpUtil.postMap(ajaxId, url, map, type, callback);
    }

    public interface ListViewDataConstructor<T> {
        void success(int ajaxId, T date, boolean isRefresh);
    }
}
