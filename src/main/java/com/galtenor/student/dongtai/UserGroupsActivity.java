/*
 * Lists the groups that one member created and joined, for the member id passed in the launching
 * intent under "targetId". onCreate reads that id, binds the views, then posts a single teamList
 * request. Its success callback merges created groups ahead of joined groups into groupList. It
 * then either shows that list through a HomeGroupListAdapter or shows the empty-state text
 * instead. The back arrow finishes the activity.
 */
package com.galtenor.student.dongtai;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.HomeGroupListAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.TeamEntity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGroupsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ListView listview;
    private TextView text_no_group;

    private String targetId;

    /**
     * Reused for every response and cleared at the start of each success callback, so a repeated
     * response replaces the rows rather than appending to them.
     */
    private ArrayList<GroupDetailInfo> groupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group);

        // Order matters: the request body needs targetId from initData, and the success callback
        // writes to the views bound in initLayout.
        initData();
        initLayout();
        getServiceData();
    }

    private void initData() {
        targetId = getIntent().getStringExtra("targetId");
    }

    private void initLayout() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        text_no_group = (TextView) findViewById(R.id.text_no_group);
        listview = (ListView) findViewById(R.id.listview_group);
        iv_back.setOnClickListener(this);
    }

    private void getServiceData() {
        try {
            JSONObject params = new JSONObject();
            // With org.json, putting a null value removes the key, so a missing "targetId" extra
            // sends a body without memberId.
            params.put("memberId", targetId);

            HttpUtil.postTaskJson(0, "http://api.studio.example/service/v2/infor/teamList", params,
                    new TypeToken<TaskResult<TeamEntity>>() {}.getType(),
                    new TaskHttpCallBack<TeamEntity>() {
                        @Override
                        public void start(int tag) {

                        }

                        @Override
                        public void end(int tag) {

                        }

                        @Override
                        public void success(int tag, TaskResult<TeamEntity> json) {
                            // The list is cleared even when the response then fails the check
                            // below.
                            groupList.clear();
                            TeamEntity teams = json.body;
                            // On a failed response or a null body no visibility is changed, so the
                            // screen keeps whatever it showed before.
                            if (json.isSuccess() && teams != null) {
                                if (teams.createList != null && teams.createList.size() != 0) {
                                    groupList.addAll(teams.createList);
                                }
                                if (teams.joinList != null && teams.joinList.size() != 0) {
                                    groupList.addAll(teams.joinList);
                                }

                                // Example: createList holds 2 groups and joinList is null, so
                                // groupList has 2 entries and the list is shown with the empty
                                // text hidden.
                                if (groupList.size() == 0) {
                                    text_no_group.setVisibility(View.VISIBLE);
                                    listview.setVisibility(View.GONE);
                                } else {
                                    text_no_group.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                    // A fresh adapter is set on every successful response.
                                    listview.setAdapter(new HomeGroupListAdapter(UserGroupsActivity.this.act, groupList));
                                }

                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
