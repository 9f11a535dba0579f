/*
 * Takes a photo through a camera preview, saves it, and optionally lets the user crop it before
 * returning to the caller. The intent supplies path for the full photo, outPath for the cropped
 * one, and type. onCameraStopped decodes the captured bytes downsampled toward screen size,
 * rotates them by the orientation that TakeOrientationEventListener tracks, and writes a PNG to
 * path. With type 1 the activity finishes at once. Otherwise it reloads the file into the crop
 * view, and startCropper writes the clipped bitmap to outPath on a background thread. mSaveFailed
 * carries each write's outcome back to whichever caller ran insertImage.
 */
package com.galtenor.student.crop;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmerel.lling.camerademo.camare.CameraPreview;
import com.evmerel.lling.camerademo.camare.FocusView;
import com.evmerel.lling.camerademo.cropper.ClipImageLayout;
import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.util.ImageTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TakePhoteActivity extends Activity implements CameraPreview.OnCameraStatusListener {
    private static final String TAG = "TakePhoteActivity";
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/AndroidMedia/";

    ClipImageLayout mCropImageView;
    CameraPreview mCameraPreview;
    //拍照照片路径
    private String path;
    //裁剪照片路径
    private String outPath;
    private Activity act;
    //拍照类型 1.直接拍照 
    private int type;
    
    LinearLayout mCropperLayout;
    RelativeLayout mTakePhotoLayout;
    
    /**
     * Keeps mOrientation updated while enabled; onDestroy disables it.
     */
    private TakeOrientationEventListener mTakeOrientationEventListener;

	/**
	 * Last device orientation, snapped to 0, 90, 180 or 270 degrees.
	 */
	private int mOrientation = 0;
    
    /**
     * The bitmap handed to the crop view, kept so onDestroy can recycle it.
     */
    private Bitmap mBitmap;

    /**
     * volatile because insertImage runs both on the UI thread and on the AsyncTask worker thread.
     */
    private volatile boolean mSaveFailed;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.crop_activity_take_photo);
        act = this;
        path = getIntent().getStringExtra("path");
        outPath = getIntent().getStringExtra("outPath");

        // Without the extra, type is 0, which takes the crop flow.
        type = getIntent().getIntExtra("type", 0);
        
        mCropImageView = (ClipImageLayout) findViewById(R.id.CropImageView);
        mCameraPreview = (CameraPreview) findViewById(R.id.cameraPreview);
        FocusView focusView = (FocusView) findViewById(R.id.view_focus);
        
        mTakePhotoLayout = (RelativeLayout)findViewById(R.id.take_photo_layout);
        mCropperLayout = (LinearLayout)findViewById(R.id.cropper_layout);

        mCameraPreview.setFocusView(focusView);
        // Captured bytes come back to this activity through onCameraStopped.
        mCameraPreview.setOnCameraStatusListener(this);
        
        mTakeOrientationEventListener = new TakeOrientationEventListener(this, 1000);
        // Without an orientation sensor the listener stays disabled and mOrientation remains 0.
        if (mTakeOrientationEventListener.canDetectOrientation())
        {
        	mTakeOrientationEventListener.enable();
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	public void takePhoto(View view){
    	if(mCameraPreview!=null){
    		// The result arrives later through onCameraStopped, not as a return value here.
    		mCameraPreview.takePicture();
    	}
    }
    public void close(View view){
    	finish();
    }
    public void closeCropper(View view){
    	showTakePhotoLayout();
    }
    
    
    /**
     * 保存裁剪后的图片并返回
     * @param view
     */
    public void startCropper(View view){
    	// clip() runs on the UI thread when execute is called, and its bitmap becomes the single
    	// parameter of doInBackground.
    	new AsyncTask<Bitmap, Void,Void>(){
    		@Override
    		protected void onCancelled() {
    			// Reached when a failed write cancels the task: the dialog closes, but the
    			// activity stays open with no result set.
    			DialogView.dismiss();
    		};

			@Override
			protected void onPostExecute(Void result) {
				DialogView.dismiss();
				act.setResult(RESULT_OK);
				act.finish();
				act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			protected void onPreExecute() {
				// The dialog lands in DialogView's shared field, and that field is how the later
				// dismiss() calls close it.
				DialogView.creatLoadingDialog(act, "", 0);
			}

			@Override
			protected Void doInBackground(Bitmap... params) {
				Bitmap bm = params[0];
				
				insertImage(outPath,params[0]);
				// The crop view's bitmap is recycled in onDestroy, once the view no longer draws it.
				if (mSaveFailed) {
					// cancel(false) makes the framework call onCancelled instead of onPostExecute,
					// so a failed write returns no RESULT_OK.
					cancel(false);
				}
				
				// The clipped bitmap is recycled after the write, whether or not the write
				// succeeded.
				bm.recycle();
				return null;
			}
    	}.execute(mCropImageView.clip());
    }

	@Override
	public void onCameraStopped(byte[] data) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass decodes only the dimensions into opt and allocates no pixels, so the
		// sample size can be chosen before the full decode.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		opt.inJustDecodeBounds = false;
		//前两步是把解析的信息 保存到Option里面 这个时候bitmap是空的 没有像素   
		    //result就能像素了 
		int w = opt.outWidth;
		int h = opt.outHeight;
		float hh = MApplication.screenInfo.getHeight();// 屏幕高度
        float ww = MApplication.screenInfo.getWidth();// 屏幕宽度
         //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1; //be=1表示不缩放  
         // Example: a 4000x3000 capture on a 1080-wide screen gives be = (int)(4000 / 1080) = 3. A
         // square image, or one already within the screen, keeps be at 1.
         if (w > h && w > ww) { //如果宽度大的话根据宽度固定大小缩放  
             be = (int) (w / ww);  
         } else if (w < h && h > hh) { //如果高度高的话根据高度固定大小缩放  
             be = (int) (h / hh);  
         }  
         if (be <= 0) {
             be = 1;  
         }  
	    //按屏幕比例缩放
		opt.inSampleSize = be;
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

		//重新计算翻转角度
		int rotate = bitmap.getWidth() / bitmap.getHeight();
		if(rotate > 0){
			// A wide bitmap is turned by the device orientation plus 90 degrees. With mOrientation
			// 270 the sum reaches 360, and no rotation is applied.
			if(mOrientation + 90 < 360){
				Matrix matrix = new Matrix();
				matrix.setRotate(mOrientation + 90);
				Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
				// The source is recycled only after the rotated copy exists, and bitmap then
				// refers to the copy.
				if(rotateBitmap != null){
					bitmap.recycle();
					bitmap = rotateBitmap;
				}
			}
		}else if(mOrientation > 0){
			Matrix matrix = new Matrix();
			matrix.setRotate(mOrientation);
			Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
			if(rotateBitmap != null){
				bitmap.recycle();
				bitmap = rotateBitmap;
			}
			
		}
		// Runs on the UI thread, and mSaveFailed is read right after, so the flag reflects this
		// write.
		insertImage(path,bitmap);
		if (mSaveFailed) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// type 1 returns the uncropped photo at path; any other value goes on to the crop step.
		if (type == 1) {
			setResult(RESULT_OK);
			finish();
		} else {
			// The crop view gets the photo reloaded from the file just written, not the in-memory
			// bitmap.
			mBitmap = ImageTool.readImage(path);
			mCropImageView.initBitmapClipImageLayout(mBitmap, 20);
			showCropperLayout();
		}
    }

    
    private void insertImage(String path, Bitmap source){
    	OutputStream outputStream = null;
    	// Reset on every call, so the flag describes only the most recent write.
    	mSaveFailed = false;
    	try {
    		File file = new File(path);
    		// Opening the stream creates or truncates the file, so a null source leaves an empty
    		// file behind.
    		outputStream = new FileOutputStream(file);
    		if (source != null) {
    			// PNG is lossless, so the quality value has no effect. A failure to open the file
    			// is logged and recorded in mSaveFailed for the caller.
    			source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
     		}
    	} catch (FileNotFoundException e) {
    		mSaveFailed = true;
    		Log.e(TAG, e.getMessage());
    	} finally {
    		// Errors while closing are swallowed and do not set mSaveFailed.
    		try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Throwable t) {}
    	}
    }
    
    private void showTakePhotoLayout(){
    	
    	mTakePhotoLayout.setVisibility(View.VISIBLE);
    	mCropperLayout.setVisibility(View.GONE);
    }
    private void showCropperLayout(){
    	mTakePhotoLayout.setVisibility(View.GONE);
    	mCropperLayout.setVisibility(View.VISIBLE);
    	mCameraPreview.start();
    }
    
    /**
     * 监听方向变化
     *
     */
    private class TakeOrientationEventListener extends OrientationEventListener {

    	public TakeOrientationEventListener(Context context) {
    		super(context);
    	}
    	
    	public TakeOrientationEventListener(Context context, int rate) {
    		super(context, rate);
    	}
    	
    	@Override
    	public void onOrientationChanged(int orientation) {
    		
    		// Unknown readings are ignored, so the last known orientation stays in place.
    		if (orientation == ORIENTATION_UNKNOWN) return;
    		// Rounds to the nearest multiple of 90: 130 gives (175 / 90) * 90 = 90, and 350 gives
    		// 360, which the modulo turns into 0.
    		orientation = (orientation + 45) / 90 * 90;
    		mOrientation = orientation % 360;
    	}
    	
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTakeOrientationEventListener!=null){
			// Disabling stops the sensor updates started in onCreate.
			mTakeOrientationEventListener.disable();
		}
		// Frees the bitmap given to the crop view; setting it to null keeps it from being recycled
		// twice.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	
}
