/*
 * Shows the image from the "path" extra in a clip layout and, on confirm, clips it and writes the
 * clip as a PNG to the "outPath" extra. The write runs in an AsyncTask while a loading dialog is
 * up; afterwards the activity returns RESULT_OK and closes with a fade. The activity owns the
 * preview bitmap and recycles it in onDestroy.
 */
package com.galtenor.student.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmerel.lling.camerademo.cropper.ClipImageLayout;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.util.ImageTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CutImagePreviewActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageViewUtil imageUtil;
	private ClipImageLayout mCropImageView;

	private String path; // 剪裁的图片路径
	private String outPath; // 输出图片路径
	private Bitmap mBitmap;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_image_preview);
		imageUtil = new ImageViewUtil(act);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);

		path = getIntent().getStringExtra("path");
		outPath = getIntent().getStringExtra("outPath");
		TextView headRight = (TextView) findViewById(R.id.headRight);
		headRight.setVisibility(View.VISIBLE);
		headRight.setText("确定");
		headRight.setOnClickListener(this);
		mCropImageView = (ClipImageLayout) findViewById(R.id.image_cut);
		// The decoded bitmap is kept in mBitmap so onDestroy can recycle it after the layout no
		// longer shows it.
		mBitmap = ImageTool.readImage(path);
		mCropImageView.initBitmapClipImageLayout(mBitmap,20);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.headRight:
			startCropper(v);
			break;
		default:
			break;
		}
	}

	public void startCropper(View view) {

		// onPreExecute shows the dialog on the UI thread, doInBackground does the file write off
		// it, and onPostExecute or onCancelled dismisses the dialog.
		new AsyncTask<Bitmap, Void, Void>() {

			@Override
			protected void onCancelled() {
				DialogView.dismiss();
			};

			protected void onPostExecute(Void result) {
				DialogView.dismiss();

				// RESULT_OK is set whatever happened in insertImage, because that method reports
				// no failure to its caller.
				act.setResult(Activity.RESULT_OK);
				act.finish();
				act.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
			};

			@Override
			protected void onPreExecute() {
				DialogView.creatLoadingDialog(act, "", 0);
			}

			@Override
			protected Void doInBackground(Bitmap... params) {
				Bitmap bm=params[0];// 得到头图
				insertImage(outPath, params[0]);

				// The clipped bitmap is recycled once written. The preview bitmap is still shown
				// and is recycled in onDestroy.
				bm.recycle();
				return null;
			}
		}.execute(mCropImageView.clip());
	}


	/**
	 * Creates or overwrites the file at path and writes source as PNG, for which the quality value
	 * 100 has no effect. A null source leaves an empty file. FileNotFoundException and errors on
	 * close are swallowed, and the stream is closed in finally.
	 */
	private void insertImage(String path, Bitmap source) {
		OutputStream stream = null;
		try {
			File file = new File(path);
			stream = new FileOutputStream(file);
			if (source != null) {
				source.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
		} catch (FileNotFoundException ex) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable th) {
				}
			}
		}
	}

}
