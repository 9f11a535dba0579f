/*
 * Shows the details of one customized course order identified by the "lcrid" intent extra.
 * onCreate reads the extra, creates one MediaPlayer, binds views and click listeners, then posts
 * the member id and lcrid to the server. On a successful, non-empty reply the result is stored in
 * rootDetail and setLayoutData fills the coach, description, voice row and course fields. Clicks
 * other than back do nothing until rootDetail is set. Tapping the voice row plays the course audio
 * through the shared player with a frame animation, and onDestroy releases that player.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CustomizedRoot;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.view.LevelStartView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizedDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null if the extra is absent, in which case JSONObject.put with a null value leaves the key
     * out of the request.
     */
    private String lcrid;
    private ImageView iv_back, civ_head, civ_sign, iv_voice, iv_bg;
    private View view_course;
    private TextView tv_coach_name, tv_course_name, tv_time, tv_num, tv_desc,
            tv_seconds, tv_equipment;
    private RelativeLayout rlayout_head, rlayout_voice;
    /**
     * One player serves every playback; playVoice resets it before each new source, and onDestroy
     * releases it and clears the field.
     */
    private MediaPlayer player;
    /**
     * Kept in a field so the completion listener can stop the same drawable that onPrepared
     * started.
     */
    private android.graphics.drawable.AnimationDrawable aDrawable;

    private LevelStartView levelStartView;
    /**
     * Null until a successful reply arrives; onClick checks it so early taps are ignored.
     */
    private CustomizedRoot rootDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized_detail);

        initData();
        initLayout();
        getServiceData();
    }

    private void initData() {
        lcrid = getIntent().getStringExtra("lcrid");
        player = new MediaPlayer();
    }

    @Override
    protected void onDestroy() {
        if (null != player) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void initLayout() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rlayout_head = (RelativeLayout) findViewById(R.id.rlayout_head);
        civ_head = (ImageView) findViewById(R.id.civ_head);
        civ_sign = (ImageView) findViewById(R.id.civ_sign);
        view_course = findViewById(R.id.view_course);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_equipment = (TextView) findViewById(R.id.tv_equipment);
        levelStartView = (LevelStartView) findViewById(R.id.levelStartView);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        rlayout_voice = (RelativeLayout) findViewById(R.id.rlayout_voice);
        tv_seconds = (TextView) findViewById(R.id.tv_seconds);

        rlayout_head.setOnClickListener(this);
        rlayout_voice.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        view_course.setOnClickListener(this);
    }

    private void getServiceData() {
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("lcrid", lcrid);

            // The callback acts only on success with a body; otherwise rootDetail stays null and
            // the layout keeps its defaults.
            HttpUtil.postTaskJson(0, "http://www.coursehub.example/coursehub/v2/lbsorder/lookcustom",
                    params,
                    new TypeToken<TaskResult<CustomizedRoot>>() {
                    }.getType(),
                    new TaskHttpCallBack<CustomizedRoot>() {

                        @Override
                        public void success(int tag, TaskResult<CustomizedRoot> json) {
                            if (json.isSuccess()) {
                                if (null != json.body) {
                                    rootDetail = json.body;
                                    setLayoutData();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLayoutData() {
        // member, course and course.courseDetail are dereferenced without checks, so the reply
        // must contain all three; individual text fields fall back to "" when null.
        ImageLoaderUtil.displaySrcImageView(civ_head, rootDetail.member.head, R.drawable.icon_def_head);
        // utype 1 picks img_sign_z and any other value img_sign_b; the same utype is later sent as
        // a string extra to UserInfoActivity.
        if (rootDetail.member.utype == 1) {
            civ_sign.setImageResource(R.drawable.img_sign_z);
        } else {
            civ_sign.setImageResource(R.drawable.img_sign_b);
        }
        tv_coach_name
                .setText(null != rootDetail.member.nick ? rootDetail.member.nick
                        : "");
        if (null != rootDetail.course.remark && !rootDetail.course.remark.equals("")) {
            tv_desc.setText(rootDetail.course.remark);
            tv_desc.setVisibility(View.VISIBLE);
        } else {
            tv_desc.setVisibility(View.GONE);
        }

        // The voice row shows only for a non-empty video path; e.g. videoTimes 12 renders
        // "12's语音".
        if (null != rootDetail.course.video && !rootDetail.course.video.equals("")) {
            tv_seconds.setText(rootDetail.course.videoTimes + "'s语音");
            rlayout_voice.setVisibility(View.VISIBLE);
            rlayout_voice.setOnClickListener(this);
        } else {
            rlayout_voice.setVisibility(View.GONE);
        }

        tv_course_name
                .setText(null != rootDetail.course.courseDetail.courseName ? rootDetail.course.courseDetail.courseName
                        : "");
        levelStartView.markSelect(rootDetail.course.courseDetail.courseDiff);
        tv_time.setText(DateTool.second2StandardTime(rootDetail.course.courseDetail.courseLong));
        tv_equipment
                .setText(null != rootDetail.course.courseDetail.courseHickey ? rootDetail.course.courseDetail.courseHickey
                        : "");
        // A count of 0 shows an empty label instead of "0人参加"; e.g. 35 shows "35人参加".
        tv_num.setText(rootDetail.course.courseDetail.courseRead != 0 ? rootDetail.course.courseDetail.courseRead
                + "人参加" : "");

    }

    private void playVoice(String soundPath) {
        // reset returns the player to idle so setDataSource is allowed again, whether a previous
        // clip finished or is still playing.
        player.reset();
        Log.i("TAG", "Voice=" + soundPath);
        try {
            player.setDataSource(soundPath);
            // prepareAsync returns at once; playback and the animation start only in onPrepared,
            // once the source is ready.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    iv_voice.setImageResource(R.drawable.anima_frame_voice);

                    aDrawable = (AnimationDrawable) iv_voice.getDrawable();
                    aDrawable.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // When the clip ends, the animation stops and the icon returns to the static
                    // level-3 image.
                    aDrawable.stop();
                    iv_voice.setImageResource(R.drawable.img_animat_voice_level3);
                }
            });
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Back always works; every other target dereferences rootDetail, so those taps are dropped
        // until the detail load has succeeded.
        if (null == rootDetail && v.getId() != R.id.iv_back) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlayout_head:// 教练头像
                Intent toCoach = new Intent();
                toCoach.setClass(this, UserInfoActivity.class);
                toCoach.putExtra("memberId", rootDetail.course.coachId);
                toCoach.putExtra("userType", "" + rootDetail.member.utype);
                startActivity(toCoach);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.view_course: // 课程简介
                Intent intent = new Intent();
                intent.setClass(act, CourseDetailNewActivity.class);
                intent.putExtra("courseId", rootDetail.course.courseId);
                startActivity(intent);
                // The count is raised by one locally and the label redrawn, so returning from the
                // course screen shows e.g. 35 as "36人参加" without a reload.
                rootDetail.course.courseDetail.courseRead += 1;
                tv_num.setText(rootDetail.course.courseDetail.courseRead != 0 ? rootDetail.course.courseDetail.courseRead
                        + "人参加" : "");
                break;
            case R.id.rlayout_voice:// 播放语音
                // Reachable only while the voice row is visible, which setLayoutData allows only
                // for a non-empty video path.
                String soundPath = rootDetail.course.video;
                playVoice(soundPath);
                break;
        }
    }
}
