/*
 * Lets a user compose a post from text, up to nine photos taken with the camera or picked from the
 * gallery, an optional place and a visibility flag, then publishes it to the server. Photos are
 * kept in listJSONObject as {"url": path} entries. While there is room, a trailing "kong"
 * placeholder tile follows them and opens the camera/gallery popup, and each picked image is
 * compressed to a "_tmp" copy before it is listed. Publishing with no photos posts the text in one
 * request. With photos, uploadImg fills listFiles and the handler uploads them one per 9008
 * message; each success in ajaxFile adds the returned path to listImg and advances
 * currentFileIndex, until a 9009 message posts the record. The sending flag and the publish
 * button's clickable state block a second publish while a send is running, and resetSend restores
 * them and the upload lists when the photo send fails or its final post ends.
 */
package com.galtenor.student.me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtenor.student.R;
import com.galtenor.student.adapter.SendImgAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.AddressInfo;
import com.galtenor.student.entity.SendLog;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.msg.AddressActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.BitmapCompressUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.MaxLengthWatcher;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.WithScrollGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Attributes of this activity's window; popPhoto lowers their alpha to dim the screen behind
     * the photo popup, and the popup's dismiss listener sets it back to 1.
     */
    private WindowManager.LayoutParams p_lp;// 屏幕透明度
    private Window window;
    private Context context;
    // 照片墙
    private List<JSONObject> listJSONObject = new ArrayList<JSONObject>();
    /**
     * The grid shows listJSONObject through sendImgAdapter; the list is changed in place and the
     * adapter is notified after each change.
     */
    private WithScrollGridView gridView;
    private SendImgAdapter sendImgAdapter;
    // 当前上传的文件下标
    private int currentFileIndex = 0;
    /**
     * Screen mode from the "type" extra, 16 when absent; only 16 builds the photo grid, uploads
     * photos and adds recordType 1 to the photo post.
     */
    private int type;
    /**
     * Files to upload, filled by uploadImg from the grid entries; uploadImg appends, so resetSend
     * has to clear it before another attempt or files would be queued twice.
     */
    private ArrayList<File> listFiles = new ArrayList<File>();
    private static String fileName;// 文件名
    private EditText mEditContent;
    private AddressInfo addr;
    private TextView headRight;
    private int isCircle = 1;// 0代表只自己看
    private boolean sending = true;// true就表示可以发送
    /**
     * Request codes for onActivityResult: CAMERA_PREVIEW for the preview screen that returns the
     * taken photo, to_Address for the place picker.
     */
    public static final int CAMERA_PREVIEW = 0x02;
    public static final int to_Address = 1002;

    /**
     * Trimmed text captured when publish is pressed; the 9009 post reads it later, after all
     * uploads have finished.
     */
    private String content;
    private UserInfo userInfo = UserInfo.getUserInfo();
    private ImageViewUtil imageUtil;
    private TextViewUtil textUtil;
    /**
     * Drives the photo send on the thread that created the activity: 9008 uploads listFiles at
     * currentFileIndex, and 9009, sent after the last upload succeeds, posts the record with the
     * collected image paths.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject params = new JSONObject();
            switch (msg.what) {
                case 9008:
                    try {
                        // Upload metadata sent as the "data" part of each file request; the same
                        // values go with every file.
                        params.put("fileType", "1");
                        params.put("moduleType", "2");
                        params.put("memberId", userInfo.getMemberId());
                        ajaxFile(
                                listFiles.get(currentFileIndex),
                                params);
                        Log.e("listFiles.get(m)",
                                listFiles.get(currentFileIndex).toString());
                    } catch (JSONException e) {
                        // A failed upload call abandons the chain: the dialog closes and resetSend
                        // empties listFiles and listImg, so the next publish starts again from the
                        // grid.
                        e.printStackTrace();
                        DialogView.dismiss();
                        resetSend();
                        ToastTool.showLongMsg(context, "发送失败,请重新发送");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        DialogView.dismiss();
                        resetSend();
                        ToastTool.showLongMsg(context, "发送失败,请重新发送");
                    }
                    break;
                // Reached once every file has a path in listImg.
                case 9009:
                    try {

                        for (File f : listFiles) {
                            // Each compressed copy is only registered for deletion when the VM
                            // exits; nothing is deleted at this point.
                            f.deleteOnExit();
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("memberId", userInfo.getMemberId());
                        // recordType is sent as 1 only for type 16 and left out otherwise.
                        if (type == 16) {
                            obj.put("recordType", 1);
                        }
                        // The place chosen in AddressActivity (to_Address), if any.
                        if (addr != null) {
                            obj.put("longitude", addr.lng);
                            obj.put("latitude", addr.lat);
                            obj.put("address", addr.address);
                        }
                        // listImg holds one server path per file in upload order, since ajaxFile
                        // appends one path per successful upload.
                        obj.put("imgUrls", listImg);
                        obj.put("recordContent", content);
                        obj.put("isCircle", isCircle);
                        // The TypeToken carries the generic type TaskResult<SendLog> so the
                        // response can be parsed into it.
                        HttpUtil.postTaskJson(
                                4,
                                "http://www.community-app.example/app/restful/news/sendRecord", obj,
                                new TypeToken<TaskResult<SendLog>>() {
                                }.getType(),
                                new TaskHttpCallBack<SendLog>() {

                                    @Override
                                    public void end(int tag) {
                                        // Re-enables publishing and clears the upload state when
                                        // the request finishes; after success the activity is
                                        // finishing anyway.
                                        resetSend();
                                    }

                                    @Override
                                    public void success(int tag, TaskResult<SendLog> json) {
                                        // A refusal from the server only closes the dialog and
                                        // shows a message; the end callback resets the guard, and
                                        // a retry uploads every photo again because listImg was
                                        // cleared.
                                        if (json.isSuccess()) {
                                            DialogView.dismiss();
                                            SendActivity.this.setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            DialogView.dismiss();
                                            ToastTool.showLongMsg(context, "发送失败,请重新发送");
                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // 待发送图片集
    private JSONArray listImg = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_send);
        imageUtil=new ImageViewUtil(act);
        textUtil=new TextViewUtil(act);
        context = this;
        window = getWindow();
        p_lp = window.getAttributes();
        mEditContent = (EditText) findViewById(R.id.content);
        mEditContent.addTextChangedListener(new MaxLengthWatcher(140,
                mEditContent));

        try {
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("TAG", "-------------------onCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initView() throws JSONException {
        headRight = (TextView) findViewById(R.id.headRight);
        headRight.setVisibility(View.VISIBLE);
        headRight.setTextColor(getResources().getColor(R.color.white));
        headRight.setText("发布");
        headRight.setOnClickListener(this);
        // Tapping the address field opens AddressActivity, whose answer comes back through
        // onActivityResult under to_Address.
        findViewById(R.id.et).setOnClickListener(this);
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
        textUtil.id(R.id.headMiddle).text("添加照片").visible();
        CheckBox chebox = (CheckBox) findViewById(R.id.w4);
        // isCircle starts at 1 and follows the checkbox only once it changes: checked gives 1,
        // unchecked 0.
        chebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    isCircle = 1;
                } else {
                    isCircle = 0;
                }
            }
        });
        String form = getIntent().getStringExtra("form");
        // Callers that pass form "shequ" get the w2 view hidden.
        if (form != null && form.equals("shequ")) {
            findViewById(R.id.w2).setVisibility(View.GONE);
        }
        type = getIntent().getIntExtra("type", 16);

        // 动态
        if (type == 16) {
            // The grid starts with only the placeholder tile, whose url "kong" marks the add-photo
            // slot rather than a file.
            listJSONObject.add(new JSONObject().put("url", "kong"));
            gridView = (WithScrollGridView) findViewById(R.id.gridView);
            sendImgAdapter = new SendImgAdapter(context, listJSONObject);
            gridView.setAdapter(sendImgAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Only a tap on the last tile acts, and only while that tile is the
                    // placeholder; photo tiles do nothing. With eight photos the list holds nine
                    // entries with the placeholder last, so the tap still opens the picker.
                    if (listJSONObject.size() <= 9) {
                        try {
                            String kong = listJSONObject.get(position).getString(
                                    "url");
                            if (position == listJSONObject.size() - 1
                                    && "kong".equals(kong)) {
                                // 拍照或相册
                                if (getCurrentFocus() != null) {
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(
                                                    getCurrentFocus()
                                                            .getWindowToken(),
                                                    InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                // The soft keyboard is hidden first if any view has focus, then
                                // the camera/gallery popup is shown.
                                popPhoto(view);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1:
                finish();
                break;
            case R.id.et:
                startActivityForResult(new Intent(act, AddressActivity.class), to_Address);
                break;
            case R.id.headRight:
                // Content is read and trimmed before the sending check, so text made only of
                // whitespace counts as empty.
                content = mEditContent.getText().toString().trim();
                if (sending) {
                    // The button is disabled and sending cleared before any request, so further
                    // taps are ignored until end or resetSend turns them back on.
                    headRight.setClickable(false);
                    sending = false;
                    // A list of at most one entry means no photos: just the placeholder for type
                    // 16, or an empty list for other types.
                    if (listJSONObject.size() <= 1 && "".equals(content)) {// 没有图片也没有文字
                        sending = true;
                        headRight.setClickable(true);
                        ToastTool.showShortMsg(context, "内容不能为空");

                    } else {
                        DialogView.creatLoadingDialog(context, "正在上传图片",
                                R.drawable.logo);
                        DialogView.show();
                        // 没有图片发送文字
                        if (listJSONObject.size() <= 1) {
                            // Text-only path: a single JSON post to releaseNews with fixed
                            // recordType, teamCircle and type values and empty content and
                            // shareId; no file is uploaded.
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("memberId", userInfo.getMemberId());
								obj.put("imgUrls", listImg);
								obj.put("recordContent", content);
                                obj.put("recordType", "0");
                                obj.put("teamCircle", "0");
                                obj.put("content", "");
                                obj.put("shareId", "");
								obj.put("type", "1");
                                obj.put("isCircle", isCircle);
                                if (addr != null) {
                                    obj.put("longitude", addr.lng);
                                    obj.put("latitude", addr.lat);
                                    obj.put("address", addr.address);
                                }
								HttpUtil.postTaskJson(4, "http://www.community-app.example/app//v2/infor/releaseNews", obj, new TypeToken<TaskResult<SendLog>>(){}.getType(), new TaskHttpCallBack<SendLog>() {
									@Override
                                    public void end(int tag) {
                                        // Only the publish guard is restored here, since listFiles
                                        // and listImg are not touched on this path.
                                        sending = true;
                                        headRight.setClickable(true);
                                    }

                                    @Override
                                    public void success(int tag, TaskResult<SendLog> json) {
										// On success the caller gets RESULT_OK and the screen
										// closes; otherwise the dialog closes and an error toast
										// is shown.
										if (json.isSuccess()) {
                                            DialogView.dismiss();
                                            SendActivity.this.setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            DialogView.dismiss();
                                            ToastTool.showLongMsg(context, "发送失败,请重新发送");
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {// 发送照片
                            try {
                                // Photos are uploaded only for type 16; the loading dialog stays
                                // up until the upload chain ends.
                                if (type == 16) {
                                    uploadImg();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Turns the grid entries into File objects in display order, then starts the upload chain with
     * a 9008 message. The chain begins at currentFileIndex, which the initial value and resetSend
     * leave at 0.
     */
    private void uploadImg() throws FileNotFoundException, JSONException {
        int len = listJSONObject.size();
        // While the last entry is the placeholder it is skipped. For example, 3 photos
        // give len 4, so files come from indexes 0 to 2. With nine photos there is no placeholder,
        // so all entries are files.
        if ("kong".equals(listJSONObject.get(len - 1).optString("url"))) {
            for (int i = 0; i < len - 1; i++) {
                try {
                    listFiles.add(new File(listJSONObject.get(i).getString("url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                try {
                    listFiles.add(new File(listJSONObject.get(i).getString("url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        handler.sendEmptyMessage(9008);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored, so the grid and its placeholder stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PREVIEW:
                    try {
                        JSONObject jb = new JSONObject();
                        String filePath = data.getStringExtra("imgPath");
                        Log.i("TAG", "path=" + filePath);
                        // The picker popup is reached only from the placeholder tile, so the entry
                        // removed here is that placeholder.
                        listJSONObject.remove(listJSONObject.size() - 1);
                        int len = filePath.length();
                        // For "/cache/123.png" (len 14) this gives "/cache/123" + "_tmp" + ".png"
                        // = "/cache/123_tmp.png"; the path needs at least four characters, and a
                        // four-character extension keeps the suffix before it.
                        String outPath=filePath.substring(0, len-4)+"_tmp"+filePath.substring(len-4, len);
                        BitmapCompressUtil.compressBitmap(filePath, outPath);
                        listJSONObject.add(jb.put("url", new File(outPath)
                                .toString()));
                        // After the eighth photo the size here is 8, so the placeholder returns as
                        // the ninth entry; the ninth photo makes the size 9 and the grid is full
                        // with no add tile.
                        if (listJSONObject.size() < 9) {
                            listJSONObject.add(new JSONObject().put("url",
                                    "kong"));
                        }
                        sendImgAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MApplication.TO_CAMERA: {
                    // 拍照完成后进入预览
                    if (data != null) {
                        Log.i("TAG", "111data=" + data);
                    }
                    // The camera wrote into the file named by the static fileName, so the path is
                    // rebuilt from that name and not from data, and the preview screen opens on it
                    // with request code CAMERA_PREVIEW.
                    File imgFile = new File(MApplication.cacheDir.getPath()
                            + File.separator + fileName + ".png");
                    Log.i("TAG", "TO_CAMERA=" + imgFile);
                    Intent intent = new Intent(context, CameraPreviewActivity.class);
                    intent.putExtra("imgPath", imgFile.toString());
                    startActivityForResult(intent, CAMERA_PREVIEW);
                    break;
                }
                case MApplication.to_XIANGCE:
                    // Gallery results need data to resolve the picked image's path; the same steps
                    // as CAMERA_PREVIEW follow: drop the placeholder, compress, add the copy,
                    // re-add the placeholder.
                    if (data != null) {
                        try {
                            JSONObject jb = new JSONObject();
                            listJSONObject.remove(listJSONObject.size() - 1);
                            String filePath = ImageTool.getLocalImageUrl(context, data);
                            int len = filePath.length();
                            String outPath=filePath.substring(0, len-4)+"_tmp"+filePath.substring(len-4, len);
                           BitmapCompressUtil.compressBitmap(filePath, outPath);
                            listJSONObject.add(jb
                                    .put("url", new File(outPath).toString()));
                            if (listJSONObject.size() < 9) {
                                listJSONObject.add(new JSONObject().put("url",
                                        "kong"));
                            }
                            sendImgAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                case to_Address:
                    // AddressActivity answers the chosen AddressInfo under "addr" (none for "no
                    // place"). Its title is shown in the address field.
                    addr = (AddressInfo) data.getSerializableExtra("addr");
                    textUtil.id(R.id.et).text(addr != null ? addr.title : "");
                    break;

                default:

                    break;

            }
        }
    }

    /**
     * Undoes a photo send so publishing can start over: the upload lists and the index return to
     * their initial values and the publish button is enabled again. Called on upload failures and
     * when the final post ends.
     */
    private void resetSend() {
        listFiles.clear();
        listImg = new JSONArray();
        currentFileIndex = 0;
        sending = true;
        headRight.setClickable(true);
    }

    private String getFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    /**
     * Posts one file as a multipart request to the upload endpoint with json as a "data" string
     * part; the response handler then continues or ends the chain. A new AsyncHttpClient is
     * created for each file.
     */
    private void ajaxFile(File file, final JSONObject json)
            throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("data", json.toString());
        params.put("file", file);
        params.put("content-type", "application/octet-stream");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://www.community-app.example/app/restful/file/upload", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] arg1,
                                          byte[] content) {
                        try {
                            // The response body is read as JSON with "code" and a "body" array;
                            // code "0" means the file was stored and body[0] is its server path,
                            // and an empty string is recorded when the array is empty.
                            JSONObject data = new JSONObject(new String(
                                    content));
                            String result = data.getString("code");
                            JSONArray paths = data.getJSONArray("body");
                            if (result.equals("0")) {
                                if (type == 16) {
                                    listImg.put(paths.length() > 0 ? paths.get(0)
                                            .toString() : "");
                                    int len = listFiles.size();
                                    // 逐个上传，全部上传完后发布
                                    if (currentFileIndex < len - 1) {
                                        currentFileIndex++;
                                        handler.sendEmptyMessage(9008);
                                    } else {
                                        handler.sendEmptyMessage(9009);
                                    }
                                }
                            } else {
                                // A non-zero code abandons the chain: the dialog closes and
                                // resetSend re-enables publishing.
                                DialogView.dismiss();
                                resetSend();
                                ToastTool.showLongMsg(act, "发送失败,请重新发送");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // On a network or HTTP failure the dialog closes and the state is reset;
                        // paths already collected in listImg are discarded, so a retry uploads all
                        // files again.
                        DialogView.dismiss();
                        resetSend();
                        ToastTool.showLongMsg(act, "更换头像,请重新上传");
                    }
                });
    }

    /**
     * Builds a new popup with camera, gallery and cancel buttons each time the placeholder is
     * tapped.
     */
    private void popPhoto(View v) {
        View pop_photo_view = LayoutInflater.from(context).inflate(
                R.layout.pop_photo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
        popPhoto.setHeight(lp.height);
        popPhoto.setWidth(lp.width);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup, or the back key, close it, which runs the listener that restores the window
        // alpha.
        popPhoto.setBackgroundDrawable(new BitmapDrawable());
        popPhoto.setOutsideTouchable(true);
        popPhoto.setFocusable(true);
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
            // The window is dimmed to half opacity before the popup appears; the dismiss listener
            // undoes this when the popup closes.
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            popPhoto.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
                    MApplication.screenInfo.getHeight() - popPhoto.getHeight());
        }

        pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                        // The name is a millisecond timestamp stored in a static field, so the
                        // TO_CAMERA result can find the same file.
                        fileName = System.currentTimeMillis() + "";
                        File imgFile = new File(
                                MApplication.cacheDir.getPath() + File.separator
                                        + fileName + ".png");
                        // Starts from an empty file at the target path before handing it to the
                        // camera, which is launched with request code TO_CAMERA.
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                        try {
                            imgFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("TAG", "pop_photo_view=" + imgFile.toString());
                        IntentTool.camera(act, imgFile.toString(), "", 1,
                                MApplication.TO_CAMERA);
                    }
                });
        pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                        // Request code to_XIANGCE is handled as a gallery pick in onActivityResult.
                        IntentTool.localImage(context, MApplication.to_XIANGCE);
                    }
                });
        // Cancel just closes the popup, and the dismiss listener restores the window.
        pop_photo_view.findViewById(R.id.quite).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                    }
                });
    }

    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 以屏幕尺寸作为目标宽高
        ScreenInfo info = new ScreenInfo(context);
        float hh = info.getHeight();
        float ww = info.getWidth();
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩

    }

    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
            if (options <= 0) break;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
