/*
 * Lets the user pick a photo, from the camera or the gallery, through a bottom popup and delivers
 * the file path to a Callback. The intended order is setup(Context) to bind an activity and build
 * the popup, then setup(File, …) for directory, prefix, extras and callback, then start(), with
 * the host activity forwarding onActivityResult. The camera path creates an empty file, opens
 * TakePhoteActivity, then CameraPreviewActivity, whose returned "imgPath" goes to the callback.
 * The gallery path resolves the returned URI to a file path. All state lives in one shared
 * instance, so the file and activity from one step are reused in the next.
 */
package com.galtenor.student.util.su;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.crop.TakePhoteActivity;
import com.galtenor.student.me.CameraPreviewActivity;
import com.galtenor.student.util.FileUtils;
import com.galtenor.student.view.PopwinAbstrat;
import com.galtenor.student.view.PopwinTakePic;
import com.galtenor.student.view.PopwinToast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

import junit.framework.Assert;

/**
 * 系统拍照管理类
 */

public class TakePhotoUtils {

    /**
     * Camera files are named "IMG_" + filePrefix + "_" + millis + ".png", for example
     * IMG_avatar_1234.png.
     */
    private static final String PREFIX_DEFUALT = "IMG_";
    private static TakePhotoUtils sIns;
    /**
     * 屏蔽码
     */
    public static final int REQ_CODE_MASK_CODE = 0x4100;
    /**
     * 系统拍照
     */
    public static final int REQ_CODE_CAMERA_TAKE = REQ_CODE_MASK_CODE + 1;
    /**
     * 自定义照完照片预览
     */
    public static final int REQ_CODE_CAMERA_PREVIEW = REQ_CODE_MASK_CODE + 2;
    /**
     * 当前相册
     */
    public static final int REQ_CODE_PHOTO_ALBUM = REQ_CODE_MASK_CODE + 3;

    /**
     * Last context passed to setup, and start asserts that it is non-null.
     */
    private Context ctx;

    /**
     * Starts every intent and hosts the popup; results arrive in this activity, which must forward
     * them here.
     */
    private Activity act;

    private Callback callback;

    /**
     * Filled by callers through getExtras, handed to the callback, and cleared after a delivered
     * result.
     */
    private Bundle extras = new Bundle();

    private PopwinTakePic popwinTakePic;

    private PopwinToast mPopToast;

    /**
     * Must be set through the second setup before the camera option is chosen, because
     * initCameraFile reads its path.
     */
    private File cameraRoot;

    private String filePrefix = "";

    private Bundle extrasCamera;

    private Bundle extrasPhotoAlbum;

    /**
     * Created before the camera opens and read again when the camera result arrives, so it must
     * survive between the two steps.
     */
    private File cameraPicFile;

    private TakePhotoUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TakePhotoUtils getInstance() {
        if (sIns == null) {
            synchronized (FileUtils.class) {
                if (sIns == null) {
                    sIns = new TakePhotoUtils();
                }
            }
        }
        return sIns;
    }

    /**
     * 绑定Context
     * <p>
     * 最简化调用 {@link #setup}必须先被执行
     * 图裁相关配置参照 {@link #setup(File, String, Bundle, Bundle, Callback)}
     *
     * @return
     */
    public TakePhotoUtils setup(Context ctx) {
        // The previous activity is remembered so the popup can be rebuilt when the activity
        // changes.
        Activity lastAct = act;
        this.ctx = ctx;
        // For a non-Activity context, scans actList from newest to oldest for a live activity; if
        // none is found, act keeps its old value.
        if (ctx instanceof Activity) {
            act = (Activity) ctx;
        } else if (MApplication.actList != null && MApplication.actList.size() > 0) {
            for (int i = MApplication.actList.size() - 1; i >= 0; i--) {
                SoftReference<Activity> soft = MApplication.actList.get(i);
                if (soft.get() != null) {
                    act = soft.get();
                    break;
                }
            }
        }
        mPopToast = new PopwinToast(ctx);
        // The popup belongs to an activity window, so a new activity discards it.
        if (lastAct != act) {
            popwinTakePic = null;
        }
        initPopWinTakePic();
        return this;
    }

    /**
     * 相关配置
     *
     * @param cameraRoot       完成照片裁切后存储目录
     * @param filePrefix       文件名前缀
     * @param extrasCamera     相机跳转意图参数
     * @param extrasPhotoAlbum 相册跳转意图参数
     * @param callback         图裁后回调处理图片
     * @return
     */
    public TakePhotoUtils setup(File cameraRoot, String filePrefix, Bundle extrasCamera, Bundle extrasPhotoAlbum,
                                Callback callback) {
        // Only stores configuration and leaves ctx and act unchanged.
        this.cameraRoot = cameraRoot;
        this.filePrefix = filePrefix;
        this.extrasCamera = extrasCamera;
        this.extrasPhotoAlbum = extrasPhotoAlbum;
        this.callback = callback;
        return this;
    }

