/*
 * Lets the user change their password using three fields: old, new, and new again. The header's
 * save button checks the input locally, then posts it to the updatePassword endpoint. A loading
 * dialog is shown for the length of the request. If the server reports success, the app clears the
 * login, stops push and IM, exits and opens LoginActivity. If the server rejects the change, its
 * desc text is shown.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskIHttpCallBack;
import com.galtenor.student.register.LoginActivity;
import com.galtenor.student.util.ToastTool;

import io.rong.imlib.RongIMClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextViewUtil textUtil;
    private EditText old_pwd, new_pwd, new_pwd2;
    private ImageViewUtil imageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        new_pwd2 = (EditText) findViewById(R.id.new_pwd2);
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);
        // The back arrow and the save text both send their clicks to this activity's onClick,
        // which tells them apart by view id.
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        textUtil.id(R.id.headRight).text("保存").visible().clicked(this);
        textUtil.id(R.id.headMiddle).text("修改密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1: //返回
                finish();
                break;
            case R.id.headRight: //保存
                String s_old_pwd = old_pwd.getText().toString();
                String s_new_pwd = new_pwd.getText().toString();
                String s_new_pwd2 = new_pwd2.getText().toString();
                int len;
                // Checks run in this order: all fields filled, the two new entries equal, then the
                // length is between 6 and 12 inclusive. For example, "abc12" (5 characters) is
                // rejected and "abc123" passes.
                if (s_old_pwd.equals("") || s_new_pwd.equals("") || s_new_pwd2.equals("")) {
                    ToastTool.showShortMsg(act, "密码不能为空");
                    return;
                }
                if (s_new_pwd.equals(s_new_pwd2)) {
                    len = s_new_pwd.length();
                    if (len < 6 || len > 12) {
                        ToastTool.showShortMsg(act, "请输入6到12位英文或数字");
                    } else {
                        updatePassword(s_old_pwd, s_new_pwd);
                    }
                } else {
                    ToastTool.showShortMsg(act, "两次输入的密码不一致");
                }
                break;
        }
    }

    private void updatePassword(String oldPsd, String newPsd) {
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            // confirmPsd gets newPsd because onClick has already checked that the two new entries
            // are equal.
            params.put("confirmPsd", newPsd);
            params.put("oldPsd", oldPsd);
            params.put("newPsd", newPsd);
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/updatePassword", params, new TypeToken<TaskResult<Map<String, Object>>>() {
            }.getType(), new TaskIHttpCallBack<Map<String, Object>>() {
                @Override
                public void success(int tag, TaskResult<Map<String, Object>> json) {
                    // Success is checked at two levels: isSuccess on the reply for the request
                    // itself, and the body's isSuccess flag for the password change.
                    if (json.isSuccess()) {
                        boolean isSuccess = (Boolean) json.body.get("isSuccess");
                        if (isSuccess) {
                            // The session is torn down before LoginActivity starts, so the user
                            // has to sign in again with the new password. MApplication.exit is
                            // called both before and after startActivity.
                            UserInfo.getUserInfo().loginOut();
                            JPushInterface.stopPush(act);
                            RongIMClient.getInstance().disconnect();
                            MApplication.exit();
                            Intent intent = new Intent(act, LoginActivity.class);
                            startActivity(intent);
                            MApplication.exit();
                        } else {
                            ToastTool.showShortMsg(act, json.desc + "");
                        }
                    } else {
                        ToastTool.showShortMsg(act, json.desc + "");
                    }
                }

                @Override
                public void start(int tag) {
                    // The loading dialog opened here is closed in end, which runs after both
                    // success and error.
                    DialogView.creatLoadingDialog(act,"loading",R.drawable.logo);
                }

                @Override
                public void error(int tag, String desc) {
                    // A transport failure shows a generic failure toast instead of the server's
                    // desc text.
                    ToastTool.showShortMsg(act, "密码修改失败");
                }

                @Override
                public void end(int tag) {
                    DialogView.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
