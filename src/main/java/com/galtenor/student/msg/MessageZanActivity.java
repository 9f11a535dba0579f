/*
 * Shows a paged list of the current member's favour records with favourType 1, loaded by a
 * TaskCommonListView that posts to the favourPager endpoint. Each page arrives in the success
 * callback, which appends it to fList, or replaces fList on refresh, and toggles the no-data
 * panel. Failures come back to the handler as message 16, which reveals a retry panel whose button
 * runs initView again.
 */
package com.galtenor.student.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.MessageZanAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.FavourInfo;
import com.galtenor.student.entity.FavourPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 我的点赞
 */

public class MessageZanActivity extends BaseActivity implements View.OnClickListener {

    private TextViewUtil textUtil;
    private ImageViewUtil imageUtil;
    /**
     * Backing list shared with MessageZanAdapter; changes need notifyDataSetChanged.
     */
    private List<FavourInfo> fList = new ArrayList<>();
    private MessageZanAdapter adapter;
    private LinearLayout ll_zan_nodata;
    /**
     * Retry panel, shown by the handler on errors "01" and "02" and hidden on every successful
     * page.
     */
    private LinearLayout reset_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_zan);

        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);

        reset_ll = (LinearLayout) findViewById(R.id.reset_ll);
        findViewById(R.id.reset_load).setOnClickListener(this);

        ll_zan_nodata = (LinearLayout) findViewById(R.id.ll_zan_nodata);
        initView();
    }

    private void initView() {
        textUtil.id(R.id.headMiddle).text("点赞");
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);

        // The custom list view owns paging and the request; this activity supplies parameter
        // names, the result type and a callback for each page.
        final TaskCommonListView<FavourPager> commonListView = (TaskCommonListView<FavourPager>) findViewById(R.id.listView);
        ListView listView = commonListView.getListView();
        commonListView.setPageIndex("pageIndex", 1);
        commonListView.setPageSize("pageSize", 10);

        adapter = new MessageZanAdapter(act, fList);
        listView.setAdapter(adapter);
        // Called once per loaded page; isRefresh means the first page was reloaded, so earlier
        // rows are cleared first.
        commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<FavourPager>() {

            @Override
            public void success(int ajaxId, FavourPager data, boolean isRefresh) {
                reset_ll.setVisibility(View.GONE);

                if (isRefresh) {
                    fList.clear();
                    adapter.notifyDataSetChanged();
                }
                // A null page, null data or zero rows shows the no-data panel and leaves fList
                // unchanged.
                if (data != null && data.datas != null && data.datas.size() > 0) {
                    ll_zan_nodata.setVisibility(View.GONE);
                    // Passes the server's page count so the list view knows when to stop
                    // requesting further pages.
                    commonListView.setPageCount(data.pageCount);
                    fList.addAll(data.datas);
                    adapter.notifyDataSetChanged();
                } else {
                    ll_zan_nodata.setVisibility(View.VISIBLE);
                }
                // Closes the loading dialog opened at the end of initView.
                DialogView.dismiss();
            }
        });

        try {
            JSONObject object = new JSONObject();
            object.put("memberId", UserInfo.getUserInfo().getMemberId());
            // The request body carries the member id and favourType 1; the list view adds
            // pageIndex and pageSize under the names set above.
            object.put("favourType", 1);

            commonListView.setType(new TypeToken<TaskResult<FavourPager>>() {
                    }.getType()
            );
            commonListView.setPageIndex("pageIndex", 1);
            commonListView.setPageSize("pageSize", 10);
            // Request tag 0 is passed back as ajaxId to the success callback.
            commonListView.ajaxPost(
                    0,
                    "http://www.studio.example/app/restful/news/favourPager",
                    object
            );
            commonListView.setVisibility(View.VISIBLE);
            // Routes the list view's error messages to the handler below.
            commonListView.setHandler(handler);
            commonListView.start();
            // The dialog stays open until a page arrives or message 16 reports an error.
            DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left1:
                finish();
                break;
            case R.id.reset_load:// 刷新异常页面
                // Retry rebuilds everything: a new adapter over the same fList, page index back to
                // 1, and a new request.
                initView();
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 16 carries an error code string; both "01" and "02" show the retry
                // panel, and any other code only closes the dialog.
                case 16:
                    DialogView.dismiss();
                    String desc = (String) msg.obj;
                    if ("01".equals(desc)) {
                        reset_ll.setVisibility(View.VISIBLE);
                    } else if ("02".equals(desc)) {
                        reset_ll.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return false;
        }
    });
}
