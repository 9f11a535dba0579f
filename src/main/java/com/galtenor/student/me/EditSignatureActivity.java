/*
 * Edits a short profile text of at most 15 characters. The "signature" extra seeds the editor, and
 * a watcher keeps an "n/15" counter current. Save trims the text, refuses anything longer than 15
 * characters, and posts the member id plus the text under "solgan". On server success it returns
 * the trimmed text under saveResultKey with saveResultCode and finishes. Both fields are protected
 * so a subclass can change the result code and key.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人简介
 */
public class EditSignatureActivity extends BaseActivity implements  View.OnClickListener {
    public static final int EDIT_SIGN_REQUEST_CODE = 1001;//进入编辑个人简介页面请求码
    public static final int EDIT_SIGN_RESULT_CODE = 1002;//编辑个人简介成功后返回码
    /** Result code and extra key of the saved text; SignatureActivity sets 1004 and "solgan". */
    protected int saveResultCode = EDIT_SIGN_RESULT_CODE;
    /**
     * Both fields are read only inside the save success callback, so a subclass must set them
     * before a save completes.
     */
    protected String saveResultKey = "signature";

    private ImageView iv_back;//返回按钮
    private TextView text_title;//页面标题
    private TextView text_save;//保存按钮
    private TextView text_count;//个人简介字数计数器
    private EditText edit_signature;//编辑个人简介输入框

    /**
     * Never null after initData, which initLayout relies on when it calls length().
     */
    private String signature;//当前个人简介

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);

        // initData must run first, because initLayout reads signature for the editor text and the
        // counter.
        initData();
        initLayout();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        signature = getIntent().getStringExtra("signature");

        if (signature == null) {
            signature = "";
        }
    }

    /**
     * 初始化布局
     */
    private void initLayout() {

        iv_back = (ImageView) findViewById(R.id.left1);
        text_title = (TextView) findViewById(R.id.headMiddle);
        text_save = (TextView) findViewById(R.id.headRight);

        ViewTool.setViewsVisible(iv_back, text_save);

        iv_back.setImageResource(R.drawable.arrow_back);
        text_title.setText("个人简介");
        text_save.setText("保存");

        text_count = (TextView) findViewById(R.id.text_count);
        edit_signature = (EditText) findViewById(R.id.edit_signature);

        edit_signature.setText(signature);

        iv_back.setOnClickListener(this);
        text_save.setOnClickListener(this);

        // The counter is set once before the watcher exists and then tracks the raw, untrimmed
        // editor length, so it can show "16/15". The limit is enforced only on save.
        text_count.setText(signature.length() + "/15");

        edit_signature.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null) {
                    text_count.setText(s.length() + "/15");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 保存个人简介
     *
     * @param obj 参数
     */
    private void saveMember(JSONObject obj) {
        // The dialog is closed in the end callback rather than in success, so it also goes away
        // when the request fails.
        DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
        HttpUtil.postTaskJson(1,
                "http://api.example/app/restful/member/manageMember",
                obj,
                new TypeToken<TaskResult<Map<String, Object>>>() {
                }.getType(),
                new TaskHttpCallBack<Map<String, Object>>() {

                    @Override
                    public void success(int ajaxId, TaskResult<Map<String, Object>> json) {

                        // A null or unsuccessful result leaves the activity open with the user's
                        // text intact.
                        if (json != null && json.isSuccess()) {
                            // 返回页面
                            Intent intent = new Intent();
                            // The result holds the editor text as it is when the response arrives,
                            // trimmed, without the leading space added to the request.
                            intent.putExtra(saveResultKey, edit_signature.getText().toString().trim());
                            setResult(saveResultCode, intent);
                            finish();
                        }
                    }

                    @Override
                    public void end(int ajaxId) {
                        DialogView.dismiss();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left1: // 左上角返回
                finish();
                break;

            case R.id.headRight: // 保存

                // This local hides the field of the same name; the field is left unchanged.
                String signature = edit_signature.getText().toString().trim();

                // Length is measured after trim, so leading and trailing spaces are not counted.
                // Text longer than 15 characters is rejected with a toast and not sent.
                if (signature.length() > 15) {
                    ToastTool.showShortMsg(act, "个人简介不可超过\n15个字");
                } else {
                    try {
                        JSONObject saveObject = new JSONObject();
                        saveObject.put("memberId", UserInfo.getUserInfo().getMemberId());
                        // The value is sent with one leading space, so "hi" is sent as " hi".
                        saveObject.put("solgan", " " + signature);
                        saveMember(saveObject);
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
