/*
 * Lets the signed-in member approve or reject one applicant's request to join a team. targetId and
 * teamId come from intent extras. getData posts them to fetch the applicant's head image, nick,
 * sex, team name and review state; if the request is already decided, it shows the result and
 * removes the agree and reject listeners. Tapping agree or reject calls review with state 1 or 0,
 * which posts the decision with the reviewer's memberId and closes the screen when the server
 * reports success.
 */
package com.galtenor.student.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CheckStateEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ViewTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView civ_head;
    private TextView text_name;
    private TextView text_sex;
    private TextView text_title;
    private TextView text_agree;
    private TextView text_reject;

    /**
     * memberId is the signed-in reviewer and targetId the applicant; the two requests put them
     * under different keys.
     */
    private String memberId;
    private String targetId;
    private String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_review);
        // initData and initLayout must run before getData, whose callback writes to the views
        // using the ids read from the intent.
        initData();
        initLayout();
        getData();
    }

    private void initData() {
        memberId = UserInfo.getUserInfo().getMemberId();
        targetId = getIntent().getStringExtra("targetId");
        teamId = getIntent().getStringExtra("teamId");
    }

    private void initLayout() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_head = (ImageView) findViewById(R.id.civ_head);
        text_name = (TextView) findViewById(R.id.text_name);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_title = (TextView) findViewById(R.id.text_title);
        text_agree = (TextView) findViewById(R.id.text_agree);
        text_reject = (TextView) findViewById(R.id.text_reject);

        iv_back.setOnClickListener(this);
        text_agree.setOnClickListener(this);
        text_reject.setOnClickListener(this);
    }

    private void getData() {
        try {
            JSONObject params = new JSONObject();
            // Here the applicant's targetId, not the reviewer's memberId, goes under the
            // "memberId" key.
            params.put("memberId", targetId);
            params.put("teamId", teamId);
            HttpUtil.postTaskJson(0, "http://api.app.example/service/v2/infor/teamLeaguerState", params, new TypeToken<TaskResult<CheckStateEntity>>() {
            }.getType(), new TaskHttpCallBack<CheckStateEntity>() {
                @Override
                public void success(int tag, TaskResult<CheckStateEntity> json) {
                    // The reply needs both a body and a success flag. Otherwise desc is shown in a
                    // toast, and the "" + concatenation turns a null desc into the text "null".
                    if (json.body != null && json.isSuccess()) {
                        CheckStateEntity entity = json.body;
                        ImageLoaderUtil.displaySrcImageView(civ_head, entity.head, R.drawable.icon_def_head);
                        text_name.setText(entity.nick);
                        // Any sex value other than 1 gets the second label.
                        if (entity.sex == 1) {
                            text_sex.setText("男");
                        } else {
                            text_sex.setText("女");
                        }
                        text_title.setText("申请加入" + entity.teamName + "小组");
                        int state = entity.state;
                        // State 1 shows the agreed label, hides reject and removes both click
                        // listeners so no second decision can be sent. Any value other than 0 and
                        // 1 gets the rejected look.
                        if (state == 1) {
                            text_agree.setText("已同意");
                            ViewTool.setViewsGone(text_reject);
                            text_agree.setTextColor(getResources().getColor(R.color.dark_blue));
                            text_agree.setBackgroundResource(getResources().getColor(R.color.transparent));
                            text_agree.setOnClickListener(null);
                            text_reject.setOnClickListener(null);
                        } else if (state != 0) { // 0: the request waits for the review
                            text_reject.setText("已拒绝");
                            ViewTool.setViewsGone(text_agree);
                            text_reject.setTextColor(getResources().getColor(R.color.new_red));
                            text_reject.setBackgroundResource(getResources().getColor(R.color.transparent));
                            text_agree.setOnClickListener(null);
                            text_reject.setOnClickListener(null);
                        }
                    } else {
                        Toast.makeText(act, "" + json.desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * state is 1 for agree and 0 for reject, as passed by onClick. It is final so the callback can
     * branch on it.
     */
    private void review(final int state) {
        try {
            JSONObject params = new JSONObject();
            // Unlike getData, the applicant goes under "leaguerId" and the reviewer under
            // "memberId".
            params.put("leaguerId", targetId);
            params.put("memberId", memberId);
            params.put("teamId", teamId);
            params.put("state", state);
            HttpUtil.postTaskJson(0, "http://api.app.example/service/v2/infor/verifyLeaguer", params, new TypeToken<TaskResult<Map<String, Object>>>() {
            }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                @Override
                public void success(int tag, TaskResult<Map<String, Object>> json) {
                    if (json.body != null && json.isSuccess()) {
                        // A second flag inside the body decides whether the buttons switch to the
                        // decided look.
                        boolean isSuccess = (boolean) json.body.get("isSuccess");
                        if (isSuccess) {
                            // 1 gives the agreed look; any other value, which onClick only ever
                            // sends as 0, gives the rejected look.
                            if (state == 1) {
                                text_agree.setText("已同意");
                                ViewTool.setViewsGone(text_reject);
                                text_agree.setTextColor(getResources().getColor(R.color.dark_blue));
                                text_agree.setBackgroundResource(getResources().getColor(R.color.transparent));
                                text_agree.setOnClickListener(null);
                                text_reject.setOnClickListener(null);
                            } else {
                                text_reject.setText("已拒绝");
                                ViewTool.setViewsGone(text_agree);
                                text_reject.setTextColor(getResources().getColor(R.color.new_red));
                                text_reject.setBackgroundResource(getResources().getColor(R.color.transparent));
                                text_agree.setOnClickListener(null);
                                text_reject.setOnClickListener(null);
                            }
                        }
                        // Runs for every successful reply, even when the body's isSuccess is
                        // false.
                        finish();
                    } else {
                        // On failure the screen stays open and both buttons keep their listeners,
                        // so the decision can be sent again.
                        Toast.makeText(act, "" + json.desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.text_agree:
                // Agree sends state 1 and reject sends state 0, the same values getData reads back
                // as the review state.
                review(1);
                break;
            case R.id.text_reject:
                review(0);
                break;
        }
    }
}
