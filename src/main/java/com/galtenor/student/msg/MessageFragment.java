/*
 * Shows the latest chat conversations whose last message is a ZanChatMessage with a type set,
 * skipping those whose sender id is "8000". loadMsg builds one partial MsgEntity per conversation
 * into unmsgList. A chain of handler messages then resolves each one's member profile, from
 * cacheMember or through getMsg, and appends it to msgList. Each step handles the item at index
 * msgList.size(). When msgList reaches msgCount it is sorted newest first and message 1 refreshes
 * the adapter. isMsgLoaded keeps a push-triggered reload from starting while another is running.
 */
package com.galtenor.student.msg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.act.ActGroupListActivity2;
import com.galtenor.student.adapter.MsgAdapter;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MsgEntity;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 消息界面
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

    private Activity act;
    private View view;
    private ListView mListView;
    private MsgAdapter adapter;
    /**
     * Entities shown by the adapter, added one at a time as profiles resolve; its size doubles as
     * the index of the next unmsgList item to process.
     */
    private List<MsgEntity> msgList = new ArrayList<>();
    /**
     * Entities built by loadMsg in conversation-list order, still without name, avatar or user
     * type.
     */
    private List<MsgEntity> unmsgList = new ArrayList<>();
    /**
     * Maps targetId to its Conversation; cleared and refilled by every loadMsg but not read in
     * this class.
     */
    private Map<String, Conversation> map = new HashMap<>();

    /**
     * Set false only by a push-triggered reload and back to true when a load finishes, so onResume
     * restarts an interrupted push reload and onEventMainThread ignores pushes while one runs.
     */
    private boolean isMsgLoaded = true;
    /**
     * Number of entities the chain must resolve; loadMsg sets it and getMsg lowers it for each
     * failed profile request.
     */
    private int msgCount;

    /**
     * Member profiles by targetId, kept across reloads so later loads skip the HTTP request; an
     * entry is dropped when that chat's messages are cleared.
     */
    private HashMap<String, Member> cacheMember = new HashMap<>();
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 carries one pending MsgEntity and resolves its profile; message 1 ends a
            // load by refreshing the list.
            switch (msg.what) {
                case 0:// 获取用户基本信息
                    MsgEntity item = (MsgEntity) msg.obj;
                    Member member = cacheMember.get(item.targetId);
                    if (member == null) {
                        // Cache miss: getMsg performs the request and continues the chain from its
                        // own callback, so nothing more happens here.
                        getMsg(item.targetId, item.desc, item.dialogType, item.time, item.count);
                    } else {
                        MsgEntity e = new MsgEntity();
                        e.targetId = item.targetId;
                        e.desc = item.desc;
                        e.dialogType = item.dialogType;
                        e.headurl = member.head;
                        e.name = member.nick;
                        e.time = item.time;
                        e.count = item.count;
                        e.userType = member.userType;
                        // contains relies on MsgEntity's equals, which is not shown here; if a
                        // matching entry is already present, nothing is added.
                        if (!msgList.contains(e)) {
                            msgList.add(e);
                        }
                        // The new size is both the count resolved so far and the index of the next
                        // pending item, e.g. after 2 of 3 items index is 2, so unmsgList.get(2) is
                        // sent next.
                        int index = msgList.size();
                        if (index >= msgCount) {
                            Collections.sort(msgList, new Comparator<MsgEntity>() {
                                @Override
                                public int compare(MsgEntity o1, MsgEntity o2) {
                                    // Sorts descending by time: with times 5 and 9, compare(5, 9)
                                    // returns 1, so the entry with time 9 comes first.
                                    return (o1.time < o2.time) ? 1 : (o1.time > o2.time ? -1 : 0);
                                }
                            });
                            handler.sendEmptyMessage(1);
                        } else {
                            // Posting a new message rather than looping keeps each step on the
                            // main thread's queue, so onPause can stop the chain by removing
                            // pending messages.
                            Message msg1 = new Message();
                            msg1.what = 0;
                            msg1.obj = unmsgList.get(index);
                            handler.sendMessage(msg1);
                        }
                    }
                    break;
                case 1:// 刷新列表
                    adapter.notifyDataSetChanged();
                    // Marks the load finished, so later push events may start another reload.
                    isMsgLoaded = true;
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        // Must be paired with the unregister in onDestroy; registration lets onEventMainThread
        // receive PushEvent.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is detached from its old
        // parent, because a View cannot be added to a second parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_message, container, false);
            initView();
        } else {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        ((TextView) view.findViewById(R.id.headMiddle)).setText("消息");
        TextView headRight = (TextView) view.findViewById(R.id.headRight);
        headRight.setVisibility(View.VISIBLE);
        headRight.setText("联系人");
        headRight.setOnClickListener(this);

        view.findViewById(R.id.xiaoxi_quanzi).setOnClickListener(this);
        view.findViewById(R.id.rl_group).setOnClickListener(this);
        view.findViewById(R.id.xiaoxi_pinglun).setOnClickListener(this);
        view.findViewById(R.id.xiaoxi_zan).setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.listView);
        // The adapter holds msgList itself, so every change to that list needs
        // notifyDataSetChanged to show.
        adapter = new MsgAdapter(act, msgList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Opens the chat screen for the tapped conversation, identified only by its
                // targetId.
                MsgEntity entity = (MsgEntity) adapter.getItemAtPosition(position);
                Intent intent = new Intent(act, ChatActivity.class);
                intent.putExtra("targetId", entity.targetId);
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MsgEntity item = (MsgEntity) parent.getItemAtPosition(position);
                // Long press asks for confirmation before deleting that conversation's messages.
                final Dialog dialog = new Dialog(act, R.style.dialog_view);
                dialog.setContentView(R.layout.dialog_view);
                dialog.show();

                ((TextView) dialog.findViewById(R.id.dialog_content)).setText("是否删除本条聊天记录?");
                dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears the private conversation with this target; the list only changes
                        // in onSuccess, and errors are ignored.
                        MApplication.mRongIMClient.clearMessages(Conversation.ConversationType.PRIVATE, item.targetId,
                                new RongIMClient.ResultCallback<Boolean>() {

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                    }

                                    @Override
                                    public void onSuccess(Boolean success) {
                                        if (success) {
                                            // Dropping the cached profile forces a fresh request
                                            // for this target on the next load, and the reload
                                            // rebuilds the list without the cleared chat if it no
                                            // longer qualifies.
                                            cacheMember.remove(item.targetId);
                                            loadMsg();
                                        }
                                    }
                                });
                    }
                });
                // Returning true consumes the long press so the item click listener does not also
                // open the chat.
                return true;
            }
        });
        // Resets the count before the first load; loadMsg only sets it again when at least one
        // conversation qualifies.
        msgCount = 0;
        loadMsg();
    }

    // 获取用户信息
    private void getMsg(final String targetId, final String desc, final String dialogType, final long time,
                        final int count) {
        // Requests the member's basic profile for targetId and, in the callback, does the same
        // work as handler case 0 with the returned profile, then caches it.
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", targetId);
            HttpUtil.postTaskJson(0, "http://www.studio.example/app/restful/member/memberBasic", params, new TypeToken<TaskResult<Member>>() {
                    }.getType(),
                    new TaskHttpCallBack<Member>() {
                        @Override
                        public void success(int tag, TaskResult<Member> json) {
                            // Success needs both a success flag and a body; anything else takes
                            // the failure branch below, which drops the item.
                            if (json.isSuccess() && json.body != null) {
                                Member member = json.body;
                                cacheMember.put(targetId, member);
                                MsgEntity e = new MsgEntity();
                                e.targetId = targetId;
                                e.desc = desc;
                                e.dialogType = dialogType;
                                e.headurl = member.head;
                                e.name = member.nick;
                                e.time = time;
                                e.count = count;
                                e.userType = member.userType;
                                if (!msgList.contains(e)) {
                                    msgList.add(e);
                                }
                                int index = msgList.size();
                                // Same continuation rule as handler case 0: sort and refresh once
                                // all items are resolved, otherwise send the next pending item.
                                if (index >= msgCount) {
                                    Collections.sort(msgList, new Comparator<MsgEntity>() {
                                        @Override
                                        public int compare(MsgEntity o1, MsgEntity o2) {
                                            return (o1.time < o2.time) ? 1 : (o1.time > o2.time ? -1 : 0);
                                        }
                                    });
                                    handler.sendEmptyMessage(1);
                                } else {
                                    Message msg1 = new Message();
                                    msg1.what = 0;
                                    msg1.obj = unmsgList.get(index);
                                    handler.sendMessage(msg1);
                                }
                            } else {
                                // The failed item sits at index msgList.size() in unmsgList, so
                                // removing it shifts the next item into that slot. With msgCount 3
                                // and one item resolved, item 1 fails: it is removed, msgCount
                                // becomes 2, and since 1 < 2 the former item 2 is sent.
                                msgCount--;
                                unmsgList.remove(msgList.size());
                                if (msgList.size() < msgCount) {
                                    Message msg1 = new Message();
                                    msg1.what = 0;
                                    msg1.obj = unmsgList.get(msgList.size());
                                    handler.sendMessage(msg1);
                                } else {
                                    Collections.sort(msgList, new Comparator<MsgEntity>() {
                                        @Override
                                        public int compare(MsgEntity o1, MsgEntity o2) {
                                            return (o1.time < o2.time) ? 1 : (o1.time > o2.time ? -1 : 0);
                                        }
                                    });
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载最新会话列表
    private void loadMsg() {
        Log.i("TAG", "isMsgLoaded = loadMsg");
        // Empties all three collections and the visible list before rebuilding, so a reload never
        // mixes old and new entries.
        msgList.clear();
        unmsgList.clear();
        map.clear();
        adapter.notifyDataSetChanged();
        // Reads the conversation list synchronously from the RongIM client singleton on the
        // calling thread.
        List<Conversation> cList = RongIMClient.getInstance().getConversationList();
        List<Conversation> unCList = new ArrayList<>();

        if (cList != null && cList.size() > 0) {
            for (Conversation c : cList) {
                try {
                    // Only conversations whose latest message is a ZanChatMessage with a type
                    // qualify; other message kinds are skipped silently.
                    ZanChatMessage msgLatest = c.getLatestMessage() instanceof ZanChatMessage ? (ZanChatMessage) c.getLatestMessage() : null;
                    if (msgLatest != null && msgLatest.getZanType() != null) {
                        if (!"8000".equals(c.getSenderUserId())) {
                            unCList.add(c);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while inspecting a conversation clears that conversation's
                    // messages; on success loadMsg runs again from scratch.
                    e.printStackTrace();
                    MApplication.mRongIMClient.clearMessages(Conversation.ConversationType.PRIVATE, c.getTargetId(),
                            new RongIMClient.ResultCallback<Boolean>() {

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.i("TAG", "onError--------------------" + errorCode);
                                }

                                @Override
                                public void onSuccess(Boolean success) {
                                    Log.i("TAG", "onSuccess--------------------" + success);
                                    if (success) {
                                        loadMsg();
                                    }
                                }
                            });
                }
            }
            // No qualifying conversations: refresh straight away and mark the load done, without
            // starting the handler chain.
            if (unCList.size() <= 0) {
                adapter.notifyDataSetChanged();
                isMsgLoaded = true;
            } else {
                // One pending entity per qualifying conversation; count, target, time and type
                // come from the conversation, the preview text from the content field of the
                // message's JSON extra.
                msgCount = unCList.size();
                try {
                    for (int i = 0; i < msgCount; i++) {
                        Conversation c = unCList.get(i);
                        ZanChatMessage msg = (ZanChatMessage) c.getLatestMessage();
                        MsgEntity item = new MsgEntity();
                        item.count = c.getUnreadMessageCount();
                        item.targetId = c.getTargetId();
                        item.desc = new JSONObject(msg.getZanExtra()).optString("content");
                        item.dialogType = msg.getZanType();
                        item.time = c.getSentTime();
                        map.put(item.targetId, c);
                        unmsgList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If an extra is not valid JSON the loop stops there, and msgCount shrinks to
                    // the items already built, so the chain only covers those.
                    msgCount = unmsgList.size();
                }
                // Starts the chain with the first pending item; if none was built, message 1 ends
                // the load.
                if (msgCount > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = unmsgList.get(0);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        } else {
            adapter.notifyDataSetChanged();
            isMsgLoaded = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headRight:
                Intent intent = new Intent(act, CollectionActivity.class);
                intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
                intent.putExtra("type", "1");
                intent.putExtra("share", false);
                startActivity(intent);
                break;
            case R.id.rl_group:
                Intent intent2 = new Intent(act, ActGroupListActivity2.class);
                startActivity(intent2);
                break;
            case R.id.xiaoxi_quanzi:
                intent = new Intent(act, ShequActivity.class);
                startActivity(intent);
                break;
            case R.id.xiaoxi_pinglun:
                intent = new Intent(act, CommentListActivity.class);
                startActivity(intent);
                break;
            case R.id.xiaoxi_zan:
                intent = new Intent(act, MessageZanActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if a push-triggered load did not finish, for example because onPause
        // removed its pending handler messages.
        if (!isMsgLoaded) {
            msgCount = 0;
            loadMsg();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Removing pending messages 0 and 1 stops the resolution chain while paused; a getMsg
            // response that arrives later can still post a new step.
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted PushEvent; only the "refreshMsg"
     * message triggers a reload, and only when no push reload is running.
     */
    public void onEventMainThread(PushEvent event) {
        if ("refreshMsg".equals(event.getMsg())) {
            if (isMsgLoaded) {
                isMsgLoaded = false;
                msgCount = 0;
                loadMsg();
            }
        }
    }

}
