/*
 * Shows one group's detail screen for the signed-in member and routes taps to related screens. The
 * team id from the launching intent and the member id are posted to the team detail endpoint. The
 * response fills the name, description, leader, location and up to eight member avatars, and
 * decides whether the leader's menu or the quit button appears. Loading happens in onResume, gated
 * by needReload, which starts true and is set again when an "editGroup" PushEvent arrives over
 * EventBus, so edits made elsewhere refresh the screen on return. The leader's popup menu leads to
 * GroupDismissActivity, and a successful quit finishes the screen and broadcasts "REFRESH_GROUP".
 */
package com.galtenor.student.group;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.GroupMemberInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.MapUtil;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ViewTool;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements OnClickListener {

    private TextView text_group_name, text_group_desc, text_group_location,
            text_leader_name, text_group_quite;
    private ImageView iv_back, iv_more, civ_head_leader;
    private RelativeLayout rlayout_member, rlayout_location;
    /**
     * Last successful detail response; it stays null until getData succeeds, so the location and
     * leader-avatar taps do nothing before then.
     */
    private GroupDetailInfo info;
    /**
     * teamId comes from the "teamId" intent extra and memberId from the current user; both are
     * sent with every request made from this screen.
     */
    private String teamId, memberId;

    /**
     * Screen height in pixels, used to place the leader menu popup near the bottom of the screen.
     */
    private int screenHeight;
    /**
     * This activity's window attributes, reused to dim the screen to alpha 0.5 while the popup is
     * open and to restore alpha 1.0 when it closes.
     */
    private WindowManager.LayoutParams p_lp;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        initData();
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needReload starts true, so the first resume after onCreate always loads; later resumes
        // reload only after an "editGroup" event, so returning to the screen does not always
        // trigger a request.
        if (needReload) {
            needReload = false;
            getData();
        }
    }

    private void initData() {
        screenHeight = new ScreenInfo(act).getHeight();
        window = act.getWindow();
        p_lp = window.getAttributes();
        memberId = UserInfo.getUserInfo().getMemberId();
        teamId = getIntent().getStringExtra("teamId");
        // Registration lets onEvent receive PushEvents; onDestroy undoes it so the bus stops
        // delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Initialised when the object is constructed, before onCreate, so it is already true on the
     * first onResume.
     */
    private boolean needReload = true;

    /**
     * EventBus calls this by its method-name convention for each posted PushEvent; it only marks
     * the data stale, and the fetch itself waits for the next onResume.
     */
    public void onEvent(PushEvent event) {
        String msg = event.getMsg();
        if ("editGroup".equals(msg)) {
            needReload = true;
        }
    }

    private void initLayout() {
        text_group_name = (TextView) findViewById(R.id.text_group_name);
        text_group_desc = (TextView) findViewById(R.id.text_group_desc);
        text_group_location = (TextView) findViewById(R.id.text_group_location);
        text_leader_name = (TextView) findViewById(R.id.text_leader_name);
        text_group_quite = (TextView) findViewById(R.id.text_group_quite);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        civ_head_leader = (ImageView) findViewById(R.id.civ_head_leader);

        rlayout_member = (RelativeLayout) findViewById(R.id.rlayout_member);
        rlayout_location = (RelativeLayout) findViewById(R.id.rlayout_location);

        // Two rows of up to four member slots each; setMember shows or hides the rows according to
        // the member count.
        view_member_list1 = findViewById(R.id.view_member_list1);
        view_member_list2 = findViewById(R.id.view_member_list2);

        rlayout_member.setOnClickListener(this);
        rlayout_location.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        text_group_quite.setOnClickListener(this);

        civ_head_leader.setOnClickListener(this);
    }

    private void getData() {
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", memberId);
            params.put("teamId", teamId);
            // The anonymous TypeToken subclass captures the full generic type
            // TaskResult<GroupDetailInfo>, so the JSON body can be parsed into GroupDetailInfo
            // despite type erasure.
            Type type = new TypeToken<TaskResult<GroupDetailInfo>>() {
            }.getType();
            HttpUtil.postTaskJson(0, "https://www.app.example/app/v2/infor/teamDetail", params, type,
                    new TaskHttpCallBack<GroupDetailInfo>() {
                        @Override
                        public void success(int tag,
                                            TaskResult<GroupDetailInfo> json) {
                            // Views are updated only when the call succeeded and carried a body;
                            // otherwise the screen keeps whatever it showed before.
                            if (json.body != null && json.isSuccess()) {
                                info = json.body;

                                // 小组名称
                                text_group_name.setText(info.teamName);

                                // 小组简介
                                text_group_desc.setText(info.teamDesc);

                                // 组长名字
                                text_leader_name.setText(info.nick);

                                // 小组位置
                                text_group_location.setText(info.position);

                                // 组长头像
                                ImageLoaderUtil.displaySrcImageView(
                                        civ_head_leader, info.head, 0);

                                // A null member list leaves the member rows and avatars as they
                                // were.
                                if (info.leaguerList != null) {
                                    setMember(info.leaguerList);
                                }

                                // isJoin 1 means the current member belongs to the group. The
                                // leader (coachId equal to memberId) gets the more menu, other
                                // members get the quit button, and non-members get neither.
                                if (info.isJoin == 1) {
                                    if (info.coachId.equals(memberId)) {
                                        ViewTool.setViewsVisible(iv_more);
                                        ViewTool.setViewsGone(text_group_quite);
                                    } else {
                                        ViewTool.setViewsVisible(text_group_quite);
                                        ViewTool.setViewsGone(iv_more);
                                    }
                                } else {
                                    ViewTool.setViewsGone(iv_more, text_group_quite);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出小组
     */
    private void quitGroup() {
        // Asks the server to remove memberId from teamId; when the body's isSuccess is true, the
        // screen closes and a "REFRESH_GROUP" PushEvent tells other subscribers to reload their
        // group data.
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", memberId);
            params.put("teamId", teamId);
            Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
            }.getType();
            HttpUtil.postTaskJson(0, "https://www.app.example/app/v2/infor/quitLeaguer", params, type,
                    new TaskHttpCallBack<Map<String, Object>>() {

                        @Override
                        public void success(int tag,
                                            TaskResult<Map<String, Object>> json) {
                            if (json.body != null && json.isSuccess()) {
                                Map<String, Object> body = json.body;
                                boolean isSuccess = (Boolean) body
                                        .get("isSuccess");
                                if (isSuccess) {
                                    finish();
                                    EventBus.getDefault().post(new PushEvent("REFRESH_GROUP"));
                                }
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View view_member_list1, view_member_list2;

    /**
     * 设置成员
     *
     * @param list
     */
    private void setMember(ArrayList<GroupMemberInfo> list) {
        // Sets row visibility by count: 0 hides both rows, 1 to 4 shows only the first row, and 5
        // or more shows both. For example, 6 members shows two rows, with the first two slots of
        // the second row filled.
        int size = list.size();
        if (size <= 0) {
            ViewTool.setViewsGone(view_member_list1, view_member_list2);
        } else if (size > 0 && size <= 4) {
            ViewTool.setViewsVisible(view_member_list1);
            ViewTool.setViewsGone(view_member_list2);
        } else {
            ViewTool.setViewsVisible(view_member_list1, view_member_list2);
        }

        // Runs even for an empty list, where the fill loop below runs zero times.
        setUserHeadImg(list);
    }

    /**
     * 设置参与者头像
     */
    private void setUserHeadImg(final ArrayList<GroupMemberInfo> leaguerList) {
        // Slots are collected in display order, with indices 0 to 3 in the first row and 4 to 7 in
        // the second, matching positions in leaguerList.
        ArrayList<ImageView> readIvs = new ArrayList<ImageView>();
        readIvs.add((ImageView) view_member_list1.findViewById(R.id.civ_head1));
        readIvs.add((ImageView) view_member_list1.findViewById(R.id.civ_head2));
        readIvs.add((ImageView) view_member_list1.findViewById(R.id.civ_head3));
        readIvs.add((ImageView) view_member_list1.findViewById(R.id.civ_head4));
        readIvs.add((ImageView) view_member_list2.findViewById(R.id.civ_head1));
        readIvs.add((ImageView) view_member_list2.findViewById(R.id.civ_head2));
        readIvs.add((ImageView) view_member_list2.findViewById(R.id.civ_head3));
        readIvs.add((ImageView) view_member_list2.findViewById(R.id.civ_head4));

        ArrayList<TextView> names = new ArrayList<TextView>();
        names.add((TextView) view_member_list1.findViewById(R.id.text_member_name1));
        names.add((TextView) view_member_list1.findViewById(R.id.text_member_name2));
        names.add((TextView) view_member_list1.findViewById(R.id.text_member_name3));
        names.add((TextView) view_member_list1.findViewById(R.id.text_member_name4));

        names.add((TextView) view_member_list2.findViewById(R.id.text_member_name1));
        names.add((TextView) view_member_list2.findViewById(R.id.text_member_name2));
        names.add((TextView) view_member_list2.findViewById(R.id.text_member_name3));
        names.add((TextView) view_member_list2.findViewById(R.id.text_member_name4));

        int readListSize = leaguerList.size();
        // Only the first eight members get a slot; with 10 members indexMax is 8, and members 9
        // and 10 are not shown here.
        final int indexMax = Math.min(8, readListSize);
        for (int j = 0; j < indexMax; j++) {
            // A final copy of the loop index, so each click listener opens the member in its own
            // slot.
            final int fposition = j;
            final String name = leaguerList.get(j).nick;
            names.get(j).setText(name);
            final String head = leaguerList.get(j).head;
            final ImageView iv_head = readIvs.get(j);
            iv_head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dynIntent;
                    // isCoach 1 or 2 opens UserInfoActivity and any other value opens
                    // DynamicActivity; both receive the value as userType, along with the member's
                    // memberId.
                    int iscoach = leaguerList.get(fposition).isCoach;
                    if (1 == iscoach || 2 == iscoach) {
                        dynIntent = new Intent(act, UserInfoActivity.class);
                        dynIntent.putExtra("userType", iscoach);
                    } else {
                        dynIntent = new Intent(act, DynamicActivity.class);
                        dynIntent.putExtra("userType", iscoach);
                    }
                    dynIntent.putExtra("memberId", leaguerList.get(fposition).memberId);
                    startActivity(dynIntent);
                }
            });

            // R.drawable.icon_def_head is passed as the default head image for this slot.
            ImageLoaderUtil.displaySrcImageView(iv_head, head,
                    R.drawable.icon_def_head);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                popSelect(v);
                break;
            case R.id.text_group_quite:
                quitGroup();
                break;

            // The location tap launches map navigation from the user's saved position to the
            // group's position.
            case R.id.rlayout_location:
                if (info == null) {
                    break;
                }
                // The user's last coordinates are stored as strings under "lon" and "lat" in the
                // "location.db" preferences; a missing key parses as 0.
                SharedPreferences mSharedPreferences = getSharedPreferences("location.db",
                        Context.MODE_PRIVATE);
                double myLon = Double.parseDouble(mSharedPreferences.getString(
                        "lon", "0"));
                double myLat = Double.parseDouble(mSharedPreferences.getString(
                        "lat", "0"));// 我在高德地图中的经纬
                // Empty coordinates from the server are turned into "0" so that parseDouble never
                // receives an empty string.
                String iLon = info.longitude.equals("") ? "0" : info.longitude;
                String iLat = info.latitude.equals("") ? "0" : info.latitude;
                double targetLon = Double.parseDouble(iLon);
                double targetLat = Double.parseDouble(iLat);
                // An empty city falls back to a fixed default city name that is passed to MapUtil.
                String city = info.city.equals("") ? "广州" : info.city;
                MapUtil.callMap(act, myLon, myLat, targetLon, targetLat,
                        info.position, city);
                break;
            case R.id.civ_head_leader:
                if (info == null) {
                    break;
                }
                // The leader avatar always opens DynamicActivity for coachId and passes userType
                // as the string "1".
                Intent dynIntent = new Intent(act, DynamicActivity.class);
                dynIntent.putExtra("memberId", info.coachId);
                dynIntent.putExtra("userType", "1");
                startActivity(dynIntent);
                break;
            case R.id.rlayout_member:
                // The member area opens the full member list, which needs only the teamId.
                Intent intent = new Intent(act, GroupMemberActivity.class);
                intent.putExtra("teamId", teamId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 选择菜单
     */
    private void popSelect(View v) {
        // Builds the leader's popup menu at the bottom of the screen. The edit entry is hidden,
        // the second entry opens GroupDismissActivity for this team, and the third entry only
        // closes the menu.
        View pop_photo_view = LayoutInflater.from(act).inflate(
                R.layout.pop_photo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);

        // A new PopupWindow is created on each call, and all the listeners below are wired to this
        // instance.
        final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
        popPhoto.setHeight(lp.height);
        popPhoto.setWidth(lp.width);
        // A background drawable, together with outside touch and focus, lets a tap outside the
        // popup or the back key dismiss it. Dismissing it triggers the listener that restores
        // window alpha.
        popPhoto.setBackgroundDrawable(new BitmapDrawable());
        popPhoto.setOutsideTouchable(true);
        popPhoto.setFocusable(true);

        popPhoto.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                p_lp.alpha = 1.0f;
                window.setAttributes(p_lp);
            }
        });

        if (popPhoto.isShowing()) {
            popPhoto.dismiss();
        } else {
            // The window is dimmed before the popup is shown; the dismiss listener undoes this
            // however the popup closes.
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0,
                    screenHeight - popPhoto.getHeight());
        }

        TextView edit = (TextView) pop_photo_view.findViewById(R.id.paizhao);
        edit.setText("编辑");
        // The edit entry is hidden, so its click listener cannot fire while it stays gone.
        edit.setVisibility(View.GONE);
        edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popPhoto.dismiss();
            }
        });

        TextView dismiss = (TextView) pop_photo_view.findViewById(R.id.xiangce);
        dismiss.setText("解散小组");
        dismiss.findViewById(R.id.xiangce).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                        // The popup is dismissed first, which clears the dimming before the
                        // dismissal screen opens.
                        Intent intent = new Intent(act,
                                GroupDismissActivity.class);
                        intent.putExtra("teamId", teamId);
                        startActivity(intent);
                    }
                });

        pop_photo_view.findViewById(R.id.quite).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                    }
                });
    }

}
