/*
 * Signs a member in with mobile number and password: login checks the trimmed fields, then
 * LoginUtils.login sends them through a callback built with showDialog. On a successful answer,
 * loginSuccess stores the account in UserInfo, the local database and the shared preferences. It
 * then starts the chat library and opens either the body data form or the main screen before
 * closing this one. Field errors show in a PopwinToast; a failed answer toasts the server's desc,
 * and any request error shows a generic network message.
 */
package com.galtenor.student.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galtenor.student.MainActivity;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ValidTool;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;
import com.galtenor.student.util.su.LoginUtils;
import com.galtenor.student.view.PopwinToast;

/**
 * 登录: mobile number and password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMobile, etPwd; // 手机号,密码

    /**
     * Shows the validation messages from login.
     */
    private PopwinToast mPopToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AQuery aq = AQuery.get(act);
        aq.id(R.id.headMiddle).text("登录");
        mPopToast = new PopwinToast(this);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        aq.id(R.id.tv_login).clicked(this);
        aq.id(R.id.tv_register).clicked(this);
        aq.id(R.id.tv_forget_pwd).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Register and forgot-password open their screens without closing this one.
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(act, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(act, ForgetPwd1Activity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        final String mobile = etMobile.getText().toString().trim();
        // Both fields are trimmed, so spaces around the password are neither checked, sent nor
        // stored.
        final String pwd = etPwd.getText().toString().trim();
        // Checks run in order and only the first failure is shown: mobile format, then empty
        // password, then the length check with 6.
        if (!ValidTool.validMoble(mobile)) {
            mPopToast.show("", "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(pwd)) {
            mPopToast.show("", "请输入密码");
        } else if (!ValidTool.checkLenMinMax(pwd, 6)) {
            mPopToast.show("", "密码不能少于6位");
        } else {
            LoginUtils.login(act, 1, mobile, pwd, new DialogTaskHttpCallback.Build<SuperMember>(act).showDialog()
                    .callback(new TaskHttpCallBack<SuperMember>() {
                        @Override
                        public void success(int tag, TaskResult<SuperMember> json) {
                            // A reply can arrive but still fail; in that case its desc is shown
                            // instead of signing in.
                            if (json.isSuccess()) {
                                loginSuccess(mobile, pwd, json.body);
                            } else {
                                ToastTool.show(act, "登陆失败", json.desc);
                            }
                        }

                        @Override
                        public void error(int tag, String desc) {
                            // Timeouts and network failures share the same toast.
                            ToastTool.showNetworkError(act);
                        }
                    }).build());
        }
    }

    /**
     * Stores the user (database and the userInfo preferences), connects the chat and goes on:
     * to the body data form when the member has none yet, else to the main screen.
     */
    private void loginSuccess(String mobile, String pwd, SuperMember body) {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setMobile(mobile);
        userInfo.setPassword(pwd);
        userInfo.clear();
        userInfo.dealUser(body.member);
        userInfo.setIsBody(body.isBody);
        userInfo.setLogin(true);
        userInfo._id = null;
        UserInfoServiceImpl.create().insert(userInfo);
        // This sign-in stores loginType "0". memberId is read after dealUser, so it is the new
        // member's id.
        MApplication.sharedPreferences.putString("account", mobile);
        MApplication.sharedPreferences.putString("password", pwd);
        MApplication.sharedPreferences.putString("loginType", "0");
        MApplication.sharedPreferences.putString("memberId", userInfo.getMemberId());
        MApplication.sharedPreferences.commit();
        // The chat library is started only after the account is saved.
        LoginUtils.initImLib(act);

        Intent intent;
        // isBody 0 sends the member to the body data form with edit 4; any other value goes to the
        // main screen.
        if (userInfo.getIsBody() == 0) {
            intent = new Intent(act, PeopleInfoActivity.class);
            intent.putExtra("memberId", userInfo.getMemberId());
            intent.putExtra("edit", 4);
        } else {
            intent = new Intent(act, MainActivity.class);
        }
        startActivity(intent);
        // Closing the login screen keeps Back from returning to it.
        finish();
    }
}
