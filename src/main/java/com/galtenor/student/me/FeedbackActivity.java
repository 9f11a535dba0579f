/*
 * Sends free-text user feedback. A watcher shows the live character count, and submit refuses
 * empty text, then posts the member id and the raw text to the feedback endpoint. The activity
 * finishes only when the server reports success. No loading dialog is shown, and a failure leaves
 * the form open.
 */
package com.galtenor.student.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextViewUtil textUtil;
    private ImageViewUtil imageUtil;

    private EditText content;
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // The helpers are created before initView because it uses them to set up the header.
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);

        initView();
    }

    private void initView() {
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
                .clicked(this);
        // The submit button is headRight1, and onClick matches on that id.
        textUtil.id(R.id.headRight1).visible().text("提交").clicked(this);
        textUtil.id(R.id.headMiddle).text("用户反馈");

        content = (EditText) findViewById(R.id.content);
        tv = (TextView) findViewById(R.id.content_ttv);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the raw length only; no limit is enforced on feedback text.
                tv.setText(s.length() + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1:// 返回
                finish();
                break;
            case R.id.headRight1:// 提交

                // The text is not trimmed. TextUtils.isEmpty only rejects null or length 0, so
                // text made only of spaces passes and is sent as it is.
                String contentText = content.getText().toString();

                if (TextUtils.isEmpty(contentText)) {
                    ToastTool.showShortMsg(act, "提交内容不能为空");
                } else {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("memberId", UserInfo.getUserInfo().getMemberId());
                        params.put("content", contentText);

                        // ajaxId 0 is passed back to the callback; only success is handled.
                        HttpUtil.postTaskJson(0, "http://api.example/app/restful/common/feedback", params,
                                new TypeToken<TaskResult<Map<String, Object>>>() {
                                }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                                    @Override
                                    public void success(int ajaxId, TaskResult<Map<String, Object>> json) {
                                        if (json.isSuccess()) {
                                            finish();
                                        }
                                    }

                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }
}
