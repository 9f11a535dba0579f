/*
 * Drives a two-step avatar capture: a bottom popup offers camera or album, the chosen route starts
 * an activity for result, and the host activity's forwarded results end in a cropped image path
 * handed to a Callback. One shared instance holds the current Activity, the popup, the target
 * directory, the file prefix, the extra Bundles and the file paths kept between launch and result.
 * Calls must therefore go setup(Context), then setup(File, String, Bundle, Bundle, Callback), then
 * start(), with the host's onActivityResult passed into onActivityResult. The camera route returns
 * straight to the callback, while the album route first turns the picked URI into a path and
 * launches a crop screen whose result then reaches the callback.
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
import com.galtenor.student.me.CutImagePreviewActivity;
import com.galtenor.student.util.FileUtils;
import com.galtenor.student.view.PopwinAbstrat;
import com.galtenor.student.view.PopwinTakePic;
import com.galtenor.student.view.PopwinToast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

import junit.framework.Assert;

/**
 * 拍照工作类
 */
public class TakePhotoUtilsUserHead {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; the host must
     * forward results carrying these codes unchanged.
     */
    public final static int REQ_CODE_MASK_CODE = 16640;
    public final static int REQ_CODE_CAMERA_TAKE = 16641;
    public final static int REQ_CODE_CAMERA_PREVIEW = 16642;
    public final static int REQ_CODE_PHOTO_ALBUM = 16643;
    public final static int REQ_CODE_PHOTO_CROP = 16644;

    private final static String PREFIX_DEFUALT = "IMG_";
    private Context ctx;
    /**
     * act launches the screens and parents the popup; it can differ from ctx when ctx is not an
     * Activity.
     */
    private Activity act;
    private PopwinTakePic popwinTakePic;
    private PopwinToast mPopToast;
    private Callback callback;
    /**
     * Caller-filled Bundle returned by getExtras, handed to the callback with each result and
     * emptied afterwards.
     */
    private Bundle extras = new Bundle();

    private File cameraRoot; //文件根目录 e.x /SDcard/Image
    private String filePrefix = ""; //文件前缀，一般以模块加ID来表示， 不加入扩展名 e.x : Coach_00001
    /**
     * Optional extras merged into the camera and album intents; null or empty Bundles are skipped.
     */
    private Bundle extrasCamera;
    private Bundle extrasPhotoAlbum;
    /**
     * Set just before a launch and read when the result arrives, so a result always reports the
     * file of the most recent launch.
     */
    private File cameraPicFile; //相机拍出的照片文件
    private File picCropFile; // 裁剪后图片
    private static TakePhotoUtilsUserHead sIns;

    private TakePhotoUtilsUserHead() {
    }

    /**
     * 获取实例:单例模式
     */
    public static TakePhotoUtilsUserHead getInstance() {
        // Creates the single instance lazily on first call; later calls return the same object, so
        // state from an earlier screen stays until setup runs again.
        if (sIns == null) {
            synchronized (FileUtils.class) {
                if (sIns == null)
                    sIns = new TakePhotoUtilsUserHead();
            }
        }
        return sIns;
    }

    /**
     * 设置当前的上下文
     */
    public TakePhotoUtilsUserHead setup(Context ctx) {
        this.ctx = ctx;
        // prevAct is kept so that the popup is rebuilt only when the resolved Activity changes.
        Activity prevAct = act;
        if (ctx instanceof Activity)
            act = (Activity) ctx;
        else {
            // When ctx is not an Activity, walks MApplication.actList from the last entry
            // backwards and takes the first whose soft reference is still set; if none is found,
            // act keeps its previous value.
            if (MApplication.actList != null && MApplication.actList.size() > 0) {
                SoftReference<Activity> soft;
                for (int i = MApplication.actList.size() - 1; i >= 0; i--) {
                    soft = MApplication.actList.get(i);
                    if (soft.get() != null) {
                        act = soft.get();
                        break;
                    }
                }
            }
        }
        this.mPopToast = new PopwinToast(ctx);
        // Dropping the popup makes initPopWinTakePic build a new one bound to the new Activity.
        if (act != prevAct) this.popwinTakePic = null;
        this.initPopWinTakePic();
        return this;
    }

    /**
     * 拍照配置
     *
     * @param extrasCamera     相机Extra
     * @param extrasPhotoAlbum 相册Extra
     */
    public TakePhotoUtilsUserHead setup(File absolutePathRoot, String filePrefix, Bundle extrasCamera, Bundle extrasPhotoAlbum, Callback callback) {
        // Stores configuration only; no file is created until the camera option is chosen.
        this.cameraRoot = absolutePathRoot;
        this.filePrefix = filePrefix;
        this.extrasCamera = extrasCamera;
        this.extrasPhotoAlbum = extrasPhotoAlbum;
        this.callback = callback;

        return this;
    }

    /**
     * 获取Bundle,用来存取拍照，和裁剪的结果
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * 选择拍照或者获取图片
     */
    public void start() {
        // start relies on the popup built by setup(Context); Assert throws if ctx or callback was
        // never set.
        Assert.assertNotNull("you must call setup for setup Context  first !", ctx);
        Assert.assertNotNull("you must call setup for setup Callback  first !", callback);
        this.popwinTakePic.show(Gravity.BOTTOM);
    }

