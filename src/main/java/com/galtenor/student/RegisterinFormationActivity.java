/*
 * Runs the profile step of registration: nickname, gender and an avatar image, stored in the
 * shared RegisterActivity.user JSON object, which already holds mobile and password. Picking an
 * image through the bottom popup starts the camera or gallery flow, and onActivityResult uploads
 * the file with ajax while it shows an orientation-corrected preview. A successful upload stores
 * the returned path as "head" and sets mfilePath, which the next button needs before it posts the
 * user object to the register endpoint. After registration succeeds, login() signs in with the
 * same mobile and password, saves the credentials to preferences, opens MainActivity and reports a
 * login task.
 */
package com.galtenor.student;

import com.galtenor.student.register.RegisterActivity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册下一步填写信息页面
 */
public class RegisterinFormationActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code given to IntentTool.localImage and matched in onActivityResult.
     */
    private static final int XIANGCE = 1;
    /**
     * Request code given to IntentTool.camera and matched in onActivityResult.
     */
    private static final int PAIZAO = 0;
    private TextViewUtil textUtil;
    private ImageViewUtil imageUtil;
    /**
     * Screen height from ScreenInfo, used to place the image-source popup at the bottom edge.
     */
    private int screenHeight;
    private File file;
    /**
     * Gender code sent as "sex": 0 until a choice is made, 1 after tv_nan, 2 after tv_nv.
     */
    private int type = 0;
    /**
     * The gender dialog currently open; the tv_nan and tv_nv branches dismiss it, so those buttons
     * only ever fire while it exists.
     */
    private Dialog dialog = null;
    /**
     * Preview bitmap shown in R.id.img; it is swapped for a rotated copy when needed and recycled
     * in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Target file for the camera capture, created when the camera option is chosen and read back
     * in the PAIZAO result branch.
     */
    private File imgFile;
    private String fileXC;
    /**
     * Set only after an upload returns a non-empty path list; the next button refuses to register
     * while it is null.
     */
    private File mfilePath;
    /**
     * Activity window and its layout attributes, kept so the popup can dim the background to alpha
     * 0.5 and restore 1.0 on dismiss.
     */
    private Window window;
    private WindowManager.LayoutParams p_lp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerin_formation);
        // Captured once here; a later rotation does not update it.
        screenHeight = new ScreenInfo(act).getHeight();
        window = act.getWindow();
        p_lp = window.getAttributes();
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);
        // The directory from FileTool.createFile also holds the camera files; the temp path is
        // kept in the application-wide MApplication.outFile and later passed to IntentTool.camera.
        File dir = FileTool.createFile("xingan", "image");
        try {
            MApplication.outFile = File.createTempFile("image_" + FileTool.getDateFileName(), ".jpg", dir)
                    .toString();
        } catch (IOException e) {
            // If the temp file cannot be created, MApplication.outFile keeps whatever value it
            // already had.
            e.printStackTrace();
        }
        initview();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initview() {
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        imageUtil.id(R.id.register_information_next).clicked(this);
        // R.id.cd opens the image-source popup, anchored on the clicked view.
        findViewById(R.id.cd).setOnClickListener(this);
        textUtil.id(R.id.register_information_gender).clicked(this);
        textUtil.id(R.id.headMiddle).text("填写信息");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1:
                finish();
                break;
            case R.id.cd:// 弹出底部泡泡
                popPhoto(v);
                break;
            case R.id.register_information_gender:// 点击选择性别
                // A new dialog is inflated on every tap, and the dialog field always points to the
                // latest one.
                View view_sex = LayoutInflater.from(act).inflate(R.layout.dialog_sex, null);
                dialog = DialogView.creatDialog(act, view_sex);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);

                dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
                dialog.findViewById(R.id.tv_nv).setOnClickListener(this);

                dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
                dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
                break;
            case R.id.tv_nan:// 男
                // The code in type is what gets sent, while the label text set below is only what
                // the empty-gender check reads.
                type = 1;
                textUtil.id(R.id.register_information_gender).text("男");
                dialog.dismiss();

                break;
            case R.id.tv_nv:// 女
                type = 2;
                textUtil.id(R.id.register_information_gender).text("女");
                dialog.dismiss();

                break;
            case R.id.register_information_next:
                EditText register_information_name = (EditText) findViewById(R.id.register_information_name);
                String nick = register_information_name.getText().toString();
                // getText() on an EditText gives back an Editable whose toString() is non-null, so
                // in practice only the empty-string test can trigger here.
                if (nick == null || nick.equals("")) {
                    ToastTool.showLongMsg(act, "昵称不能为空！");
                    return;
                }
                String sex = textUtil.id(R.id.register_information_gender).getTextView()
                        .getText().toString();
                if (sex == null || sex.equals("")) {
                    ToastTool.showLongMsg(act, "性别不能为空！");
                    return;
                }
                // Passes only after ajax has finished an upload with a non-empty path list; a slow
                // or failed upload shows this message even when a preview is already on screen.
                if (mfilePath == null || mfilePath.equals("")) {
                    ToastTool.showLongMsg(act, "头像不能为空！");
                    return;
                }
                try {
                    // These keys are added to the shared user object, which is then posted as a
                    // whole, together with the "head" path from ajax and any fields set on earlier
                    // registration screens.
                    RegisterActivity.user.put("nick", nick);
                    RegisterActivity.user.put("sex", type);
                    RegisterActivity.user.put("userType", "0");

                    // Tag 4 with a dialog callback; the reply is parsed as a TaskResult of Member,
                    // but only its success flag and desc are used.
                    HttpUtil.postTaskJson(4, "https://www.fitapp.example/fitapp/restful/login/register",
                            RegisterActivity.user,
                            new TypeToken<TaskResult<Member>>() {
                            }.getType(), new DialogTaskHttpCallback.Build<Member>(this).showDialog()
                                    .callback(new TaskHttpCallBack<Member>() {

                                        @Override
                                        public void success(int tag, TaskResult<Member> json) {
                                            if (json.isSuccess()) {
                                                ToastTool.showLongMsg(act, "注册成功");
                                                // Logs in straight away with the stored mobile and
                                                // password, so the new member lands in MainActivity
                                                // with no separate login screen.
                                                login(0);
                                            } else {
                                                // Prefixing with an empty string turns a null desc
                                                // into the text "null" rather than throwing.
                                                ToastTool.showLongMsg(act, "" + json.desc);

                                            }
                                        }
                                    }).build());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PAIZAO:
                // Both checks are needed: RESULT_OK alone is not enough if imgFile was never
                // created, and a cancelled capture leaves an empty or unused file that must not be
                // uploaded.
                if (imgFile != null && resultCode == RESULT_OK) {
                    fileXC = imgFile.toString();
                    file = new File(fileXC);
                    // The upload starts before the preview is decoded and runs asynchronously, so
                    // the next button can be pressed while mfilePath is still null.
                    ajax("1", file, "X00000000");
                    String url = imgFile.toString();
                    try {
                        // 读取照片的exif信息中的旋转信息
                        ExifInterface exifInterface = new ExifInterface(url);
                        int degres = exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        int degree = 0;
                        // Only the three pure rotation tags map to an angle; UNDEFINED, NORMAL and
                        // the mirrored or transposed tags all leave degree at 0 and the bitmap is
                        // shown as decoded.
                        switch (degres) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                        bitmap = ImageTool.getimage(act, url);
                        // 如果照片存在旋转则进行矫正
                        if (degree > 0) {
                            // 旋转照片
                            Matrix matrix = new Matrix();
                            matrix.setRotate(degree);
                            // Rotating a w×h bitmap by 90 or 270 gives h×w, so a 3000×4000 decode
                            // becomes 4000×3000; 180 keeps the size.
                            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            // 将原照片资源释放
                            if (tempBitmap != null) {
                                // The original is recycled only after a copy exists, so a failed
                                // copy leaves the unrotated bitmap in use.
                                bitmap.recycle();
                                bitmap = tempBitmap;
                            }
                        }

                        new ImageViewUtil(act).id(R.id.img).image(
                                bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case XIANGCE:
                // Here only the presence of data is checked; ImageTool.getLocalImageUrl turns the
                // returned intent into a local path that feeds both the upload and the preview.
                if (data != null) {
                    fileXC = new File(ImageTool.getLocalImageUrl(act, data)).toString();
                    file = new File(fileXC);
                    ajax("1", file, "X00000000");

                    String url = ImageTool.getLocalImageUrl(act, data);
                    try {
                        // 读取照片的exif信息中的旋转信息
                        ExifInterface exifInterface = new ExifInterface(url);
                        int degres = exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        int degree = 0;
                        // Same orientation handling as the camera branch, applied to the gallery
                        // file path.
                        switch (degres) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                        bitmap = ImageTool.getimage(act, url);
                        // 如果照片存在旋转则进行矫正
                        if (degree > 0) {
                            // 旋转照片
                            Matrix matrix = new Matrix();
                            matrix.setRotate(degree);
                            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            // 将原照片资源释放
                            if (tempBitmap != null) {
                                bitmap.recycle();
                                bitmap = tempBitmap;
                            }
                        }

                        imageUtil.id(R.id.img).image(
                                bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void ajax(String type, final File url, String memberId) {
        // Cleared first so a previous upload cannot satisfy the avatar check while this one is
        // pending or after it fails.
        mfilePath = null;

        JSONObject obj = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            // The form's "data" part is this JSON object serialised as a string, sent next to the
            // binary "file" part; the memberId argument of the method is not put into it.
            obj.put("memberId", "00000000");
            obj.put("fileType", type);
            obj.put("moduleType", 1);
            params.put("data", obj.toString());
            // RequestParams.put with a File throws FileNotFoundException when the file is missing;
            // the request below is still sent, just without the file part.
            params.put("file", url);
            params.put("content-type", "application/octet-stream");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://www.fitapp.example/fitapp/restful/file/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    // The body is read as a JSON object; a non-JSON reply throws JSONException,
                    // which is only logged, so mfilePath stays null.
                    JSONObject data = new JSONObject(new String(arg2));
                    // 判断返回结果
                    if (data.getString("code").equals("0")) {
                        JSONArray paths = data.getJSONArray("body");
                        if (paths != null && paths.length() > 0) {
                            // The first entry of the "body" array becomes "head"; for
                            // ["a.jpg","b.jpg"] only "a.jpg" is kept.
                            RegisterActivity.user.put("head", paths.get(0).toString());
                            mfilePath = url;
                        } else {
                            // An empty list clears "head" but still leaves mfilePath null, so
                            // registration stays blocked until a later upload returns a path.
                            RegisterActivity.user.put("head", "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Only transport-level failures reach here; a reply with a non-"0" code fails
                // silently.
                ToastTool.showLongMsg(act, "头像上传失败，请重试！");
            }
        });
    }

    /**
     * Produces a local timestamp like yyyyMMdd_HHmmss used as the camera file prefix;
     * File.createTempFile adds its own unique part, so two captures in the same second still get
     * different files.
     */
    private static String getFileName() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strFileName = fmt.format(dt);
        return strFileName;
    }

    /**
     * 弹出选择图片的方式
     */
    private void popPhoto(final View v) {
        // 一个自定义的布局，作为显示的内容
        View pop_photo_view = LayoutInflater.from(act).inflate(R.layout.pop_photo, null);
        // The layout params serve only to carry MATCH_PARENT and WRAP_CONTENT into the popup's
        // width and height.
        final android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
        popPhoto.setHeight(lp.height);
        popPhoto.setWidth(lp.width);
        // 必须要给调用这个方法,否则点击popWindow不会响应back键.
        popPhoto.setBackgroundDrawable(new BitmapDrawable());
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it, which also fires the restore listener.
        popPhoto.setOutsideTouchable(true);
        popPhoto.setFocusable(true);
        popPhoto.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied when the popup is shown, whichever way it was
                // dismissed.
                p_lp.alpha = 1.0f;
                window.setAttributes(p_lp);
            }
        });

        if (popPhoto.isShowing()) {
            popPhoto.dismiss();
        } else {
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            // Anchored at the left edge with a y offset from the bottom of the screen, using the
            // height captured in onCreate.
            popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0,
                    screenHeight - popPhoto.getHeight());
        }

        OnClickListener popClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before any option runs, so the dimming is lifted even
                // when the quite option does nothing else.
                popPhoto.dismiss();
                switch (v.getId()) {
                    case R.id.paizhao:
                        File dir = FileTool.createFile("xingan", "image");
                        try {
                            // A new uniquely named file is created on each camera choice and kept
                            // in imgFile for the PAIZAO result branch.
                            imgFile = File.createTempFile(
                                    "image_" + RegisterinFormationActivity.getFileName(), ".jpg",
                                    dir);
                            IntentTool.camera(act, MApplication.outFile, imgFile.toString(), PAIZAO,
                                    0);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // Without a file the camera is not launched, so no PAIZAO result
                            // follows.
                            ToastTool.showShortMsg(act, "无法创建图片文件");
                        }
                        break;
                    case R.id.xiangce:
                        IntentTool.localImage(act, XIANGCE);
                        break;
                    case R.id.quite:
                        break;
                }
            }
        };

        pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(popClick);
        pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(popClick);
        pop_photo_view.findViewById(R.id.quite).setOnClickListener(popClick);
    }

    /**
     * The type argument is not read; the credentials always come from the shared user object.
     */
    private void login(@SuppressWarnings("SameParameterValue") int type) {
        try {

            JSONObject obj = new JSONObject();
            obj.put("mobile", RegisterActivity.user.getString("mobile"));
            obj.put("password", RegisterActivity.user.getString("password"));
            // Tag 0 with a plain callback, so no progress dialog is shown during sign-in.
            HttpUtil.postTaskJson(0, "https://www.fitapp.example/fitapp/restful/login/memberLogin", obj,
                    new TypeToken<TaskResult<SuperMember>>() {
            }.getType(), new TaskHttpCallBack<SuperMember>() {

                @Override
                public void success(int tag, TaskResult<SuperMember> json) {
                    String account = "";
                    String password = "";
                    try {
                        // The credentials are read again from the user object rather than from the
                        // request body; if either read fails it stays "" and is neither put on
                        // UserInfo nor used beyond here.
                        account = RegisterActivity.user.getString("mobile");
                        password = RegisterActivity.user.getString("password");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserInfo userinfo = UserInfo.getUserInfo();
                    if (!account.equals("") && !password.equals("")) {
                        userinfo.setMobile(account);

                        userinfo.setPassword(password);

                    }
                    if (json != null) {
                        // clear() runs on every non-null reply, before dealUser fills UserInfo
                        // from the returned member.
                        userinfo.clear();
                        if (json.isSuccess()) {
                            userinfo.dealUser(json.body.member);
                            userinfo.setLogin(true);
                            // Account, password, login type "0" and member id are written together
                            // and made persistent by the single commit() below.
                            MApplication.sharedPreferences.putString("account", account);
                            MApplication.sharedPreferences.putString("password", password);
                            MApplication.sharedPreferences.putString("loginType", "0");
                            MApplication.sharedPreferences.putString("memberId", userinfo.getMemberId());
                            MApplication.sharedPreferences.commit();

                            Intent intent = new Intent(act, MainActivity.class);
                            startActivity(intent);
                            // Reports the login task with the member id that dealUser just put on
                            // UserInfo; finishing afterwards removes the registration screen from
                            // the back stack.
                            doLoginTask(userinfo.getMemberId());
                            finish();

                        } else {
                            // A failed login after a successful registration stays on this screen
                            // with the server's desc shown.
                            ToastTool.show(act, "登陆失败", json.desc);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 上报登录任务
    protected void doLoginTask(String umid) {
        // The body sends tlclass "1", tltype "0" and the member id as umid.
        JSONObject json = new JSONObject();
        try {
            json.put("tlclass", "1");
            json.put("tltype", "0");
            json.put("umid", umid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback ignores the reply, so a failure here does not affect navigation.
        HttpUtil.postTaskJson(4, "http://www.fitapp.example/api/task/loginTask", json,
                new TypeToken<TaskResult<JSONObject>>() {
                }.getType(), new TaskHttpCallBack<JSONObject>() {

                    @Override
                    public void success(int tag, TaskResult<JSONObject> json) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap, whether the decoded original or the rotated copy; nulling it
        // prevents a second recycle.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }
}
