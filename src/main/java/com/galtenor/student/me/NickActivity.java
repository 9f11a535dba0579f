/*
 * Edits the nickname. The field is prefilled from the intent, and the save button trims and checks
 * the text; only a nick of 1 to 32 characters is sent to manageMember together with the current
 * member id. A loading dialog is shown while the request runs, and the callback's end dismisses
 * it. On success the activity finishes and returns the new nick; on failure it stays open and
 * shows the server's desc.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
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
 * 修改昵称: started with the current nick in "str". It saves through manageMember and returns the
 * new nick in "nick" with result code 1003 (JiaoLianBaseMessageFragment.to_NICK).
 */
public class NickActivity extends BaseActivity implements View.OnClickListener {
    public static final int NICK_RESULT_CODE = 1003;

    private EditText edit_nick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_nick);
        new ImageViewUtil(act).id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        new TextViewUtil(act).id(R.id.headRight).text("保存").visible().clicked(this);
        new TextViewUtil(act).id(R.id.headMiddle).text("昵称");

        edit_nick = (EditText) findViewById(R.id.edit_nick);
        String nick = getIntent().getStringExtra("str");
        if (nick != null) {
            edit_nick.setText(nick);
            // Places the cursor after the prefilled text, so typing appends instead of inserting
            // at the start.
            edit_nick.setSelection(edit_nick.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1: // 返回
                finish();
                break;
            case R.id.headRight: // 保存
                // Trimmed before checking, so a nick made only of spaces counts as empty and
                // surrounding spaces are never saved.
                String nick = edit_nick.getText().toString().trim();
                if (nick.length() == 0) {
                    ToastTool.showShortMsg(act, "昵称不能为空");
                } else if (nick.length() > 32) {
                    ToastTool.showShortMsg(act, "昵称不可超过\n32个字");
                } else {
                    saveNick(nick);
                }
                break;
            default:
                break;
        }
    }

    private void saveNick(final String nick) {
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("nick", nick);
            DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
            HttpUtil.postTaskJson(1, "http://api.example/app/restful/member/manageMember", params,
                    new TypeToken<TaskResult<Map<String, Object>>>() {
                    }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                        @Override
                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                            // A null reply shows nothing and leaves the screen open for another
                            // try.
                            if (json != null && json.isSuccess()) {
                                Intent intent = new Intent();
                                intent.putExtra("nick", nick);
                                // Returns the nick that was sent, not a value read back from the
                                // server; the UserInfo singleton is not changed here.
                                setResult(NICK_RESULT_CODE, intent);
                                finish();
                            } else if (json != null) {
                                ToastTool.showShortMsg(act, json.desc + "");
                            }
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