    /**
     * The popup is built once per activity and only re-parented to the current activity's decor view
     * on later setups.
     */
    private void initPopWinTakePic() {
        if (this.popwinTakePic == null) {
            this.popwinTakePic = new PopwinTakePic(this.act, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popwinTakePic.setParent(this.act.getWindow().getDecorView());
            this.popwinTakePic.setSelectListener(new PopwinAbstrat.IPopSelect() {
                @Override
                public void onItemSelect(PopwinAbstrat pop, View v, int positon) {
                    // Position 1 launches the camera and position 2 the album; any other position
                    // does nothing.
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
            this.popwinTakePic.setParent(this.act.getWindow().getDecorView());
        }
    }

    private void initCameraFile() {
        // For example, filePrefix "Coach_00001" and a time of 123 give IMG_Coach_00001_123.png for
        // the photo and IMG_Coach_00001_123_crop.png for the crop output.
        String prefix = PREFIX_DEFUALT + this.filePrefix + "_" + System.currentTimeMillis();
        this.cameraPicFile = FileUtils.getExpectFileOnSDCard(prefix + ".png", this.cameraRoot.getAbsolutePath());
        try {
            // Any file already at that path is replaced by an empty one; an IOException is only
            // printed and the launch still goes ahead.
            if (this.cameraPicFile.exists()) this.cameraPicFile.delete();
            this.cameraPicFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.picCropFile = FileUtils.getExpectFileOnSDCard(prefix + "_crop.png", this.cameraRoot.getAbsolutePath());
    }

    private void initCropFile() {
        String prefix = PREFIX_DEFUALT + this.filePrefix + "_" + System.currentTimeMillis();
        // A fresh timestamp is used, so each album pick gets its own crop file.
        this.picCropFile = FileUtils.getExpectFileOnSDCard(prefix + "_crop.png", this.cameraRoot.getAbsolutePath());
    }

    private void takePicCamera() {
        this.initCameraFile();
        Intent intent = new Intent(act, TakePhoteActivity.class);
        Bundle extras = new Bundle();
        extras.putString("path", this.cameraPicFile.toString());
        extras.putString("outPath", this.picCropFile.getAbsolutePath());
        extras.putInt("type", 0);
        // putAll runs after the defaults, so a caller key named path, outPath or type overrides
        // them.
        if (this.extrasCamera != null && this.extrasCamera.size() > 0)
            extras.putAll(this.extrasCamera);
        intent.putExtras(extras);

        act.startActivityForResult(intent, REQ_CODE_CAMERA_TAKE);
    }

    private void takePicPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (this.extrasPhotoAlbum != null && this.extrasPhotoAlbum.size() > 0) {
            intent.putExtras(this.extrasPhotoAlbum);
        }
        act.startActivityForResult(intent, REQ_CODE_PHOTO_ALBUM);
    }

    /**
     * 返回信息
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and leave extras untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CAMERA_TAKE:
                    // The reported path is picCropFile, the outPath given to the camera screen;
                    // extras are cleared only when a callback exists.
                    if (this.callback != null) {
                        this.callback.handleResult(this.extras, this.picCropFile.getAbsolutePath());
                        this.clear();
                    }
                    break;
                case REQ_CODE_PHOTO_ALBUM:
                    if (data != null) {
                        // An album result is not final: it starts the crop screen, whose result
                        // returns as REQ_CODE_PHOTO_CROP.
                        this.initCropFile(); //初始化裁剪的图片
                        String srcPath = getLocalImageUrl(act, data); //通过data转换成本地路径
                        String cropFilePath = this.picCropFile.getAbsolutePath(); //新的裁剪文件的路径
                        Intent intent = new Intent(act, CutImagePreviewActivity.class);
                        intent.putExtra("path", srcPath);
                        intent.putExtra("outPath", cropFilePath);
                        act.startActivityForResult(intent, REQ_CODE_PHOTO_CROP);
                    }
                    break;
                case REQ_CODE_PHOTO_CROP:
                    if (this.callback != null) {
                        this.callback.handleResult(this.extras, this.picCropFile.getAbsolutePath());
                        this.clear();
                    }
                    break;
            }
        }
    }

    private void clear() {
        // Empties the shared Bundle in place, so any reference obtained from getExtras also sees
        // it empty.
        if (!this.extras.isEmpty()) this.extras.clear();
    }

    /**
     * 根据Photo Data(uri) 转 本地path
     */
    public static String getLocalImageUrl(Context context, Intent data) {
        String path = null;
        Uri originalUri = data.getData();//获得图片的uri
        // A URI with an authority is resolved through the content resolver's DATA column; one
        // without, such as a file URI, yields its own path. A null cursor leaves the result null.
        if (!TextUtils.isEmpty(originalUri.getAuthority())) {
            //查询选择图片
            Cursor cursor = context.getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                //光标移动至开头 获取图片路径
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        } else {
            path = originalUri.getPath();
        }
        return path;
    }

    public interface Callback {

        /**
         * Receives the shared extras and the absolute path of the cropped image; extras are
         * emptied right after it returns.
         */
        public void handleResult(Bundle extras, String userHeadPath);
    }
}
