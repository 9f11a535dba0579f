/*
 * Shows another member's profile page. The page is built from the "memberId" and "userType" intent
 * extras and from one memberDetail request. The request sends the viewer's id and the viewed id,
 * and its body fills the header, a photo strip of up to five images, and group, course and post
 * sections, hiding the empty ones. Scrolling fades in the top bar. The follow button posts to the
 * attention endpoint and adjusts the fans count locally. PushEvent messages posted on EventBus
 * patch counts in the post list or trigger a full refetch. Tapping a section header opens a screen
 * for that member, passing targetId along.
 */
package com.galtenor.student.dongtai;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.adapter.HomeGroupListAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.RootUserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.UserBaseInfoActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.LruCacheUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.FixedHeightListView;
import com.galtenor.student.view.ObservableScrollView;
import com.galtenor.student.view.ScrollViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlayout_top;
    private ImageView iv_back;
    private ImageView iv_share;
    private TextView tv_title;
    private LinearLayout llayout_follow;
    private TextView tv_follow;
    private LinearLayout llayout_msg;
    private LinearLayout llayout_customized;

    private ObservableScrollView scroll_view;
    private ImageView iv_bg;
    private ImageView civ_head;
    private ImageView civ_sign;
    private TextView tv_name;
    private TextView tv_fans_count;
    private TextView tv_follow_count;
    private RelativeLayout rlayout_base_info;
    private TextView tv_introduce;
    private LinearLayout llayout_img_list;
    private ImageView iv_img_list_photo1;
    private ImageView iv_img_list_photo2;
    private ImageView iv_img_list_photo3;
    private ImageView iv_img_list_photo4;
    private ImageView iv_img_list_photo5;

    private LinearLayout llayout_course;
    private RelativeLayout rlayout_course_top;
    private TextView tv_course_title;
    private FixedHeightListView fh_listview_course;

    private LinearLayout llayout_group;
    private RelativeLayout rlayout_group_top;
    private FixedHeightListView fh_listview_group;

    private LinearLayout llayout_dynamic;
    private RelativeLayout rlayout_dynamic_top;
    private FixedHeightListView fh_listview_dynamic;

    /**
     * Id of the member being viewed; sent as viewId and memberAttenId and handed to every screen
     * opened from here.
     */
    private String targetId;
    /**
     * Kept as a string: "2" selects the img_sign_b badge, and the value is parsed to an int when
     * opening chat.
     */
    private String userType;

    /**
     * Created in setLayoutByData, so it stays null until the first successful detail response.
     */
    private DynamicAdapter cAdapter;
    /**
     * Post list given to the adapter; the favor event edits entries here and then asks the adapter
     * to redraw.
     */
    private List<CircleInfo> circleList;
    /**
     * Last detail body received; follow and unfollow adjust its memberFans in place instead of
     * refetching.
     */
    private RootUserInfo rUserInfo;
    /**
     * Whether the viewer follows this member. It is set from the response (isAttention == 1) and
     * flipped after each successful attention call. It decides between the unfollow confirmation
     * dialog and a direct follow.
     */
    private boolean isAttention;
    /**
     * Static, so one instance is shared by all instances of this activity: each onCreate replaces
     * it and each onDestroy clears it.
     */
    public static LruCacheUtil lruCacheUtil;

    /**
     * The five photo slots in layout order; their count caps how many profile photos are
     * displayed.
     */
    private ArrayList<ImageView> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        initData();
        initLayout();
        getServiceData();
    }

    private void initData() {

        // The viewed member's id arrives as "memberId" here, while the child screens receive it as
        // "targetId".
        targetId = getIntent().getStringExtra("memberId");
        userType = getIntent().getStringExtra("userType");
        // Callers may pass userType as a string or an int. If no string extra exists, the int
        // extra (default 0) is turned into text, for example 2 becomes "2", so userType is never
        // null afterwards.
        if (userType == null)
            userType = getIntent().getIntExtra("userType", 0) + "";
        // Registered here and unregistered in onDestroy; onEvent(PushEvent) is the method that
        // receives the events.
        EventBus.getDefault().register(this);

        lruCacheUtil = new LruCacheUtil();
    }

    private void initLayout() {
        rlayout_top = (RelativeLayout) findViewById(R.id.rlayout_userinfo_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        llayout_follow = (LinearLayout) findViewById(R.id.llayout_follow);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        llayout_msg = (LinearLayout) findViewById(R.id.llayout_msg);
        llayout_customized = (LinearLayout) findViewById(R.id.llayout_customized);

        scroll_view = (ObservableScrollView) findViewById(R.id.scroll_view);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        civ_head = (ImageView) findViewById(R.id.civ_head);
        civ_sign = (ImageView) findViewById(R.id.civ_sign);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
        tv_follow_count = (TextView) findViewById(R.id.tv_follow_count);
        rlayout_base_info = (RelativeLayout) findViewById(R.id.rlayout_base_info);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);

        llayout_img_list = (LinearLayout) findViewById(R.id.llayout_img_list);
        iv_img_list_photo1 = (ImageView) findViewById(R.id.iv_img_list_photo1);
        iv_img_list_photo2 = (ImageView) findViewById(R.id.iv_img_list_photo2);
        iv_img_list_photo3 = (ImageView) findViewById(R.id.iv_img_list_photo3);
        iv_img_list_photo4 = (ImageView) findViewById(R.id.iv_img_list_photo4);
        iv_img_list_photo5 = (ImageView) findViewById(R.id.iv_img_list_photo5);

        llayout_course = (LinearLayout) findViewById(R.id.llayout_course);
        rlayout_course_top = (RelativeLayout) findViewById(R.id.rlayout_course_top);
        tv_course_title = (TextView) findViewById(R.id.tv_course_title);
        fh_listview_course = (FixedHeightListView) findViewById(R.id.fh_listview_course);

        llayout_group = (LinearLayout) findViewById(R.id.llayout_group);
        rlayout_group_top = (RelativeLayout) findViewById(R.id.rlayout_group_top);
        fh_listview_group = (FixedHeightListView) findViewById(R.id.fh_listview_group);

        llayout_dynamic = (LinearLayout) findViewById(R.id.llayout_dynamic);
        rlayout_dynamic_top = (RelativeLayout) findViewById(R.id.rlayout_dynamic_top);
        fh_listview_dynamic = (FixedHeightListView) findViewById(R.id.fh_listview_dynamic);


        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other users of the same background; the bar starts fully transparent.
        rlayout_top.getBackground().mutate().setAlpha(0);
        // userType is non-null here because initData always assigns it.
        if (userType.equals("2")) {
            civ_sign.setImageResource(R.drawable.img_sign_b);
        } else {
            civ_sign.setImageResource(R.drawable.img_sign_z);
        }

        imageList.add(iv_img_list_photo1);
        imageList.add(iv_img_list_photo2);
        imageList.add(iv_img_list_photo3);
        imageList.add(iv_img_list_photo4);
        imageList.add(iv_img_list_photo5);

        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        llayout_follow.setOnClickListener(this);
        llayout_msg.setOnClickListener(this);
        llayout_customized.setOnClickListener(this);
        rlayout_base_info.setOnClickListener(this);
        rlayout_course_top.setOnClickListener(this);
        rlayout_group_top.setOnClickListener(this);
        rlayout_dynamic_top.setOnClickListener(this);

        scroll_view.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

                // The vertical scroll offset is used directly as the bar's alpha, for example y =
                // 100 gives alpha 100. Past 255 it stays opaque and the title appears, and a
                // negative offset keeps it transparent.
                if ((y >= 0) && (y <= 255)) {
                    rlayout_top.getBackground().mutate().setAlpha(y);//0~255
                    tv_title.setVisibility(View.GONE);
                }

                if (y < 0) {
                    rlayout_top.getBackground().mutate().setAlpha(0);
                    tv_title.setVisibility(View.GONE);
                }
                if (y > 255) {
                    rlayout_top.getBackground().mutate().setAlpha(255);
                    tv_title.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    // 获取数据
    private void getServiceData() {
        try {
            JSONObject params = new JSONObject();
            // Sends both the logged-in viewer's id and the viewed member's id.
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("viewId", targetId);
            HttpUtil.postTaskJson(0, "http://api.studio.example/service/v2/member/memberDetail", params,
                    new TypeToken<TaskResult<RootUserInfo>>() {
            }.getType(), new TaskHttpCallBack<RootUserInfo>() {
                @Override
                public void success(int tag, TaskResult<RootUserInfo> json) {
                    // On a failed response or a null body nothing on screen changes.
                    if (json.isSuccess() && json.body != null) {
                        rUserInfo = json.body;

                        // Also reached again after a "delete" event, which rebuilds all three
                        // adapters.
                        setLayoutByData(json.body);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置数据
    private void setLayoutByData(RootUserInfo userInfo) {
        // Sections are only ever hidden here, never shown again, so a later refetch with data does
        // not bring back a section that was hidden.
        if (userInfo.circleList == null || userInfo.circleList.size() == 0)
            llayout_dynamic.setVisibility(View.GONE);
        if (userInfo.courseList == null || userInfo.courseList.size() == 0)
            llayout_course.setVisibility(View.GONE);
        if (userInfo.teamList == null || userInfo.teamList.size() == 0)
            llayout_group.setVisibility(View.GONE);

        tv_name.setText(userInfo.nick == null ? "" : userInfo.nick);
        // rUserInfo was assigned this same body just before this call, so both lines show the same
        // nick.
        tv_title.setText(rUserInfo.nick == null ? "" : rUserInfo.nick);
        // A zero count shows the bare label; otherwise the number follows after a space, for
        // example 12 gives the label then " 12".
        tv_follow_count.setText(userInfo.memberAttention == 0 ? "关注" : "关注 " + userInfo.memberAttention);
        tv_fans_count.setText(userInfo.memberFans == 0 ? "粉丝" : "粉丝 " + userInfo.memberFans);
        ImageLoaderUtil.displaySrcImageView(civ_head, userInfo.head, R.drawable.icon_def_head); // 用户头像
        tv_introduce.setText(userInfo.solgan == null ? "" : userInfo.solgan);
        // The follow state is taken from the server here and afterwards kept by setAttention.
        if (userInfo.isAttention == 1) {
            tv_follow.setText("已关注");
            isAttention = true;
        } else {
            tv_follow.setText("关注");
            isAttention = false;
        }

        if (userInfo.imageList == null || userInfo.imageList.size() == 0) {
            llayout_img_list.setVisibility(View.GONE);
        } else {
            // Bounded by both sizes: 7 URLs fill the 5 slots and ignore the rest, while 3 URLs
            // fill slots 1 to 3 and leave slots 4 and 5 untouched.
            for (int i = 0; i < userInfo.imageList.size() && i < imageList.size(); i++) {
                ImageLoaderUtil.displaySrcImageView(imageList.get(i), userInfo.imageList.get(i), 0);
            }

        }

        // 圈子
        fh_listview_group.setAdapter(new HomeGroupListAdapter(act, userInfo.teamList));

        // 课程
        fh_listview_course.setAdapter(new CourseListAdapterV2P3(act, userInfo.courseList,
                ViewShowUtils.UITypeFrom.MyCourseList));
        // 动态
        circleList = userInfo.circleList;
        // A null list is replaced so the adapter and the favor event handler have a list to work
        // on.
        if (circleList == null)
            circleList = new ArrayList<CircleInfo>();
        cAdapter = new DynamicAdapter(act, circleList, 5);
        fh_listview_dynamic.setAdapter(cAdapter);
    }

    /**
     * Handles two message formats. A "JSON:" prefix carries a JSON object, and code 5 updates the
     * comment count of the post at the given position. Any other message is hyphen-separated:
     * "favor-2-1-8" sets post 2 to isFavour 1 and favourCount 8. "delete" refetches the whole
     * profile, and "loading" only redraws the post list.
     */
    public void onEvent(PushEvent event) {
        String msg = event.getMsg();
        if (msg.startsWith("JSON:")) {
            String jsonStr = msg.substring("JSON:".length());
            // Values are cast to int afterwards, so code, commentCount and position must parse as
            // integers.
            HashMap<String, Object> params = JSON.parseObject(jsonStr, new HashMap<String, Object>().getClass());
            if ((int) params.get("code") == 5) {// 增加评论条数
                String circleId = (String) params.get("circleId");
                int commentCount = (int) params.get("commentCount");
                int position = (int) params.get("position");
                CircleInfo tmp = (CircleInfo) cAdapter.getItem(position);
                // The circleId must match, so a position that now holds a different post is left
                // alone.
                if (tmp != null && tmp.circleId.equals(circleId)) {
                    tmp.commentCount = commentCount;
                    cAdapter.notifyDataSetChanged();
                }
            }
        } else {
            String[] msgs = msg.split("-");
            if ("favor".equals(msgs[0])) {// 收藏
                // Fields are read by index: position, favour flag, then count; a missing or
                // non-numeric field throws.
                int position = Integer.parseInt(msgs[1]);
                int isFavor = Integer.parseInt(msgs[2]);
                int count = Integer.parseInt(msgs[3]);
                circleList.get(position).isFavour = isFavor;
                circleList.get(position).favourCount = count;
                cAdapter.notifyDataSetChanged();
            }
            if ("delete".equals(msgs[0])) {
                // A full refetch, because the deleted post's place in the list is not given.
                getServiceData();
            }

            // Unlike the other branches, this one checks cAdapter, so it does nothing before the
            // first successful load.
            if ("loading".equals(msgs[0]) && cAdapter != null) {
                cAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When already following, a confirmation dialog is shown, and its OK button sends type 1 to
     * unfollow. When not following, type 0 is sent at once to follow. On success the button text,
     * isAttention and the fans count change locally by one, for example 10 fans becomes 11 after a
     * follow.
     */
    private void setAttention() {
        try {

            if (isAttention) {
                final Dialog dialog = new Dialog(act, R.style.dialog_view);
                dialog.setContentView(R.layout.dialog_view);
                dialog.show();
                TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
                dialog_title.setText("取消确定");
                TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                btn_ok.setText("确定");
                TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
                dialog_content.setText("是否取消关注？");
                View btn_cancle = dialog.findViewById(R.id.btn_cancle);
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the request, so the result shows only through
                        // the button text and the fans count.
                        dialog.dismiss();
                        try {
                            JSONObject params = new JSONObject();
                            params.put("type", 1);
                            params.put("memberAttenId", targetId);
                            params.put("memberId", UserInfo.getUserInfo().getMemberId());
                            HttpUtil.postTaskJson(0, "http://api.studio.example/service/restful/member/attention",
                                    params, new TypeToken<TaskResult<Map<String, Object>>>() {
                                    }.getType(),
                                    new TaskHttpCallBack<Map<String, Object>>() {
                                        @Override
                                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                                            if (json.isSuccess()) {
                                                tv_follow.setText("关注");
                                                isAttention = false;
                                                if (rUserInfo != null) {
                                                    rUserInfo.memberFans--;
                                                    // A count that falls to zero or below shows the bare
                                                    // label.
                                                    tv_fans_count.setText(rUserInfo.memberFans <= 0 ? "粉丝" : "粉丝 "
                                                            + rUserInfo.memberFans);
                                                }
                                            }
                                        }
                                    }
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                if (!isAttention) { // 如果不是关注 则进行关注操作
                    JSONObject params = new JSONObject();
                    params.put("type", 0);
                    params.put("memberAttenId", targetId);
                    params.put("memberId", UserInfo.getUserInfo().getMemberId());
                    HttpUtil.postTaskJson(0, "http://api.studio.example/service/restful/member/attention", params,
                            new TypeToken<TaskResult<Map<String, Object>>>() {
                            }.getType(),
                            new TaskHttpCallBack<Map<String, Object>>() {
                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    if (json.isSuccess()) {
                                        isAttention = true;
                                        tv_follow.setText("已关注");
                                        if (rUserInfo != null) {
                                            rUserInfo.memberFans++;
                                            tv_fans_count.setText(rUserInfo.memberFans <= 0 ? "粉丝" : "粉丝 "
                                                    + rUserInfo.memberFans);
                                        }
                                    } else {
                                        // Every unsuccessful follow response shows this same
                                        // toast, whatever its cause.
                                        ToastTool.showShortMsg(act,"不能关注自己");
                                    }
                                }
                            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the register call in initData.
        EventBus.getDefault().unregister(this);
        // Clears the shared static cache created in initData.
        lruCacheUtil.clearCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.llayout_follow:
                setAttention();
                break;
            case R.id.llayout_msg:
                // Compares the viewer's own id with the viewed id; when they are equal, chat is
                // refused with a toast.
                if (!UserInfo.getUserInfo().getMemberId().equals(targetId)) {
                    UserInfo.getUserInfo().setOtherHead(null);
                    // The other party's avatar is stored before opening chat, or null when the
                    // profile has not loaded yet.
                    UserInfo.getUserInfo().setOtherHead(rUserInfo == null ? null : rUserInfo.head);
                    if (targetId == null) {
                        ToastTool.showShortMsg(act, "账户信息异常，请重新登录");
                    } else {
                        Intent intent = new Intent(act, ChatActivity.class);
                        intent.putExtra("targetId", targetId);
                        // userType is parsed to an int; a non-numeric value would throw
                        // NumberFormatException.
                        intent.putExtra("userType",Integer.parseInt(userType == null ? "0" : userType));
                        startActivity(intent);
                    }

                } else {
                    ToastTool.showShortMsg(act, "不能给自己发消息");
                }
                break;
            case R.id.rlayout_course_top:
                // The course, group and post screens receive the id under "targetId", while the
                // base info screen below gets "memberId" plus userType as a string.
                Intent intent = new Intent(act, UserCoursesActivity.class);
                intent.putExtra("targetId", targetId);
                startActivity(intent);
                break;
            case R.id.rlayout_base_info:
                Intent intent_info = new Intent(act, UserBaseInfoActivity.class);
                intent_info.putExtra("memberId", targetId);
                intent_info.putExtra("userType", userType);
                startActivity(intent_info);
                break;
            case R.id.rlayout_group_top:
                Intent intent_groups = new Intent(act, UserGroupsActivity.class);
                intent_groups.putExtra("targetId", targetId);
                startActivity(intent_groups);
                break;
            case R.id.rlayout_dynamic_top:
                Intent intent_dynamic = new Intent(act, UserDynamicActivity.class);
                intent_dynamic.putExtra("targetId", targetId);
                startActivity(intent_dynamic);
                break;
        }
    }


}
