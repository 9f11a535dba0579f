/*
 * Runs the second registration step, where the new member sets a nickname, a sex and optionally a
 * head picture, and is then logged in automatically. The member id, mobile and password arrive as
 * intent extras from the first step. Picking a picture goes through TakePhotoUtilsUserHead, whose
 * callback shows the image and calls ajaxFile. The upload sets headUploading while it runs and
 * headUploadURL when it ends, and commit reads both. commit validates the form and posts the
 * profile; after a one-second pause, autoLogin logs in, stores the user, opens MainActivity and
 * posts a login task.
 */
package com.galtenor.student.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtenor.student.MainActivity;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;
import com.galtenor.student.util.su.LoginUtils;
import com.galtenor.student.util.su.TakePhotoUtilsUserHead;
import com.galtenor.student.view.DialogSex;
import com.galtenor.student.view.PopwinToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步
 * <p/>
 */
public class RegisterPersonalActivity extends BaseActivity implements View.OnClickListener {
    private AQuery aq;

    private String mobile, pwd; // 手机号,密码
    private TakePhotoUtilsUserHead takePhotoUtilsUserHead;
    /**
     * headUploadURL is null when no upload has succeeded, "" when the server reported success with
     * an empty body, and otherwise the first URL the server returned.
     */
    private String headUploadURL;
    /**
     * headUploading is true from the start of ajaxFile until onSuccess or onFailure runs; commit
     * refuses to submit while it is set.
     */
    private boolean headUploading; // 头像上传中
    private EditText etNick; // 昵称
    private DialogSex dialogSex;
    private int sexType = -1; // 1男2女 默认-1(未选择性别)

