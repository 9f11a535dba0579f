/*
 * Runs the first registration step, where the user enters a mobile number, asks for an SMS code
 * and then submits the number, code and password. Clicks go through onClick to getValidateCode or
 * register. getValidateCode checks the number, starts a 60-second TimeCount that locks the send
 * button, and posts the number. register checks the fields in order and, on a response with a
 * member id, passes the id, mobile and password to RegisterPersonalActivity and closes. The
 * register button's tag marks a request in flight, and onDestroy cancels the timer.
 */
package com.galtenor.student.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ValidTool;
import com.galtenor.student.view.PopwinToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册第一步
 * <p>
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /** The member being registered by the older root-package flow (RegisterinFormationActivity). */
    public static JSONObject user = new JSONObject();

    private AQuery aq;

    private EditText etMobile, etValidateCode, etPwd; // 手机号,验证码,密码
    private TextView tvSendValidateCode, tvRegister; // 发送验证码,注册

    private PopwinToast mPopToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_register);
        initView();
    }

    @Override
    protected void onDestroy() {
        // timeCount stays null until the first valid send request. Cancelling it here stops onTick
        // and onFinish from updating the send button after the screen is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        aq = AQuery.get(act);
        // 设置头部
        aq.id(R.id.headMiddle).text("注册赞健身");
        // clicked(this) routes the header back arrow to the left1 case in onClick.
        aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        mPopToast = new PopwinToast(this);
        // 初始化控件
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etValidateCode = (EditText) findViewById(R.id.et_validate_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvSendValidateCode = (TextView) findViewById(R.id.tv_send_validate_code);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        // 设置监听
        tvSendValidateCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_validate_code:
                // 获取验证码
                getValidateCode();
                break;
            case R.id.tv_register:
                // 验证注册信息
                register(v);
                break;
            case R.id.left1:
                // 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        // 验证手机合法性
        final String accept = etMobile.getText().toString().trim();
        if (!ValidTool.validMoble(accept)) {
            mPopToast.show("", "请输入正确的手机号码");

        } else {
            // The timer is created once and reused by later sends. It starts before the request
            // goes out, so the button is locked even if the request fails. While it ticks, onTick
            // keeps the button unclickable, which stops a second tap from reaching this point.
            if (timeCount == null) {
                // 60000 ms in total with a tick every 1000 ms, so the label counts down in whole
                // seconds for one minute.
                timeCount = new TimeCount(60000, 1000);
            }
            timeCount.start();

            try {
                // 发送接口
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", accept);
                // The TypeToken tells the parser the generic result type TaskResult<Map<String,
                // Object>>. The builder wraps the success handler with this activity and asks for
                // a dialog through showDialog.
                HttpUtil.postTaskJson(4, "http://www.service.example/app/restful/login/sendCode", jsonObject, new TypeToken<TaskResult<Map<String, Object>>>() {
                }.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {
                    public void success(int tag, TaskResult<Map<String, Object>> json) {
                        if (json.isSuccess()) {
                            mPopToast.show("", "验证码已发送,请注意查收");
                        } else {
                            // Shows the desc text that the server returned with the failed result.
                            mPopToast.show("", "" + json.desc);
                        }
                    }
                }).build());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 注册
     */
    private void register(final View v) {
        // The tag is null on the first tap and true while a request is pending, so repeated taps
        // are ignored. Every validation failure below sets it back to false, and end() does the
        // same once a request has been handled.
        if (v.getTag() == null || !(Boolean) v.getTag()) {
            v.setTag(true);

            // 获取界面数据
            final String mobile = etMobile.getText().toString().trim();
            final String code = etValidateCode.getText().toString().trim();
            final String pwd = etPwd.getText().toString().trim();

            // 验证手机合法性
            if (!ValidTool.validMoble(mobile)) {
                mPopToast.show("", "请输入正确的手机号码");
                v.setTag(false);
            } else if (TextUtils.isEmpty(code)) { // 验证码
                mPopToast.show("", "请输入验证码");
                v.setTag(false);
            } else if (TextUtils.isEmpty(pwd)) { // 密码
                mPopToast.show("", "请输入密码");
                v.setTag(false);
            } else if (!ValidTool.checkLenMinMax(pwd, 6)) {
                mPopToast.show("", "密码不能少于6位");
                v.setTag(false);
            } else {

                try {
                    // 发送接口
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("password", pwd);
                    jsonObject.put("validCode", code);
                    HttpUtil.postTaskJson(4, "https://www.service.example/app/restful/login/register2Simplify", jsonObject, new TypeToken<TaskResult<Member>>() {
                    }.getType(), new DialogTaskHttpCallback.Build<Member>(act).showDialog().callback(new TaskHttpCallBack<Member>() {
                        public void success(int tag, TaskResult<Member> json) {
                            // Success alone is not enough: the next screen needs a member id, so
                            // the body must exist and carry a non-empty memberId.
                            if (json.isSuccess() && json.body != null && !TextUtils.isEmpty(json.body.memberId)) {
                                // 注册成功!进入填写个人信息界面
                                ToastTool.showShortMsg(act, "注册成功");
                                Intent intent = new Intent(act, RegisterPersonalActivity.class);
                                // These extra keys must match the ones RegisterPersonalActivity
                                // reads: mobile and password in initView, and the member id in
                                // commit.
                                intent.putExtra("EXTRA_PARAMS_MEMBERID", json.body.memberId);
                                intent.putExtra("EXTRA_PARAMS_MOBILE", mobile);
                                intent.putExtra("EXTRA_PARAMS_PASSWORD", pwd);
                                startActivity(intent);
                                // Closing this step means pressing back from the profile screen
                                // does not return to the code form.
                                finish();
                            } else {
                                // 注册失败!
                                mPopToast.show("", "" + json.desc);
                            }
                        }

                        ;

                        // end is overridden to clear the tag so the register button accepts taps
                        // again. super.end is called first so the base handling still runs.
                        public void end(int tag) {
                            super.end(tag);
                            v.setTag(false);
                        }

                        ;
                    }).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 计数器
    TimeCount timeCount;

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the button is re-enabled, labelled for resending and given
            // its normal background.
            tvSendValidateCode.setClickable(true);
            tvSendValidateCode.setText("重新发送");
            tvSendValidateCode.setBackgroundResource(R.drawable.shape_bg_code_default);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick sets the locked state again.
            tvSendValidateCode.setClickable(false);
            tvSendValidateCode.setBackgroundResource(R.drawable.shape_bg_code_disable);
            // Integer division drops the milliseconds. For example, 45500 ms left shows 45.
            tvSendValidateCode.setText("重新发送(" + millisUntilFinished / 1000 + ")s");
        }
    }
}