    /**
     * 获取相关传递参数
     *
     * @return
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * 开始流程
     */
    public void start() {
        //开始执行前效验
        Assert.assertNotNull("you must call setup for setup Context  first !", ctx);
        // A missing context or callback makes the assertion throw before the popup opens.
        Assert.assertNotNull("you must call setup for setup Callback  first !", callback);
        // Menu position 1 opens the camera and position 2 opens the album.
        popwinTakePic.show(Gravity.BOTTOM);
    }


    /**
     * 请自行调用或嵌套
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and extras are kept.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera step returned; its file is passed on for preview under
                // REQ_CODE_CAMERA_PREVIEW, so the callback fires only after the preview.
                case REQ_CODE_CAMERA_TAKE:
                    Intent intent = new Intent(act, CameraPreviewActivity.class);
                    intent.putExtra("imgPath", cameraPicFile.toString());
                    act.startActivityForResult(intent, REQ_CODE_CAMERA_PREVIEW);
                    break;
                case REQ_CODE_CAMERA_PREVIEW:
                    // The preview returns the final path under "imgPath".
                    String fileCamera = data.getStringExtra("imgPath");
                    if (callback != null) {
                        callback.handleResult(extras, fileCamera);
                        // Extras are cleared only when a callback actually received them.
                        clear();
                    }
                    break;
                case REQ_CODE_PHOTO_ALBUM:
                    // A null album result is ignored.
                    if (data != null) {
                        String filePhoto = getLocalImageUrl(act, data);
                        if (callback != null) {
                            callback.handleResult(extras, filePhoto);
                            clear();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 清除残留数据
     */
    private void clear() {
        if (!extras.isEmpty()) {
            extras.clear();
        }
    }

    private void initPopWinTakePic() {
        if (popwinTakePic == null) {
            // Full-width, content-height popup.
            popwinTakePic = new PopwinTakePic(act, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            // The parent is reset to the current activity's decor view even when the popup is
            // reused.
            popwinTakePic.setParent(act.getWindow().getDecorView());
            popwinTakePic.setSelectListener(new PopwinAbstrat.IPopSelect() {
                @Override
                public void onItemSelect(PopwinAbstrat pop, View v, int positon) {
                    // Positions other than 1 and 2 do nothing.
                    switch (positon) {
                        case 1:
                            takePicCamera();
                            break;
                        case 2:
                            takePicPhoto();
                            break;
                    }
                }
            });
        } else {
            popwinTakePic.setParent(act.getWindow().getDecorView());
        }
    }

    /**
     * 打开相机
     */
    private void takePicCamera() {
        initCameraFile();
        Intent intent = new Intent(act, TakePhoteActivity.class);
        // A local bundle, separate from the extras field, is used here. Entries from extrasCamera
        // are merged last, so they override the path, outPath and type defaults.
        Bundle extras = new Bundle();
        extras.putString("path", cameraPicFile.toString());
        extras.putString("outPath", "");
        extras.putInt("type", 1);
        if (extrasCamera != null && extrasCamera.size() > 0) {
            extras.putAll(extrasCamera);
        }
        intent.putExtras(extras);
        act.startActivityForResult(intent, REQ_CODE_CAMERA_TAKE);
    }

    /**
     * 打开相册
     */
    private void takePicPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        if (extrasPhotoAlbum != null && extrasPhotoAlbum.size() > 0) {
            intent.putExtras(extrasPhotoAlbum);
        }
        act.startActivityForResult(intent, REQ_CODE_PHOTO_ALBUM);

    }

    private void initCameraFile() {
        String fileName = PREFIX_DEFUALT + filePrefix + "_" + System.currentTimeMillis();
        cameraPicFile = FileUtils.getExpectFileOnSDCard(fileName + ".png",
                cameraRoot.getAbsolutePath());
        try {
            // A file with the same name is deleted and an empty one is created. An IOException is
            // only printed.
            if (cameraPicFile.exists()) {
                cameraPicFile.delete();
            }
            cameraPicFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理相册返回的数据 得到文件绝对路径信息
     *
     * @param context
     * @param data
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getLocalImageUrl(Context context, Intent data) {
        String url = null;
        Uri uri = data.getData();
        if (TextUtils.isEmpty(uri.getAuthority())) {
            url = uri.getPath();
        } else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn,
                    null, null, null);
            if (cursor != null) {
                // Only the first row is read.
                cursor.moveToFirst();
                url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        }
        // Null when the query returned no cursor.
        return url;
    }

    /**
     * 回掉接口
     */
    public interface Callback {

        /**
         * 处理相机或相册返回的结果
         *
         * @param extras
         * @param path
         */
        void handleResult(Bundle extras, String path);

    }

}
