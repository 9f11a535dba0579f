/*
 * Shows a coach's profile in two tabs, basic info and identity verification, both hosted in one
 * fragment container. onCreate reserves a temp image path in MApplication.outFile, starts the
 * member-detail request and then builds the tabs with the basic fragment showing. When the detail
 * response succeeds, its fields are written into the basic fragment's view, and the verification
 * fragment and the fragments array are built; until then tab switching falls back to the basic
 * fragment. Avatar changes run through onActivityResult: a camera or gallery result goes to a crop
 * step, and the cropped file is uploaded and then saved as the coach's head value.
 */
package com.galtenor.student.jiaolian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.IdentyEntity;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MemberProjectPO;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.YearAgeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练个人信息
 *         <br />初始化Fragment顺序
 *         <br /> 个人基本信息
 *         <br /> 实名认证
 */
public class JiaoLianMessageActivity extends BaseFragmentActivity implements View.OnClickListener{
    private AQuery aq;
    /**
     * The two tab labels: index 0 is basic info and 1 is verification, matching the positions in
     * fragments.
     */
    private TextView[] tabs = new TextView[2];
    /**
     * Stays null until the detail request succeeds, and setShowFragment checks for that.
     */
    private Fragment[] fragments; //Fragment集合
    public static File imgFile;   //上传头像
    /**
     * Static, so other classes can read it without an instance; ajax sets it from the "memberId"
     * extra.
     */
    public static String memberId;  //传过来的用户id
    private JiaoLianBaseMessageFragment baseMessageFragment;   //基本信息Fragment
    private JiaoLianShenFenYanZhengFragment fenYanZhengFragment;   //实名认证Fragment
    /**
     * tvSCs and rlSCs pair up by index: slot i shows layout rlSCs[i] with text tvSCs[i], so at
     * most four skill projects appear.
     */
    private int[] tvSCs = {R.id.tv_sc1, R.id.tv_sc2, R.id.tv_sc3, R.id.tv_sc4};
    private int[] rlSCs = {R.id.rl_sc1, R.id.rl_sc2, R.id.rl_sc3, R.id.rl_sc4};
    private ArrayList<IdentyEntity> identyList; //身份验证实体类集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_jiaolian_message);
        aq = AQuery.get(act);
        // Reserves a fresh temp .png under the app image folder so MApplication.outFile names a
        // file before any crop writes to it; on IOException outFile keeps its previous value.
        File file = FileTool.createFile("xingan", "image");
        try {
        	MApplication.outFile = File.createTempFile("image_" + FileTool.getDateFileName(), ".png", file).toString();
        } catch (IOException e) {
			e.printStackTrace();
        }
        // The success handler of this request reads baseMessageFragment, which initView assigns
        // next.
        ajax(); //请求用户详情
        initView(); //控件初始化
    }

    private void ajax() {
        DialogView.creatLoadingDialog(act, "",0);
        // The profile being viewed is sent as otherId, while memberId in the body is the logged-in
        // user.
        memberId = getIntent().getStringExtra("memberId");
        try {
            JSONObject req = new JSONObject();
            req.put("memberId", UserInfo.getUserInfo().getMemberId());
            req.put("otherId", memberId);
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberDetail",
                    req, new TypeToken<TaskResult<SuperMember>>(){}.getType(), new TaskHttpCallBack<SuperMember>() {
                @Override
                public void end(int tag) {
                    // end closes the loading dialog opened at the start of ajax.
                    DialogView.dismiss();
                }

                @Override
                public void success(int tag, TaskResult<SuperMember> json) {
                    // A failed result or missing body leaves the basic view unfilled and fragments
                    // null, so both tabs keep showing basic info.
                    if (json.isSuccess() && json.body != null) {
                        SuperMember su = json.body;
                        Member entity = su.member;
                        // Fields are written into the fragment's own inflated view, not the
                        // activity layout.
                        View v = baseMessageFragment.getView();
                        AQuery vaq = AQuery.get(v);
                        ImageLoaderUt.displayImage(true, (ImageView) vaq.findView(R.id.u1), entity.head, "",
                                R.drawable.icon_def_head);
                        vaq.id(R.id.u2).text(entity.nick);  //昵称
                        vaq.id(R.id.tv_realname_val).text(entity.realname);  //真实姓名
                        vaq.id(R.id.u3).text(entity.memberId);  //ID
                        String birthdayStr = entity.birthday;
                        // Zero means unknown: a birthday of "1990-05-01" splits to "1990" and is
                        // passed to getAge(1990); with no birthday age stays 0, which renders as
                        // empty text.
                        int age = 0; //根据此类型判断是否显示
                        if (!TextUtils.isEmpty(birthdayStr)) {
                            String year = birthdayStr.split("-")[0];
                            age = YearAgeUtil.getAge(Integer.parseInt(year));
                        }
                        vaq.id(R.id.u4).text(age == 0 ? "" : age + "");   //年龄
                        // Any sex value other than 1 shows as female.
                        vaq.id(R.id.u5).text(entity.sex == 1 ? "男" : "女");  //性别
                        vaq.id(R.id.u6).text(su.areaName1 + " " + su.areaName2);  //地区
                        vaq.id(R.id.u8).text(entity.solgan);  //健身目标
                        // The copy gives the verification fragment an empty list rather than null
                        // when the server sends none.
                        identyList = new ArrayList<>();
                        if (su.identyList != null){
                            identyList.addAll(su.identyList);
                        }
                        //给fragment赋值
                        fenYanZhengFragment = new JiaoLianShenFenYanZhengFragment(identyList);
                        // This order fixes the tab positions: 0 is basic, 1 is verification.
                        fragments = new Fragment[] { baseMessageFragment, fenYanZhengFragment };
                        if (su.projectsList!=null && !su.projectsList.isEmpty()){    //判断是否有擅长的项目
                            Iterator<MemberProjectPO> iterator = su.projectsList.iterator();
                            // Removing through the iterator avoids ConcurrentModificationException
                            // while entries with an empty projectId are dropped.
                            while(iterator.hasNext()){    //删除集合中projectId不存在的实体数据
                                MemberProjectPO po = iterator.next();
                                if (TextUtils.isEmpty(po.projectId)){
                                    iterator.remove();
                                }
                            }
                            // Capped at four slots: six projects with one empty id leave five, and
                            // the first four are shown; unused slots keep their layout's default
                            // visibility.
                            for (int i = 0; i < Math.min(su.projectsList.size(), tvSCs.length); i++){
                                vaq.id(rlSCs[i]).visible();   //显示RelativeLayout
                                vaq.id(tvSCs[i]).text(su.projectsList.get(i).projectName);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        aq.id(R.id.headMiddle).text("个人信息");     //标题
        aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);  //返回按钮
        // tab1 starts selected to match the basic fragment shown below.
        tabs[0] = (TextView)findViewById(R.id.tab1);
        tabs[0].setOnClickListener(this);
        tabs[1] = (TextView)findViewById(R.id.tab2);
        tabs[1].setOnClickListener(this);
        tabs[0].setSelected(true);
        // Created before setShowFragment and before the detail response arrives, because both use
        // it.
        baseMessageFragment = new JiaoLianBaseMessageFragment();
        setShowFragment(0);
    }

    /**
     * 设置显示Fragment
     */
    @SuppressLint("NewApi")
    private void setShowFragment(int postion) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Before the detail response arrives, any position shows the basic fragment.
        if (fragments == null){
            transaction.replace(R.id.fragment_tab, baseMessageFragment);
        }else{
            transaction.replace(R.id.fragment_tab, fragments[postion]);
        }
        // Each switch goes onto the back stack.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 获取图片地址，并请求更换头像接口
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes come from JiaoLianBaseMessageFragment, and the avatar flow runs camera
        // or gallery, then crop, then upload.
        switch (requestCode){
           // 调用相机更换头像
            case JiaoLianBaseMessageFragment.TO_CAMERA:
            // A cancelled camera capture ends the flow and no crop is started.
            if (resultCode != RESULT_OK) {
                break;
            }
            try {
                File file = FileTool.createFile("xingan", "image");
                // A new temp output for the crop means an earlier cropped image is not reused; the
                // camera photo is read from JiaoLianBaseMessageFragment.imgFile.
                MApplication.outFile = File.createTempFile("image_" + FileTool.getDateFileName(), ".png", file).toString();
                IntentTool.cutImage(act, JiaoLianBaseMessageFragment.imgFile.toString(), MApplication.outFile, JiaoLianBaseMessageFragment.to_CAIJIAN);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            break;

            // 调用相册更换头像
            case JiaoLianBaseMessageFragment.to_XIANGCE:
            // The gallery path checks only for returned data, not resultCode.
            if (data != null) {
                try {
                    // 获得图片的本地路径
                    File file = FileTool.createFile("xingan", "image");
                    MApplication.outFile = File.createTempFile("image_" + FileTool.getDateFileName(), ".png", file).toString();
                    // Resolves the picked image to a local file path for the cropper.
                    String imgPath = new File(ImageTool.getLocalImageUrl(act, data)).toString();
                    IntentTool.cutImage(act, imgPath, MApplication.outFile, JiaoLianBaseMessageFragment.to_CAIJIAN);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            break;

            // 更换头像
            case JiaoLianBaseMessageFragment.to_CAIJIAN:
            if (resultCode != RESULT_OK) {
                break;
            }
            ImageLoader.getInstance().displayImage("file://" + MApplication.outFile, (ImageView)aq.findView(R.id.u1));
            ajaxImage(MApplication.outFile);
            break;

            //修改个人信息后回调
            default:
                // Other request codes, such as those from editing profile fields, are passed on to
                // the basic-info fragment.
                baseMessageFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
	}

    /**
     * 上传头像图片
     */
    private void ajaxImage(String outFile) {
        // Multipart upload: a "data" field carrying JSON metadata plus the file part.
        final String url = "http://api.example/app/restful/file/upload";
        JSONObject jsonLeave = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            jsonLeave.put("memberId", UserInfo.getUserInfo().getMemberId()); // 会员Id
            jsonLeave.put("fileType", 1);       //文件类型，1：图片   2：视频   3：语音
            jsonLeave.put("moduleType", 1);         //模块标识
            params.put("data", jsonLeave.toString());
            // If the file is missing, FileNotFoundException is caught and the post still goes out
            // without the file part.
            params.put("file",new File(outFile));
            params.put("content-type", "application/octet-stream");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                try {
                    // getJSONArray runs before the code check, so a reply without an array "body"
                    // throws and ends here without updating the profile.
                    JSONObject json = new JSONObject(new String(res));
                    String code = json.getString("code");
                    JSONArray array = json.getJSONArray("body");
                    if (code.equals("0")) {
                        JSONObject req = new JSONObject();
                        req.put("coachId", UserInfo.getUserInfo().getMemberId());
                        JSONObject baseInfo = new JSONObject();
                        // The first body entry is stored as the head value; an empty array stores
                        // "".
                        baseInfo.put("head", array != null && array.length() > 0 ? array.get(0).toString() : "");
                        req.put("baseInfo", baseInfo);
                        manageMember(req);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                // A failure status only shows a toast, and the locally displayed avatar stays.
                ToastTool.showLongMsg(act, "更换头像,请重新上传");
            }
        });
    }

    private void manageMember(JSONObject req) {
        // Tag 1 keeps this apart from the detail request's tag 0; the returned map is not
        // examined.
        HttpUtil.postTaskJson(1, "http://api.example/app/restful/member/manageCoach", req,
                new TypeToken<TaskResult<Map<String, Object>>>() {
                }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                    @Override
                    public void success(int tag, TaskResult<Map<String, Object>> json) {
                    }
                });
    }

    /**
     * 返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the base handler still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * TextView和back的点击事件
     */
    @Override
    public void onClick(View view) {
        // Tab clicks swap the fragment and move the red underline to the chosen tab.
        switch (view.getId()) {
            case R.id.tab1:   //基本信息
                setShowFragment(0);
                aq.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.red));
                aq.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.bg_lv3));
                break;
            case R.id.tab2:   //实名认证
                setShowFragment(1);
                aq.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.red));
                aq.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.bg_lv3));
                break;
            case R.id.left1:
                finish();
                break;
        }
    }
}
