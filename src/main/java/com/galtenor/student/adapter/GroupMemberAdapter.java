/*
 * Lists group members with avatar, nickname, slogan, a coach flag and a follow button. The current
 * user's memberId is read once in the constructor. It hides the follow button on the user's own
 * row and is sent as the follower in follow requests. Tapping an avatar opens a profile screen
 * chosen by isCoach. Tapping follow either asks for confirmation and then unfollows, or follows at
 * once. Only a successful response flips the entity's isAttention, updates the icon and sets
 * CollectionActivity.isRefreshFragment.
 */
package com.galtenor.student.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.GroupMemberEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ViewTool;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberAdapter extends BaseAdapter {
    private List<GroupMemberEntity> mList;
    private LayoutInflater inflater;
    private Context context;
    private String memberId;

    public GroupMemberAdapter(Context act, List<GroupMemberEntity> mList) {
        this.context = act;
        this.mList = mList;
        this.inflater = LayoutInflater.from(act);
        // Read once. If the logged-in user changes later, this adapter keeps the id it read at
        // construction.
        this.memberId = UserInfo.getUserInfo().getMemberId();

    }


    @Override
    public int getCount() {
        // Unlike the other adapters, this one has no null check, so mList must be non-null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No ViewHolder is used, so every bind repeats the findViewById lookups below.
            convertView = inflater.inflate(R.layout.item_group_member, null);
        }
        // Final so the click listeners below capture this row's member. The same object is mutated
        // when the follow state changes.
        final GroupMemberEntity entity = mList.get(position);
        ImageView iv_head = (ImageView) convertView.findViewById(R.id.civ_head);
        ImageView iv_flag = (ImageView) convertView.findViewById(R.id.iv_coach_flag);
        final ImageView iv_follow = (ImageView) convertView.findViewById(R.id.iv_follow);
        TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
        TextView text_signature = (TextView) convertView.findViewById(R.id.text_signature);
        ImageLoaderUtil.displaySrcImageView(iv_head,entity.head, R.drawable.icon_def_head);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // isCoach values 1 and 2 open the coach profile with userType "1". Every other
                // value opens the dynamic page with userType "0".
                if (entity.isCoach == 1 || entity.isCoach == 2) {
                    intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userType", "1");
                } else {
                    intent = new Intent(context, DynamicActivity.class);
                    intent.putExtra("userType", "0");
                }
                intent.putExtra("memberId", entity.memberId);
                context.startActivity(intent);

            }
        });
        // Only isCoach 1 shows the coach flag, while 2 still opens the coach profile above.
        if (entity.isCoach == 1) {
            ViewTool.setViewsVisible(iv_flag);
        } else {
            ViewTool.setViewsGone(iv_flag);
        }
        // entity.memberId must be non-null here. On the user's own row the follow button is
        // hidden.
        if (entity.memberId.equals(memberId)) {
            ViewTool.setViewsGone(iv_follow);
        } else {
            ViewTool.setViewsVisible(iv_follow);
        }
        text_name.setText(entity.nick);
        text_signature.setText(entity.solgan);
        // The icon follows entity.isAttention. Because the success callbacks change that field, a
        // later rebind of the row shows the updated state.
        if (entity.isAttention == 1) {
            iv_follow.setImageResource(R.drawable.icon_attentioned);
        } else {
            iv_follow.setImageResource(R.drawable.icon_attention);
        }

        iv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already following (isAttention 1): show a confirmation dialog before
                // unfollowing. Otherwise, follow with no confirmation.
                if (entity.isAttention == 1) {
                    final Dialog dialog = new Dialog(context, R.style.dialog_view);
                    dialog.setContentView(R.layout.dialog_view);
                    dialog.show();
                    TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
                    tv.setText("取消确定");
                    final TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                    btn_ok.setText("确定");
                    TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
                    dialog_content.setText("是否取消关注？");
                    dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the request is sent, so it closes
                            // whatever the result.
                            dialog.dismiss();
                            try {
                                JSONObject jobj = new JSONObject();
                                jobj.put("memberId", memberId);
                                jobj.put("memberAttenId", entity.memberId);
                                // This code sends type 1 to unfollow, and type 0 in the follow
                                // branch below. Both use the same endpoint and the same id pair.
                                jobj.put("type", 1);
                                HttpUtil.postTaskJson(0,
                                        "http://www.fitapp.example/app/restful/member/attention", jobj,
                                        new TypeToken<TaskResult<Map<String, Object>>>() {
                                        }.getType(),
                                        new TaskHttpCallBack<Map<String, Object>>() {
                                            @Override
                                            public void success(int tag,
                                                                TaskResult<Map<String, Object>> json) {
                                                // State changes only when the result reports success
                                                // and has a body. Any other response leaves the icon
                                                // and the field as they were, with no message.
                                                if (json.isSuccess()
                                                        && json.body != null) {
                                                    entity.isAttention = 0;
                                                    iv_follow.setImageResource(R.drawable.icon_attention);
                                                    // A static flag, set so another screen can tell that
                                                    // follow data changed.
                                                    CollectionActivity.isRefreshFragment = true;
                                                }
                                            }
                                        });
                            } catch (JSONException e) {
                                // Only JSONObject.put can throw here. In that case no request is
                                // sent.
                                e.printStackTrace();
                            }

                        }
                    });

                } else {
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("memberId", memberId);
                        jobj.put("memberAttenId", entity.memberId);
                        jobj.put("type", 0);
                        HttpUtil.postTaskJson(0,
                                "http://www.fitapp.example/app/restful/member/attention", jobj,
                                new TypeToken<TaskResult<Map<String, Object>>>() {
                                }.getType(),
                                new TaskHttpCallBack<Map<String, Object>>() {
                                    @Override
                                    public void success(int tag,
                                                        TaskResult<Map<String, Object>> json) {
                                        if (json.isSuccess()
                                                && json.body != null) {
                                            entity.isAttention = 1;
                                            iv_follow.setImageResource(R.drawable.icon_attentioned);
                                            // Same signal as in the unfollow path, raised only
                                            // after a successful follow.
                                            CollectionActivity.isRefreshFragment = true;

                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return convertView;
    }

}
