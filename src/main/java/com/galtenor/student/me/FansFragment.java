/*
 * Lists, page by page, the fans of the member id found in the host activity's intent, loaded from
 * attentionList ten at a time. The inflated view is kept across onCreateView calls so the loaded
 * list survives page rebuilds. When fromActivity is "GroupActivity", tapping a row sends a team
 * invite over a private RongIM conversation and closes the host on success. Otherwise the tap
 * opens a profile or dynamic page chosen by attentionType. fromActivity, teamId and teamName must
 * be set through the setters before any row is tapped.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.FansAdapter;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.AttentionPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.util.TaskUtil;
import com.galtenor.student.view.TaskCommonListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝
 */
public class FansFragment extends Fragment {
    private View view;
    private TextView tv_fans_nodata;
    /**
     * The adapter and the data callback share this one list and change it in place, so
     * notifyDataSetChanged is enough to show new data.
     */
    private List<AttentionInfo> aList = new ArrayList<AttentionInfo>();
    private TaskCommonListView<AttentionPager> commonListView;
    private FansAdapter listAdapter;

    private String fromActivity;
    private String teamId;
    private String teamName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the list and its loaded data
        // survive the pager rebuilding this page. A view can have only one parent, so on reuse it
        // is detached first. removeView detaches only this view from that parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fans, container, false);
            initView();
        } else {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only isRefreshFragment is reset here; isRefreshDongTai stays as it is, so each resume
        // refreshes while it remains true.
        if (CollectionActivity.isRefreshFragment || CollectionActivity.isRefreshDongTai) {
            CollectionActivity.isRefreshFragment = false;
            commonListView.refresh();
        }

        Log.i("TAG", "FansFragment_onResume");
    }

    private void initView() {
        tv_fans_nodata = (TextView) view.findViewById(R.id.tv_fans_nodata);

        commonListView = (TaskCommonListView<AttentionPager>) view.findViewById(R.id.listView);
        ListView listView = commonListView.getListView();
        // Paging starts at page 1 with 10 rows per page; the strings are the request parameter
        // names.
        commonListView.setPageIndex("pageIndex", 1);
        commonListView.setPageSize("pageSize", 10);

        aList.clear();
        listAdapter = new FansAdapter(getActivity(), aList);
        // Lets a row action in the adapter ask for a full reload of the list.
        listAdapter.setIAdapterOnClickListener(new FansAdapter.IAdapterOnClickListener() {
            @Override
            public void refresh() {
                commonListView.refresh();
            }
        });
        listView.setAdapter(listAdapter);

        commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<AttentionPager>() {
            @Override
            public void success(int ajaxId, AttentionPager aPager, boolean isRefresh) {
                // A refresh replaces the rows and a load-more appends them. A refresh with 3 rows
                // gives 3; a next page of 10 then gives 13.
                if (isRefresh) {
                    aList.clear();
                }
                // The page count from the server lets the list know when there are no more pages
                // to load.
                commonListView.setPageCount(aPager.pageCount);

                aList.addAll(aPager.datas);


                // An empty result hides the list and shows the no-data text; any rows reverse
                // that.
                if (aList.size() > 0) {
                    tv_fans_nodata.setVisibility(View.GONE);
                    commonListView.setVisibility(View.VISIBLE);
                } else {
                    commonListView.setVisibility(View.GONE);
                    tv_fans_nodata.setVisibility(View.VISIBLE);
                }

                listAdapter.notifyDataSetChanged();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position - 1 maps the first data row, at list position 1, to aList index 0, so
                // one row is expected ahead of the data.
                if (fromActivity.equals("GroupActivity")) {
                    sendInviteMsg(aList.get(position - 1).memberId);
                } else {
                    AttentionInfo attention = aList.get(position - 1);
                    Intent intent = null;
                    // attentionType 1 or 2 opens UserInfoActivity and any other value opens
                    // DynamicActivity. Both receive the member id, the type as a string, and
                    // "attention" set to "1".
                    if (attention.attentionType == 1 || attention.attentionType == 2) {
                        intent = new Intent(getActivity(),
                                UserInfoActivity.class);
                    } else {
                        intent = new Intent(getActivity(),
                                DynamicActivity.class);
                    }

                    intent.putExtra("memberId", attention.memberId);
                    intent.putExtra("userType", "" + attention.attentionType);

                    intent.putExtra("attention", "1");

                    startActivity(intent);
                }

            }
        });


        // This is the host activity's "memberId" extra, not the signed-in user. If it is missing,
        // org.json's put with a null value leaves the key out.
        String memberId = getActivity().getIntent().getStringExtra("memberId");
        JSONObject params = new JSONObject();
        try {
            params.put("memberId", memberId);
            params.put("type", 1);

            // The response type and the request are set before start, which is called last to
            // begin the first load.
            commonListView
                    .setType(new TypeToken<TaskResult<AttentionPager>>() {
                    }.getType());
            commonListView
                    .ajaxPost(
                            0,
                            "http://api.example/app/restful/member/attentionList",
                            params);

            commonListView.setVisibility(View.VISIBLE);
            commonListView.start();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    // 发送小组邀请消息
    private void sendInviteMsg(String targetId) {
        // The invite travels as the extra JSON: teamId under "contentId" and the team name
        // prefixed with "小组邀请：" under "content".
        ZanChatMessage msg = new ZanChatMessage();
        msg.setZanType("8");

        try {
            JSONObject json = new JSONObject();
            json.put("contentId", teamId);
            json.put("content", "小组邀请：" + teamName);

            msg.setZanExtra(json.toString());
            sendMessage(msg, targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void sendMessage(MessageContent msg, String targetId) {
        // With no connected client, only a toast is shown and nothing is sent.
        if (MApplication.mRongIMClient != null) {

            MApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, targetId, msg,
                    "",
                    "",
                    new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer messageId) {
                            Log.d("sendMessage", "RongIMClient.SendMessageCallback------onSuccess");

                            // Success records the task for the current user and closes the host
                            // activity, which ends the invite flow; errors are only logged.
                            TaskUtil.completeTask(UserInfo.getUserInfo().getMemberId(), 29);
                            // The callback can arrive after the fragment has been detached, and
                            // getActivity then returns null.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                            Log.d("sendMessage", "----\u53d1\u53d1\u53d1\u53d1\u53d1--\u53d1\u9001\u6d88\u606f\u5931\u8d25----ErrorCode----" + e.getValue());
                        }
                    }, null);
        } else {
            Toast.makeText(getActivity(),
                    "请先连接。。。", Toast.LENGTH_LONG).show();
        }
    }

    public String getFromActivity() {
        return fromActivity;
    }

    /**
     * CollectionActivity calls these three setters before the fragment is attached; onItemClick
     * relies on fromActivity being non-null.
     */
    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

}
