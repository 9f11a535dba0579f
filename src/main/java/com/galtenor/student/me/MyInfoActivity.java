/*
 * Shows and edits the signed-in member's profile: avatar, nickname, age, sex, area and signature.
 * onCreate binds the views, prepares state and fetches the profile, whose callback fills the views
 * and keeps the returned Member for later comparison. Each edit dialog, popup or child activity
 * writes its change into the shared saveObject, and onActivityResult collects the child results.
 * The save button posts saveObject as a whole, while back or the back key first asks isEdited
 * whether unsaved changes would be lost. Avatar changes run camera or gallery, then crop, then an
 * upload whose returned path is stored as "head".
 */
package com.galtenor.student.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.util.YearAgeUtil;
import com.galtenor.widget.wheel.OnWheelScrollListener;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * FileName: MyInfoActivity.java<br>
 * Desription:我的资料<br>
 */
public class MyInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView iv_back;
    /**
     * Bound to the civ_coach_head view; the crop result is shown here before its upload finishes.
     */
    private ImageView iv_head;
    private TextView text_save;
    private EditText edit_nick;
    private TextView text_id;
    private TextView text_age;
    private TextView text_area;
    private TextView text_sex;
    private TextView text_signature;

    private RelativeLayout rlayout_head;
    private RelativeLayout rlayout_nick;
    private RelativeLayout rlayout_age;
    private RelativeLayout rlayout_sex;
    private RelativeLayout rlayout_area;
    private RelativeLayout rlayout_signature;
    /**
     * Holds the sex dialog so that the tv_nan and tv_nv clicks, handled later in onClick, can
     * dismiss it.
     */
    private Dialog dialog;

    // 头像
    public static final int TO_CAMERA = 1000;
    /**
     * Request code given to IntentTool.localImage; its result carries the picked image, which is
     * then cropped.
     */
    public static final int to_XIANGCE = 1001;
    /**
     * Request code given to IntentTool.cutImage; its result means MApplication.outFile now holds
     * the cropped avatar to show and upload.
     */
    public static final int to_CAIJIAN = 1002;
    /**
     * Static path the camera writes to, set just before the camera is launched and read back in
     * onActivityResult under TO_CAMERA.
     */
    public static File imgFile;

    /**
     * Null until the profile fetch succeeds; isEdited skips the nickname check while it is null.
     */
    private Member member;
    private SuperMember sMember;
    /**
     * Taken from the launching intent and sent as both memberId and otherId in the profile
     * request.
     */
    private String memberId;

    private int screenHeight;
    private Window window;
    /**
     * Window attributes whose alpha is lowered to 0.5 while a popup is open and set back to 1 on
     * dismiss.
     */
    private WindowManager.LayoutParams p_lp;

    // save object
    private JSONObject saveObject;

    private boolean saved = false;

    /**
     * initLayout must run before ajaxUserInfo because the response callback writes into the bound
     * views, and initData must run before it so memberId is already read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initLayout();
        initData();
        ajaxUserInfo();
    }

    private void initData() {
        // saveObject collects only what the user changes (head, birthday, sex, area fields, nick)
        // and is sent whole by saveMember; isEdited reads the same keys to detect unsaved work.
        saveObject = new JSONObject();
        memberId = getIntent().getStringExtra("memberId");
        screenHeight = new ScreenInfo(act).getHeight();
        window = act.getWindow();
        p_lp = window.getAttributes();
        File file = FileTool.createFile("xingan", "image");
        try {
            // The id in saveObject comes from the stored UserInfo, not from the memberId extra
            // used for fetching.
            saveObject.put("memberId", UserInfo.getUserInfo().getMemberId());
            // File.createTempFile creates an empty file with a unique name in that directory; its
            // path becomes the default crop and camera output until onActivityResult replaces it
            // with a fresh one.
            MApplication.outFile = File.createTempFile(
                    "image_" + FileTool.getDateFileName(), ".png", file).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initLayout() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head = (ImageView) findViewById(R.id.civ_coach_head);
        text_save = (TextView) findViewById(R.id.text_save);
        edit_nick = (EditText) findViewById(R.id.edit_nick);
        text_id = (TextView) findViewById(R.id.text_memberid);
        text_age = (TextView) findViewById(R.id.text_age);
        text_area = (TextView) findViewById(R.id.text_area);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_signature = (TextView) findViewById(R.id.text_signature);

        rlayout_head = (RelativeLayout) findViewById(R.id.rlayout_head);
        rlayout_nick = (RelativeLayout) findViewById(R.id.rlayout_nick);
        rlayout_age = (RelativeLayout) findViewById(R.id.rlayout_age);
        rlayout_sex = (RelativeLayout) findViewById(R.id.rlayout_sex);
        rlayout_area = (RelativeLayout) findViewById(R.id.rlayout_area);
        rlayout_signature = (RelativeLayout) findViewById(R.id.rlayout_signature);

        // Every tappable row, the back icon and the save text share this activity's onClick, which
        // switches on the view id.
        iv_back.setOnClickListener(this);
        text_save.setOnClickListener(this);
        rlayout_head.setOnClickListener(this);
        rlayout_nick.setOnClickListener(this);
        rlayout_age.setOnClickListener(this);
        rlayout_sex.setOnClickListener(this);
        rlayout_area.setOnClickListener(this);
        rlayout_signature.setOnClickListener(this);
    }

    /** ajax -- 获取资料 */
    private void ajaxUserInfo() {
        // The loading dialog stays up until the end callback dismisses it, which runs after both
        // success and failure.
        DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", memberId);
            params.put("otherId", memberId);

            // Tag 0 marks this request; the TypeToken lets the helper parse the body into a
            // SuperMember.
            HttpUtil.postTaskJson(0, "http://www.app.example/app/restful/member/memberDetail", params,
                    new TypeToken<TaskResult<SuperMember>>() {
                    }.getType(), new TaskHttpCallBack<SuperMember>() {

                        @Override
                        public void success(int tag, TaskResult<SuperMember> json) {
                            // On a failed or empty response nothing is filled in, so the views
                            // stay blank and member stays null.
                            if (json.body != null && json.isSuccess()) {
                                sMember = json.body;
                                // member keeps the values as loaded; isEdited compares the
                                // nickname field against member.nick.
                                member = sMember.member;

                                // 头像
                                ImageLoaderUt.displayImage(true, iv_head, member.head, "",
                                        R.drawable.icon_def_head);
                                //昵称
                                String nick = member.nick;
                                edit_nick.setHint("昵称");
                                // A null nickname is shown as an empty field rather than the text
                                // "null".
                                edit_nick.setText(nick == null ? "" : nick);
                                //会员号
                                text_id.setText(member.memberId);
                                //curr age
                                String birthday = member.birthday;
                                int t_age = 0;
                                // Only the year before the first "-" is used; for example
                                // "1990-05-12" gives getAge(1990). An empty or null birthday
                                // leaves t_age at 0.
                                if (birthday != null && !"".equals(birthday)) {
                                    t_age = YearAgeUtil.getAge(Integer.parseInt(birthday
                                            .split("-")[0]));
                                }
                                // An age of 0 is shown as empty text, which popAgo later treats as
                                // "no age" and starts its wheel at 25.
                                String _age = t_age == 0 ? "" : t_age + "";
                                text_age.setText(_age);
                                //sex
                                text_sex.setText(member.sex == 1 ? "男" : "女");
                                //地区
                                text_area.setText(sMember.areaName1 + " " + sMember.areaName2);
                                //签名档
                                String solgan = member.solgan;
                                // The slogan is trimmed and then cut to at most 15 characters; a
                                // 20-character slogan shows its first 15.
                                if (solgan != null && !solgan.equals("")) {
                                    solgan = solgan.trim();
                                    if (solgan.length() > 15) {
                                        text_signature.setText(solgan.substring(0, 15));
                                    } else {
                                        text_signature.setText(solgan);
                                    }
                                }

                            }
                        }

                        @Override
                        public void end(int tag) {
                            // Runs after every outcome, so the loading dialog never stays up once
                            // the request ends.
                            DialogView.dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer switch is on resultCode: RESULT_OK covers the photo flow by request code,
        // while the signature and area screens are told apart by their own result codes.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // imgFile was set in popPhoto just before the camera launched; a new outFile
                    // is created so each crop gets its own target.
                    case TO_CAMERA:// 拍照回调
                        // 拍照，裁剪
                        try {
                            File file = FileTool.createFile("xingan", "image");
                            MApplication.outFile = File.createTempFile(
                                    "image_" + FileTool.getDateFileName(), ".png", file).toString();

                            // The crop reads the camera image and writes to outFile, returning
                            // under to_CAIJIAN.
                            IntentTool.cutImage(act, imgFile.toString(), MApplication.outFile,
                                    to_CAIJIAN);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case to_XIANGCE:// 相册回调
                        // 打开相册，裁剪
                        if (data != null) {
                            // Without returned data there is no picked image, so nothing is
                            // cropped.
                            try {
                                File file = FileTool.createFile("xingan", "image");
                                MApplication.outFile = File.createTempFile(
                                        "image_" + FileTool.getDateFileName(), ".png", file)
                                        .toString();
                                // This local imgFile is the gallery image's path and hides the
                                // static camera field inside this block.
                                String imgFile = new File(ImageTool.getLocalImageUrl(act, data))
                                        .toString();
                                IntentTool.cutImage(act, imgFile, MApplication.outFile, to_CAIJIAN);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case to_CAIJIAN:// 裁剪回调(完成裁剪)
                        // 显示图片 ---> 上传
                        ImageLoader.getInstance().displayImage("file://" + MApplication.outFile,
                                iv_head);
                        // The new avatar is shown from the local file first; saveObject only gets
                        // its "head" after the upload answers, so saving earlier sends no new
                        // head.
                        ajaxImage(MApplication.outFile);
                        break;

                    default:
                        break;
                }
                break;
            // A returned signature only updates the label; a null extra leaves the current text.
            case EditSignatureActivity.EDIT_SIGN_RESULT_CODE:
                if (data != null) {
                    String signature = data.getStringExtra("signature");
                    if (signature != null) {
                        text_signature.setText(signature);
                    }
                }
                break;
            // The area screen is started with request code 2 in onClick and is recognised here by
            // its result code.
            case AreaChoiceActivity.AREA_CHOICE_RESULT_CODE:
                if (data != null) {
                    String firstArea = data.getStringExtra("firstArea");
                    String firstAreaId = data.getStringExtra("firstAreaCode");
                    String secondArea = data.getStringExtra("secondArea");
                    String secondAreaId = data.getStringExtra("secondAreaCode");
                    // The label changes only when both names are present, while all four values
                    // are written to saveObject either way.
                    if (firstArea != null && secondArea != null) {
                        text_area.setText(firstArea + " " + secondArea);
                    }
                    try {
                        saveObject.put("areaId1", firstAreaId);
                        saveObject.put("areaName1", firstArea);
                        saveObject.put("areaId2", secondAreaId);
                        saveObject.put("areaName2", secondArea);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /** ajax -- 上传图片 */
    private void ajaxImage(String filePath) {
        // The request is multipart: a "data" part holding JSON metadata and a "file" part with the
        // cropped image.
        JSONObject obj = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            obj.put("memberId", UserInfo.getUserInfo().getMemberId());
            obj.put("fileType", 1);
            obj.put("moduleType", 1);
            params.put("data", obj.toString());
            // If the file is missing, the exception is printed and the request is still posted
            // without a file part.
            params.put("file", new File(filePath));
            params.put("content-type", "application/octet-stream");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A new client per call; its callbacks update saveObject or show a toast.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://www.app.example/app/restful/file/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject data;
                try {
                    data = new JSONObject(new String(bytes));
                    // A code of "0" is success; the first entry of the "body" array is the stored
                    // image path.
                    String result = data.getString("code");
                    JSONArray paths = data.optJSONArray("body");
                    // An empty or absent path array stores "" as head, which isEdited treats as
                    // unchanged.
                    if (result.equals("0")) {
                        // success
                        saveObject.put("head", paths != null && paths.length() > 0 ? paths.get(0)
                                .toString() : "");
                    } else {
                        // A non-zero code, an unparsable reply and a network failure all show the
                        // same re-upload toast and leave "head" untouched.
                        ToastTool.showLongMsg(act, "更换头像,请重新上传");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTool.showLongMsg(act, "更换头像,请重新上传");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                ToastTool.showLongMsg(act, "更换头像,请重新上传");
            }
        });
    }

    /** popwindow -- 年龄段选择 */
    private void popAgo(View v) {
        // The wheel spans 1 to 101 and item index is age minus one; for example age 30 is item 29.
        final int MAX_HEIGHT = 101;
        int currentHeight = 25;
        final String _height = text_age.getText().toString();
        // With no age yet (empty or "0"), the wheel starts at 25.
        if (_height.equals("") || _height.equals("0")) {
            currentHeight = 25;
        } else {
            // The label is only ever set to a number or empty text here, so parseInt reads the age
            // as shown.
            currentHeight = Integer.parseInt(_height);
        }
        View pop_height_view = LayoutInflater.from(act).inflate(R.layout.pop_height, null);
        // 初始化滚轮
        final WheelView wv_height = (WheelView) pop_height_view.findViewById(R.id.wv_height);
        // 设置年龄适配器及监听
        wv_height.setViewAdapter(new NumericWheelAdapter(act, 1, MAX_HEIGHT));
        // Cyclic scrolling wraps from 101 back to 1 and the reverse.
        wv_height.setCyclic(true);
        wv_height.setCurrentItem(currentHeight - 1);
        wv_height.setVisibleItems(7);
        // 显示
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        // The popup is created on each call and sized from the LayoutParams constants: full width,
        // content height.
        final PopupWindow popHeight = new PopupWindow(pop_height_view);
        popHeight.setHeight(lp.height);
        popHeight.setWidth(lp.width);
        // A background together with outside touch and focus lets a tap outside or the back key
        // dismiss the popup.
        popHeight.setBackgroundDrawable(new BitmapDrawable());
        popHeight.setOutsideTouchable(true);
        popHeight.setFocusable(true);
        // 隐藏回调
        popHeight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied when the popup was shown, for every way it is
                // dismissed.
                p_lp.alpha = 1f;
                window.setAttributes(p_lp);
            }
        });
        if (popHeight.isShowing()) {
            popHeight.dismiss();
        } else {
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            // The y offset of screenHeight minus the popup height places it against the bottom of
            // the screen.
            popHeight.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, screenHeight
                    - popHeight.getHeight());
        }
        final TextView tv_pop_tip = (TextView) pop_height_view.findViewById(R.id.tv_pop_tip);
        tv_pop_tip.setText(currentHeight + "岁");
        // 取消
        pop_height_view.findViewById(R.id.tv_pop_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popHeight.dismiss();
                    }
                });
        // 确认
        pop_height_view.findViewById(R.id.tv_pop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popHeight.dismiss();
                // Confirm turns the wheel index back into an age: item 29 shows "30".
                text_age.setText(wv_height.getCurrentItem() + 1 + "");
                // save
                try {
                    // Only the year is derived from the age; month and day are fixed to "-06-01"
                    // for the saved birthday.
                    saveObject.put("birthday", (YearAgeUtil.getYear(wv_height.getCurrentItem() + 1)
                            + "-06-01"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 监听刷新 -- 选中项文字
        OnWheelScrollListener listener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Updates the tip only when scrolling stops, using the same index-plus-one mapping
                // as confirm.
                tv_pop_tip.setText(wv_height.getCurrentItem() + 1 + "岁");
            }
        };
        wv_height.addScrollingListener(listener);
    }

    /** popwindow -- 头像选择 */
    private void popPhoto(View v) {
        // Uses the same popup setup, dimming and bottom placement as popAgo.
        View pop_photo_view = LayoutInflater.from(act).inflate(R.layout.pop_photo, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
        popPhoto.setHeight(lp.height);
        popPhoto.setWidth(lp.width);
        popPhoto.setBackgroundDrawable(new BitmapDrawable());
        popPhoto.setOutsideTouchable(true);
        popPhoto.setFocusable(true);
        // 隐藏回调
        popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                p_lp.alpha = 1f;
                window.setAttributes(p_lp);
            }
        });
        if (popPhoto.isShowing()) {
            popPhoto.dismiss();
        } else {
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, screenHeight
                    - popPhoto.getHeight());
        }

        // 拍照
        pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the camera launches so the dimming is undone on return.
                popPhoto.dismiss();
                // 调用摄像头拍照
                File file = FileTool.createFile("xingan", "image");
                try {
                    // imgFile is static so the TO_CAMERA branch of onActivityResult can find the
                    // photo later.
                    imgFile = File.createTempFile("image_" + getFileName(), ".png", file);
                    // Both the new camera file and the current outFile go to IntentTool.camera;
                    // the result comes back as TO_CAMERA.
                    IntentTool.camera(act, imgFile.toString(), MApplication.outFile, 0, TO_CAMERA);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ToastTool.showShortMsg(act, "无法创建图片文件");
                }
            }
        });
        // 相册
        pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result arrives as to_XIANGCE and is then cropped like the camera
                // photo.
                popPhoto.dismiss();
                // 获取相册
                IntentTool.localImage(act, to_XIANGCE);
            }
        });
        // 取消
        pop_photo_view.findViewById(R.id.quite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPhoto.dismiss();
            }
        });
    }

    /**
     * Timestamp to the second used as a file name prefix; two photos in the same second still
     * differ because createTempFile adds its own random part.
     */
    private String getFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    /** ajax -- 保存 */
    private void saveMember(JSONObject obj) {
        // Tag 1 marks this request; the loading dialog is dismissed in end whatever the outcome.
        DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
        HttpUtil.postTaskJson(1, "http://www.app.example/app/restful/member/manageMember", obj,
                new TypeToken<TaskResult<Map<String, Object>>>() {
                }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                    @Override
                    public void success(int tag, TaskResult<Map<String, Object>> json) {
                        // A null or unsuccessful result shows a failure toast and keeps the screen
                        // open so the user can retry.
                        if (json == null || !json.isSuccess()) {
                            ToastTool.showShortMsg(act, "保存失败");
                            return;
                        }
                        try {
                            // The chosen sex is copied into the cached UserInfo; if no sex was
                            // chosen, getString throws, the exception is printed and finish still
                            // runs.
                            String sex = saveObject.getString("sex");
                            UserInfo user = UserInfo.getUserInfo();
                            user.setSex(sex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void end(int tag) {
                        DialogView.dismiss();
                    }
                });
    }

    /** dialog -- 取消编辑 */
    private void cancleAndExit() {
        // Built fresh on each back press; this local dialog hides the field of the same name.
        final Dialog dialog = new Dialog(act, R.style.dialog_view);
        dialog.setContentView(R.layout.dialog_view);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.dialog_content)).setText("");
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("数据尚未保存\n是否放弃修改？");
        TextView cancle = (TextView) dialog.findViewById(R.id.btn_cancle);
        cancle.setText("取消");
        cancle.setTextColor(getResources().getColor(R.color.grey_coach_signature));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialog.findViewById(R.id.btn_ok);
        ok.setText("确认");
        ok.setTextColor(getResources().getColor(R.color.new_orange));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirm leaves without saving; saveObject is dropped with the activity.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that isEdited can decide between leaving at once and
        // asking first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdited()) {
                cancleAndExit();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**显示软键盘*/
    private void showEdit(EditText edit) {
        // Focus is enabled before requestFocus so the field can take input and the keyboard.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        // The cursor goes to the trimmed length; for "abc  " it lands after "abc", before the
        // trailing spaces.
        edit.setSelection(edit.getText().toString().trim().length());
        ViewTool.showSoftInput(act, edit);
    }

    /** 判断资料是否编辑过 */
    private boolean isEdited() {
        boolean isEdited = false;
        // The nickname counts as edited when its trimmed value differs from the loaded one; with
        // no loaded member this check is skipped.
        if (member != null && member.nick != null) {
            String eNick = edit_nick.getText().toString().trim();
            if (!eNick.equals(member.nick.trim())) {
                isEdited = true;
            }
        }
        // optString and optInt return "" and 0 for missing keys, so only values set by the edit
        // flows count.
        String head = saveObject.optString("head");
        String age = saveObject.optString("birthday");
        int sex = saveObject.optInt("sex");
        String areaId1 = saveObject.optString("areaId1");
        // Any set avatar, birthday, sex or first area marks the profile as edited; memberId and
        // nick in saveObject are not checked here.
        if (!(head.equals("") && age.equals("") && sex == 0 && areaId1.equals(""))) {
            isEdited = true;
        }
        return isEdited;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the screen rows and the sex dialog's two choices, which are
        // registered with this same listener.
        switch (v.getId()) {
            // 头像
            case R.id.rlayout_head:
                popPhoto(v);
                break;
            // 返回
            case R.id.iv_back:
                boolean isEdit = isEdited();
                if (isEdit) {
                    cancleAndExit();
                } else {
                    finish();
                }
                break;
            // 保存
            case R.id.text_save:
                String nick = edit_nick.getText().toString().trim();
                // Nicknames longer than 32 characters after trimming are rejected with a toast and
                // nothing is sent.
                if (nick.length() > 32) {
                    ToastTool.showShortMsg(act, "昵称不可超过\n32个字");
                    break;
                } else {
                    try {
                        // The nickname is always put into saveObject, changed or not, just before
                        // the save request.
                        saveObject.put("nick", nick);
                        saveMember(saveObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 昵称
            case R.id.rlayout_nick:
                showEdit(edit_nick);
                break;
            // 年龄段
            case R.id.rlayout_age:
                popAgo(v);
                break;
            // 性别
            case R.id.rlayout_sex:
                View view_sex = LayoutInflater.from(act).inflate(R.layout.dialog_sex, null);

                // The dialog is kept in the field so the later tv_nan or tv_nv click can close it.
                dialog = DialogView.creatDialog(act, view_sex);

                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                // These two clicks come back into this method and land in the tv_nan and tv_nv
                // cases.
                dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
                dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
                break;
            // 地区选择
            case R.id.rlayout_area:
                Intent intent = new Intent(act, AreaChoiceActivity.class);
                // Request code 2 is not checked on return; the area result is matched by
                // AREA_CHOICE_RESULT_CODE instead.
                startActivityForResult(intent, 2);
                break;
            // 个性签名
            case R.id.rlayout_signature:
                Intent intent2 = new Intent(act, EditSignatureActivity.class);
                // The current label text is passed along so the editor can start from it.
                intent2.putExtra("signature", text_signature.getText().toString().trim());
                startActivityForResult(intent2, EditSignatureActivity.EDIT_SIGN_REQUEST_CODE);
                break;
            // 男
            case R.id.tv_nan:
                text_sex.setText("男");
                try {
                    // Sex is stored as 1 here and as 2 for the other choice; saveMember later
                    // copies it into UserInfo.
                    saveObject.put("sex", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the sex dialog kept in the field when it was opened.
                dialog.dismiss();
                break;
            // 女
            case R.id.tv_nv:
                text_sex.setText("女");
                try {
                    // Stores sex 2, the value isEdited counts as a change because it is not 0.
                    saveObject.put("sex", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                break;
        }
    }
}