    private PopwinToast mPopToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_register_personal);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 头像工具的请求码带有 0x4100 标志位
        if ((requestCode & 0x4100) == 0x4100) {
            takePhotoUtilsUserHead.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_head:
                // 设置头像
                takePhotoUtilsUserHead.start();
                break;
            case R.id.et_sex:
                // 选择性别
                getSexType();
                break;
            case R.id.left1:
                // 返回
                finish();
                break;
            case R.id.headRight:
                // 提交信息
                commit(v);
                break;
            default:
                break;
        }
    }

    private void initView() {

        // The mobile and password are kept for autoLogin. The member id extra is read later, in
        // commit.
        mobile = getIntent().getStringExtra("EXTRA_PARAMS_MOBILE");
        pwd = getIntent().getStringExtra("EXTRA_PARAMS_PASSWORD");
        mPopToast = new PopwinToast(this);

        // The photo callback registered here uses aq, which is assigned below. That works because
        // the callback only fires after the user has picked a picture.
        this.initTakePhotoUtils();

        aq = AQuery.get(act);
        // 顶部view
        aq.id(R.id.headMiddle).text("创建个人资料");
        aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        aq.id(R.id.headRight).text("完成").visible().clicked(this);
        // 头像
        aq.id(R.id.civ_head).clicked(this);
        // 选择性别
        aq.id(R.id.et_sex).clicked(this);
        // 寻找控件
        etNick = (EditText) aq.findView(R.id.et_nick);

        this.setCheck(etNick);
    }

    /**
     * 初始化头像拍照工具
     */
    private void initTakePhotoUtils() {
        // The tool is configured each time this screen is created: first bound to this activity,
        // then given the cache directory, the USER_HEAD name and the result callback.
        takePhotoUtilsUserHead = TakePhotoUtilsUserHead.getInstance();
        takePhotoUtilsUserHead.setup(act);
        takePhotoUtilsUserHead.setup(MApplication.cacheIndentityDir, "USER_HEAD", null, null, new TakePhotoUtilsUserHead.Callback() {

            @Override
            public void handleResult(Bundle srcExtras, String picURL) {
                // 设置头像
                Bitmap headBitmap = ImageTool.getImage(act, picURL, 200, 200);
                aq.id(R.id.civ_head).image(headBitmap);
                //此处做上传工作
                try {
                    final JSONObject json = new JSONObject();
                    json.put("fileType", "1");
                    json.put("moduleType", "1");
                    // The member id for the upload comes from the UserInfo singleton, not from the
                    // intent extra that commit uses.
                    json.put("memberId", UserInfo.getUserInfo().getMemberId());
                    File file = new File(picURL);
                    RegisterPersonalActivity.this.ajaxFile(file, json);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 获取性别
     */
    private void getSexType() {
        // The dialog is built once and reused. Its listener sets sexType to 1 or 2 and fills in
        // the label; clicks on any other view leave sexType at -1, which commit rejects.
        if (dialogSex == null) {
            dialogSex = DialogSex.create(act);
            dialogSex.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_nan:
                            sexType = 1;
                            aq.id(R.id.et_sex).text("男");
                            break;
                        case R.id.tv_nv:
                            sexType = 2;
                            aq.id(R.id.et_sex).text("女");
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        dialogSex.show();
    }

    private void ajaxFile(File file, JSONObject json) throws FileNotFoundException {
        // Cleared first so that a new, failed or still-running upload never leaves the previous
        // picture's URL for commit to send.
        headUploadURL = null;
        RequestParams params = new RequestParams();
        params.put("data", json.toString());
        params.put("file", file);
        // put adds this as one more form parameter next to data and file.
        params.put("content-type", "application/octet-stream");
        AsyncHttpClient client = new AsyncHttpClient();
        // Set before the post is issued, so a commit made while the upload runs is turned away.
        headUploading = true;
        client.post("http://www.service.example/app/restful/file/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                headUploading = false;
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    Log.i("TAG", "ajaxImage:" + json.toString());
                    // The code "0" means success, and the first element of body becomes the URL.
                    // If code or body is missing, getString or getJSONArray throws; the catch only
                    // prints, so headUploadURL stays null from the reset above.
                    if (json.getString("code").equals("0")) {
                        JSONArray ja = json.getJSONArray("body");
                        RegisterPersonalActivity.this.headUploadURL = ja != null && ja.length() > 0 ? ja.get(0).toString() : "";
                        Log.d("TEST", String.format("upload user head success with SERVERURL: %1$s", headUploadURL));
                    } else {
                        RegisterPersonalActivity.this.headUploadURL = null;
                        Log.d("TEST", "upload user head failed!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                headUploading = false;
                Log.d("TEST", "upload user head failed!");
                RegisterPersonalActivity.this.headUploadURL = null;
            }

        });
    }

    /**
     * 提交信息
     */
    private void commit(final View v) {
        // The same tag guard as register in the first step: the tag is true while a submit is
        // pending and reset on each validation failure and in end().
        if (v.getTag() == null || !(Boolean) v.getTag()) {
            v.setTag(true);
            // 获取界面数据
            String nick = etNick.getText().toString().trim();
            // 验证昵称
            if (TextUtils.isEmpty(nick)) {
                mPopToast.show("", "请输入昵称");
                v.setTag(false);
            } else if (sexType == -1) {
                mPopToast.show("", "请选择性别");
                v.setTag(false);
            } else if (headUploading) {
                mPopToast.show("", "头像上传中，请稍候");
                v.setTag(false);
            } else {

                try {
                    JSONObject jsonObject = new JSONObject();

                    // The head field is sent only when an upload produced a non-empty URL; with no
                    // picture or a failed upload, the profile goes out without it.
                    if (!TextUtils.isEmpty(headUploadURL))
                        jsonObject.put("head", headUploadURL);
                    jsonObject.put("nick", nick);
                    jsonObject.put("sex", sexType);
                    // The member id created by the first step's registration response.
                    jsonObject.put("memberId", getIntent().getStringExtra("EXTRA_PARAMS_MEMBERID"));
                    HttpUtil.postTaskJson(4, "http://www.service.example/app/restful/member/manageMember", jsonObject, new TypeToken<TaskResult<Map<String, Object>>>() {
                    }.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {
                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                            if (json.isSuccess()) {
                                mPopToast.show("", "用户资料完善成功");
                                // The post is delayed by 1000 ms on the window's view so the
                                // success message stays visible; it is then dismissed before
                                // logging in.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPopToast.dismiss();
                                        autoLogin(mobile, pwd); // 自动登录
                                    }
                                }, 1000);
                            } else {
                                mPopToast.show("", "" + json.desc);
                            }
                        }

                        ;

                        // Clears the tag so the complete button works again.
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

    /**
     * 注册成功后，自动登录
     */
    private void autoLogin(final String tmpaccount, final String tmppassword) {
        // Logs in with the mobile and password carried over from the first step.
        LoginUtils.login(act, 1, tmpaccount, tmppassword, new DialogTaskHttpCallback.Build<SuperMember>(act).showDialog().callback(new TaskHttpCallBack<SuperMember>() {
            @Override
            public void success(int tag, TaskResult<SuperMember> json) {
                String account = tmpaccount;
                String password = tmppassword;
                UserInfo userInfo = UserInfo.getUserInfo();
                // 账号和密码不为空 则使用这个账号密码
                if (!account.equals("") && !password.equals("")) {
                    userInfo.setMobile(account);
                    userInfo.setPassword(password);
                }
                // A null result does nothing, and the user stays on this screen.
                if (json != null) {
                    userInfo.clear();// 清空数据
                    if (json.isSuccess()) {
                        userInfo.dealUser(json.body.member);
                        userInfo.setLogin(true);
                        userInfo._id = null;
                        UserInfoServiceImpl.create().insert(userInfo);
                        // 登录成功后将用户信息保存到sharedPreferences
                        MApplication.sharedPreferences.putString("account", account);
                        MApplication.sharedPreferences.putString("password", password);
                        MApplication.sharedPreferences.putString("loginType", "0");
                        MApplication.sharedPreferences.putString("memberId", userInfo.getMemberId());
                        MApplication.sharedPreferences.commit();

                        Intent intent = new Intent(act, MainActivity.class);
                        startActivity(intent);
                        // 提交登录任务
                        doLoginTask(userInfo.getMemberId());
                        finish();
                    } else {
                        // 登录失败
                        ToastTool.show(act, "登陆失败", json.desc);
                    }
                }
            }
        }).build());
    }

    protected void doLoginTask(String umid) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // fields were set.
            json.put("tlclass", "1");
            json.put("tltype", "0");
            json.put("umid", umid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The plain callback has an empty success, so the result is ignored and no dialog is
        // shown.
        HttpUtil.postTaskJson(4, "http://www.service.example/api/task/loginTask", json, new TypeToken<TaskResult<JSONObject>>() {
        }.getType(), new com.galtenor.student.network.TaskHttpCallBack<JSONObject>() {

            @Override
            public void success(int tag, TaskResult<JSONObject> json) {

            }

        });
    }

    private void setCheck(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            // tmp holds the text as it was before each edit, so afterTextChanged can put it back.
            String tmp = "";
            // Pattern.matches needs the whole text to fit: letters, digits, underscore, ASCII
            // punctuation (\p{Punct}) and characters inside the listed code-point range. Anything
            // else is rejected, including spaces. For example, "Tom_1" is kept, but "Tom 1" is
            // reverted.
            private static final String CORRECT_CHAR = "([a-zA-Z_0-9]|[\u2E80-\u9FFF]|[\\p{Punct}])*";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end after every change, including the revert below.
                et.setSelection(s.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!Pattern.matches(CORRECT_CHAR, str)) {
                    // setText runs this watcher again. The restored text is valid, so the second
                    // round matches and the revert does not loop.
                    et.setText(tmp);
                    mPopToast.show("", "不能输入表情符号");
                }
            }
        });
    }
}
