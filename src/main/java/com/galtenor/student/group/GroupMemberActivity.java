/*
 * Shows a paged list of a team's members, fetched by a TaskCommonListView that posts the signed-in
 * member id, the team id from the launching intent and a type flag. onCreate reads the ids, binds
 * the views, then loads type 0. Tapping the left or right header tab moves the focus marker, swaps
 * the text colours, empties the list and reloads with type 0 or 1. mList is shared by the adapter
 * and the success callback, which appends each page to it in place.
 */
package com.galtenor.student.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galtenor.student.R;
import com.galtenor.student.adapter.GroupMemberAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.GroupMemberEntity;
import com.galtenor.student.entity.GroupMemberPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView text_left;
    private TextView text_right;
    private ImageView iv_left_focus;
    private ImageView iv_right_focus;
    private RelativeLayout rlayout_left;
    private RelativeLayout rlayout_right;

    private GroupMemberAdapter mAdapter;
    /**
     * The one backing list handed to every adapter that getData builds; the success callback
     * changes it in place and then notifies the adapter.
     */
    private List<GroupMemberEntity> mList = new ArrayList<GroupMemberEntity>();
    private TaskCommonListView<GroupMemberPager> commonListView;
    private ListView mListView;

    private String memberId;
    /**
     * Read from the "teamId" intent extra and posted as is, so it is null if the caller set no
     * such extra.
     */
    private String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        // initData and initLayout must both run before getData, which reads memberId and teamId
        // and uses commonListView and mListView.
        initData();
        initLayout();
        getData(0);
    }

    private void initData() {
        memberId = UserInfo.getUserInfo().getMemberId();
        teamId = getIntent().getStringExtra("teamId");
    }

    private void initLayout() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        text_left = (TextView) findViewById(R.id.text_left);
        text_right = (TextView) findViewById(R.id.text_right);
        iv_left_focus = (ImageView) findViewById(R.id.iv_left_focus);
        iv_right_focus = (ImageView) findViewById(R.id.iv_right_focus);
        rlayout_left = (RelativeLayout) findViewById(R.id.rlayout_left);
        rlayout_right = (RelativeLayout) findViewById(R.id.rlayout_right);
        commonListView = (TaskCommonListView<GroupMemberPager>) findViewById(R.id.listView);
        mListView = commonListView.getListView();

        iv_back.setOnClickListener(this);
        rlayout_left.setOnClickListener(this);
        rlayout_right.setOnClickListener(this);
    }

    /**
     * type is the only request value that changes: 0 for the first load and the left tab, 1 for
     * the right tab. Each call rebuilds the adapter, replaces the data constructor and starts a
     * new request from page 1 with 10 rows per page.
     */
    private void getData(int type) {
        // 加载loading
        commonListView.setPageIndex("pageIndex", 1);
        commonListView.setPageSize("pageSize", 10);
        mAdapter = new GroupMemberAdapter(act, mList);
        mListView.setAdapter(mAdapter);
        commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<GroupMemberPager>() {
            @Override
            public void success(int ajaxId, GroupMemberPager data, boolean isRefresh) {
                // Hands the server's page count to the list view before the rows are added.
                commonListView.setPageCount(data.pageCount);
                // A refresh replaces the rows; otherwise the page is appended, so a second page of
                // 10 after a first page of 10 gives 20 rows.
                if (isRefresh) {
                    mList.clear();
                }
                mList.addAll(data.datas);
                // Pull-to-refresh is turned off only when the list is still empty after the
                // append, and nothing here turns it back on.
                if (mList.size() <= 0) {
                    commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
                }
                mAdapter.notifyDataSetChanged();
                // Closes the loading dialog that getData opens.
                DialogView.dismiss();
            }
        });
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", memberId);
            params.put("teamId", teamId);
            params.put("type", type);
            // Tells the list view to parse the reply as a TaskResult wrapping a GroupMemberPager,
            // the same type the data constructor receives.
            commonListView.setType(new TypeToken<TaskResult<GroupMemberPager>>() {
            }.getType());
            commonListView.ajaxPost(0, "https://api.app.example/service/v2/infor/teamLeaguer", params);
            commonListView.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opened after start() and also when building the params throws; the success callback
        // closes it.
        DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlayout_left:
                ViewTool.setViewsVisible(iv_left_focus);
                ViewTool.setViewsGone(iv_right_focus);
                text_left.setTextColor(getResources().getColor(R.color.white));
                text_right.setTextColor(getResources().getColor(R.color.half_transparent_white));
                // Emptied before the reload so rows from the previous tab do not stay on screen
                // next to the new tab's rows.
                mList.clear();
                getData(0);
                break;
            case R.id.rlayout_right:
                ViewTool.setViewsVisible(iv_right_focus);
                ViewTool.setViewsGone(iv_left_focus);
                text_left.setTextColor(getResources().getColor(R.color.half_transparent_white));
                text_right.setTextColor(getResources().getColor(R.color.white));
                mList.clear();
                getData(1);
                break;
        }
    }
}
