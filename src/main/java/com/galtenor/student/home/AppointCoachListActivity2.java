/*
 * Lists the coaches the member can book, plus a second list of recommended members. onCreate binds
 * both ListViews to adapters over mData and mDataRec. loadData then fetches mutual attentions and
 * loadRecList fetches recommendations, each as page 1 of up to 100 rows with a progress dialog.
 * Child-view clicks in either list reach onAdapterItemClickListener, which branches on the
 * adapter's class: booking starts AppointMainActivity for a result, the head icon opens a profile,
 * and recommended rows follow, unfollow or open a chat. After a follow or unfollow request ends,
 * loadData runs again, and a RESULT_OK from booking closes this screen.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.AppointCoachListAdapter;
import com.galtenor.student.adapter.AppointCoachRecAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AppointCoachRec;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.AttentionPager;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.GsonUtils;
import com.galtenor.student.util.su.AttentionUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointCoachListActivity2 extends BaseActivity implements View.OnClickListener, AdapterOnItemClickListener {
    /**
     * Request code for the booking screen, checked in onActivityResult.
     */
    public static final int ACTIVITY_REQ_CODE_APPOINT = 0x01;
    /**
     * Extra key under which the chosen AttentionInfo is passed to the booking screen as JSON.
     */
    public final static String EXTRA_ATTENTIONINFO = "EXTRA_ATTENTIONINFO";
    private ListView mListView;
    private AppointCoachListAdapter mAdapter;
    private ArrayList<AttentionInfo> mData = new ArrayList<AttentionInfo>();
    private AQuery aq;
    private ListView mListViewRec;
    private ArrayList<Member> mDataRec = new ArrayList<Member>();
    private AppointCoachRecAdapter mAdapterRec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_coach_list2);
        // aq must be set before init, which uses it for the header and back button.
        aq = AQuery.get(act);
        init();
        loadData();
        loadRecList();
    }

    private void init() {
        aq.id(R.id.headMiddle).text("可预约教练");
        aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new AppointCoachListAdapter(this, mData);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListViewRec = (ListView) findViewById(R.id.listview_rec);
        mAdapterRec = new AppointCoachRecAdapter(this, mDataRec);
        mAdapterRec.setOnItemClickListener(this);
        mListViewRec.setAdapter(mAdapterRec);
        // Plain row taps on the recommended list: userType 1 or 2 opens UserInfoActivity and any
        // other value opens DynamicActivity. Here userType is sent as a String, so 2 becomes "2",
        // while the head-icon path puts attentionType as an int.
        mListViewRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Member itemData = (Member) mAdapterRec.getItem(position);
                Intent intent ;
                if (itemData.userType == 1 || itemData.userType == 2) {// 进入用户界面
                    intent = new Intent(AppointCoachListActivity2.this, UserInfoActivity.class);
                } else {
                    intent = new Intent(AppointCoachListActivity2.this, DynamicActivity.class);
                }
                intent.putExtra("memberId", itemData.memberId);
                intent.putExtra("userType", itemData.userType + "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left1:
            finish();
            break;
        }
    }

    @Override
    public void onAdapterItemClickListener(BaseAdapter adapter, View rootView, View view, int position, long id) {
        if (adapter != null) {
            if (adapter instanceof AppointCoachListAdapter) {//----------------------------------------------------------------->AppointCoachListAdapter
                AttentionInfo item = ((AttentionInfo) adapter.getItem(position));
                switch (view.getId()) {
                case R.id.tv_appoint:
                    Intent intent1 = new Intent(this, AppointMainActivity.class);
                    // The item is sent as a JSON string so the booking screen can rebuild it.
                    intent1.putExtra(EXTRA_ATTENTIONINFO, GsonUtils.toJson(item));
                    // Started for a result so a finished booking can close this list through
                    // onActivityResult.
                    startActivityForResult(intent1, ACTIVITY_REQ_CODE_APPOINT);
                    break;
                case R.id.iv_user_icon:
                    Intent intent2 = null;
                    // attentionType 1 or 2 opens UserInfoActivity and any other value opens
                    // DynamicActivity; the "attention" extra is always "1" on this path.
                    if (item.attentionType == 1 || item.attentionType == 2) {
                        intent2 = new Intent(this, UserInfoActivity.class);
                    } else {
                        intent2 = new Intent(this, DynamicActivity.class);
                    }
                    intent2.putExtra("memberId", item.memberAttenId);
                    intent2.putExtra("userType", item.attentionType);
                    intent2.putExtra("attention", "1");
                    startActivity(intent2);
                    break;
                }
            } else if (adapter instanceof AppointCoachRecAdapter) {
                switch (view.getId()) {
                case R.id.tv_attention:// 关注
                    // Final so the callbacks can flip its flag. isAttention 0 sends a follow with
                    // type 0; any other value sends an unfollow with type 1.
                    final Member aInfo = (Member) adapter.getItem(position);
                    if (aInfo.isAttention == 0) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("memberId", UserInfo.getUserInfo().getMemberId());
                            obj.put("memberAttenId", aInfo.memberId);
                            obj.put("type", 0);
                            obj.put("desc", "");
                            AttentionUtils.attention(AppointCoachListActivity2.this, view, obj, new TaskHttpCallBack<Map<String, Object>>() {
                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    // Changes only the row's flag in memory; no notify call on the
                                    // recommended adapter is made here.
                                    aInfo.isAttention = 1;
                                }

                                @Override
                                public void end(int tag) {
                                    super.end(tag);
                                    loadData();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("memberId", UserInfo.getUserInfo().getMemberId());
                            obj.put("memberAttenId", aInfo.memberId);
                            obj.put("type", 1);
                            obj.put("desc", "");
                            AttentionUtils.unAttention(AppointCoachListActivity2.this, view, obj, new TaskHttpCallBack<Map<String, Object>>() {
                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    // Clears the in-memory flag, so the next tap on this row sends
                                    // a follow again.
                                    aInfo.isAttention = 0;
                                }

                                @Override
                                public void end(int tag) {
                                    super.end(tag);
                                    loadData();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.tv_sendmsg:// 私信
                    // The chat target is packed as JSON with nick, memberId and userType. Before
                    // the chat opens, the other party's head image is set on the shared UserInfo.
                    Member item = (Member) adapter.getItem(position);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("nick", item.nick);
                        obj.put("memberId", item.memberId);
                        obj.put("userType", item.userType);
                        UserInfo.getUserInfo().setOtherHead(null);
                        UserInfo.getUserInfo().setOtherHead(item.head);
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("member", obj.toString());
                        intent.putExtra("targetId", item.memberId);
                        intent.putExtra("userType", item.userType);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed booking closes this list; a cancelled or other result leaves it open.
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_REQ_CODE_APPOINT) {
            finish();
        }
    }

    /**
     * Requests page 1 of 100 rows under tag 4, so no more than 100 bookable coaches show; paging
     * is not used here.
     */
    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
            jsonObject.put("pageIndex", 1);
            jsonObject.put("pageSize", 100);
            HttpUtil.postTaskJson(4, "http://api.app.example/service/restful/member/mutualAttenPager", jsonObject, new TypeToken<TaskResult<AttentionPager>>() {
            }.getType(), new DialogTaskHttpCallback.Build<AttentionPager>(this).showDialog().callback(new TaskHttpCallBack<AttentionPager>() {
                @Override
                public void success(int tag, TaskResult<AttentionPager> json) {
                    // A non-empty list replaces mData and hides the empty hint. A failure, a null
                    // body, or a null or empty list instead clears mData and shows the add-coach
                    // icon and tip.
                    if (json.isSuccess() && json.body != null) {
                        // A raw cast of the page's datas list to an ArrayList of AttentionInfo.
                        ArrayList<AttentionInfo> list = (ArrayList) json.body.datas;
                        if (list != null && !list.isEmpty()) {
                            mData.clear();
                            mData.addAll(list);
                            mAdapter.nofity(mData);
                            coachUI(true);
                            return;
                        }
                    }
                    mData.clear();
                    mAdapter.nofity(mData);
                    coachUI(false);
                }
            }).build());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void loadRecList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
            jsonObject.put("pageIndex", 1);
            jsonObject.put("pageSize", 100);
            HttpUtil.postTaskJson(4, "http://api.app.example/service/restful/member/recommendAttenPager", jsonObject, new TypeToken<TaskResult<AppointCoachRec>>() {
            }.getType(), new DialogTaskHttpCallback.Build<AppointCoachRec>(this).showDialog().callback(new TaskHttpCallBack<AppointCoachRec>() {
                @Override
                public void success(int tag, TaskResult<AppointCoachRec> json) {
                    // Same pattern as loadData: rows only when the list is non-empty, otherwise an
                    // empty list and the no-recommendation text.
                    if (json.isSuccess() && json.body != null) {
                        ArrayList<Member> rec = json.body.datas;
                        if (rec != null && !rec.isEmpty()) {
                            coachRecUI(true);
                            mDataRec.clear();
                            mDataRec.addAll(rec);
                            mAdapterRec.nofity(mDataRec);
                            return;
                        }
                    }
                    coachRecUI(false);
                    mDataRec.clear();
                    mAdapterRec.nofity(mDataRec);
                }

                @Override
                public void error(int tag, String desc) {
                    // On error the no-recommendation text is shown but mDataRec keeps whatever
                    // rows it already held.
                    super.error(tag, desc);
                    coachRecUI(false);
                }
            }).build());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * true hides the add-coach icon and the first tip, and false shows them; only the bookable
     * list uses this.
     */
    private void coachUI(boolean datas) {
        if (datas) {
            aq.id(R.id.iv_add_coach).gone();
            aq.id(R.id.tv_tip_1).gone();
        } else {
            aq.id(R.id.iv_add_coach).visible();
            aq.id(R.id.tv_tip_1).visible();
        }
    }

    /**
     * Toggles only the no-recommendation text; the recommended ListView itself stays visible
     * either way.
     */
    private void coachRecUI(boolean datas) {
        if (datas) {
            aq.id(R.id.tv_no_coach_rec).gone();
        } else {
            aq.id(R.id.tv_no_coach_rec).visible();
        }
    }
}
