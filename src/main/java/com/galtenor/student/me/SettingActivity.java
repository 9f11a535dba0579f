/*
 * Routes each settings row to its screen and runs logout. Logout resets the stored user and
 * preferences, stops push, disconnects the IM client, calls MApplication.exit and then starts the
 * login screen.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.register.LoginActivity;

import io.rong.imlib.RongIMClient;

/**
 * 设置: change password, feedback, about, and logout (as ModifyPasswordActivity logs out).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting);
        new ImageViewUtil(act).id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        new TextViewUtil(act).id(R.id.headMiddle).text("设置");
        // All four rows share this activity as their click listener and are told apart by id in
        // onClick.
        for (int id : new int[]{R.id.tv_modify_password, R.id.tv_feedback, R.id.tv_about, R.id.tv_logout}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1: // 返回
                finish();
                break;
            case R.id.tv_modify_password:
                startActivity(new Intent(act, ModifyPasswordActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(act, FeedbackActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(act, AboutActivity.class));
                break;
            case R.id.tv_logout: // 退出登录
                // loginOut replaces the UserInfo singleton with an empty one and clears the shared
                // preferences, so any later getUserInfo call sees no member id.
                UserInfo.getUserInfo().loginOut();
                JPushInterface.stopPush(act);
                RongIMClient.getInstance().disconnect();
                MApplication.exit();
                // The login screen is started after MApplication.exit; this activity does not call
                // finish itself here.
                startActivity(new Intent(act, LoginActivity.class));
                break;
            default:
                break;
        }
    }
}
