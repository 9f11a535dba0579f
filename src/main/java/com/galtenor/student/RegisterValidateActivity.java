/*
 * Drives the phone-verification step of registration. The number arrives as the "mobile" intent
 * extra and is shown on screen. The submit button posts it with the typed code to the validCode
 * endpoint, and a successful result opens RegisterinFormationActivity. A TimeCount countdown
 * starts as soon as the view is set up and keeps the resend label disabled while it runs. When the
 * countdown finishes, the label gets a click handler that posts to the sendCode endpoint, and a
 * successful send starts a fresh countdown, so resends are limited to one per minute.
 */
package com.galtenor.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册验证填写页面
 */
public class RegisterValidateActivity extends BaseActivity implements OnClickListener {

    private TextViewUtil textUtil;
    private ImageViewUtil imageUtil;
    /**
     * Taken once from the intent extra in initview and sent unchanged with every verification
     * request; if the extra is absent this is null and the label stays empty.
     */
    private String mobile;
    /**
     * Holds the current countdown and is replaced on each successful resend; onDestroy cancels
     * whichever one is current.
     */
    private TimeCount time;
    private TextView tv_new_send;
    private EditText registertwo_checking;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_validate);
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);
        initview();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching tv_new_send after the activity is
        // gone; the null check covers a destroy before initview has run.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void initview() {
        mobile = getIntent().getStringExtra("mobile");
        textUtil.id(R.id.registertwo_textphone).text(mobile);
        // The left header image acts as a back button that is routed to onClick and closes this
        // screen.
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
                .clicked(this);
        textUtil.id(R.id.headMiddle).text("手机验证");
        imageUtil.id(R.id.registertwo_commit).clicked(this);

        tv_new_send = (TextView) findViewById(R.id.tv_new_send);
        registertwo_checking = (EditText) findViewById(R.id.registertwo_checking);
        // 60000 ms total with a 1000 ms step gives about sixty onTick calls, counting the label
        // down from roughly 59 to 0 before onFinish enables resending.
        time = new TimeCount(60000, 1000);
        time.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1:
                finish();
                break;
            case R.id.registertwo_commit:
                // The code goes to the server exactly as typed; nothing is checked locally, so an
                // empty field still triggers a request.
                String resetCode = registertwo_checking.getText().toString();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("validCode", resetCode);
                    // Request tag 4 with a dialog-showing callback; the body is {"mobile": ...,
                    // "validCode": ...} and the reply is parsed as a TaskResult wrapping a
                    // string-keyed map.
                    HttpUtil.postTaskJson(4, "https://www.fitapp.example/fitapp/restful/login/validCode", jsonObject,
                            new TypeToken<TaskResult<Map<String, Object>>>() {
                            }.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(this).showDialog()
                                    .callback(new TaskHttpCallBack<Map<String, Object>>() {
                                        @Override
                                        public void success(int tag,
                                                            TaskResult<Map<String, Object>> json) {
                                            // Only isSuccess() matters here; the map in the reply
                                            // body is not read.
                                            if (json.isSuccess()) {
                                                Intent intent = new Intent(act,
                                                        RegisterinFormationActivity.class);
                                                startActivity(intent);
                                                // Finishing after starting the next screen removes
                                                // this step from the back stack, so going back from
                                                // the information page skips verification.
                                                finish();
                                            } else {
                                                // Any unsuccessful result is reported as a wrong
                                                // code, whatever reason the server gave.
                                                ToastTool.showShortMsg(act, "验证码错误，请重新输入");
                                            }
                                        }
                                    }).build());
                } catch (Exception e) {
                    // Only a failure while building the JSON body ends up here; the request is
                    // then never sent.
                    e.printStackTrace();
                }
                break;
        }
    }

    // 倒计时
    class TimeCount extends CountDownTimer {
        /**
         * The arguments are passed straight to CountDownTimer: total duration in ms and tick
         * interval in ms.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Switches the label to the enabled background and plain resend text once the
            // countdown reaches zero.
            tv_new_send.setText("重新发送");
            tv_new_send.setBackgroundResource(R.drawable.send_code_read_bg);
            // Setting a click listener also makes the view clickable again, undoing the
            // setClickable(false) applied on every tick.
            tv_new_send.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the number back from the label filled in initview, so it matches the
                    // mobile field.
                    String mobile = textUtil.id(R.id.registertwo_textphone).getTextView()
                            .getText().toString();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile", mobile);
                        HttpUtil.postTaskJson(4, "http://www.fitapp.example/fitapp/restful/login/sendCode", jsonObject,
                                new TypeToken<TaskResult<Map<String, Object>>>() {
                                }.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
                                        .callback(new TaskHttpCallBack<Map<String, Object>>() {

                                            @Override
                                            public void success(int tag,
                                                                TaskResult<Map<String, Object>> json) {
                                                // A fresh TimeCount is created only on success;
                                                // after a failed send the label stays clickable for
                                                // another try.
                                                if (json.isSuccess()) {
                                                    ToastTool.showLongMsg(act, "验证码已发送");

                                                    time = new TimeCount(60000, 1000);
                                                    time.start();
                                                }

                                            }
                                        }).build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Repeated on every tick so the label cannot be tapped while counting, including right
            // after a new countdown replaces the old one.
            tv_new_send.setClickable(false);
            tv_new_send.setBackgroundResource(R.drawable.send_code_bg);
            // Integer division drops the fraction: 45300 ms left shows as "(45)s".
            tv_new_send.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")" + "s");
        }
    }
}
