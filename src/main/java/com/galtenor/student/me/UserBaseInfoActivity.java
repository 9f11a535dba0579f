/*
 * Shows another member's profile: onCreate posts the signed-in member's id as memberId and the
 * "memberId" intent extra as otherId to memberDetail. show fills the avatar and the text rows only
 * when the answer succeeds and carries a member. Each row is a fixed label followed by its value,
 * with null values written as empty text through nz. The header's back arrow closes the screen.
 */
package com.galtenor.student.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细资料: basic profile of the member in "memberId", from restful/member/memberDetail.
 */
public class UserBaseInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reused for the title and every profile row, each time pointed at a view with id before its
     * text is set.
     */
    private TextViewUtil textUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_user_base_info);
        textUtil = new TextViewUtil(act);
        new ImageViewUtil(act).id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        textUtil.id(R.id.headMiddle).text("详细资料");
        try {
            JSONObject params = new JSONObject();
            // memberId is the signed-in member; otherId is the member passed in by the caller.
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("otherId", getIntent().getStringExtra("memberId"));
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberDetail", params,
                    new TypeToken<TaskResult<SuperMember>>() {
                    }.getType(), new TaskHttpCallBack<SuperMember>() {
                        @Override
                        public void success(int tag, TaskResult<SuperMember> json) {
                            // If any of these four checks fails, the rows stay as the layout drew
                            // them.
                            if (json != null && json.isSuccess() && json.body != null && json.body.member != null) {
                                show(json.body);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void show(SuperMember su) {
        Member m = su.member;
        ImageLoaderUt.displayImage(true, (ImageView) findViewById(R.id.civ_head), m.head, "", R.drawable.icon_def_head);
        int age = DateTool.getAgeFromYear(m.birthday);
        textUtil.id(R.id.tv_nick).text("昵称    " + nz(m.nick));
        // Only 1 reads as 男; any other value, 0 included, reads as 女.
        textUtil.id(R.id.tv_sex).text("性别    " + (m.sex == 1 ? "男" : "女"));
        // An age of 0 is shown as blank, so age 23 gives "年龄    23" and 0 gives just the label.
        textUtil.id(R.id.tv_age).text("年龄    " + (age == 0 ? "" : age + ""));
        // The two area names are joined by a space, which stays even when both names are null.
        textUtil.id(R.id.tv_area).text("地区    " + nz(su.areaName1) + " " + nz(su.areaName2));
        textUtil.id(R.id.tv_height).text("身高    " + nz(m.height));
        textUtil.id(R.id.tv_weight).text("体重    " + nz(m.weight));
        textUtil.id(R.id.tv_solgan).text("签名    " + nz(m.solgan));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left1) {
            finish();
        }
    }
}
