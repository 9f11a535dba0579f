/*
 * Previews a picture from the file path in the "imgPath" extra and offers one header button whose
 * label depends on whether the "flag" extra is 1. Pressing it hands the same path back to the
 * caller with RESULT_OK and closes; the back arrow closes without setting a result.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.util.ImageLoaderUtil;

public class CameraPreviewActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rlTop;
	private ImageViewUtil imageUtil;
	private String imgPath;
	
	/**
	 * Guards the header button so the result is set and finish is called at most once, even if
	 * tapped again before the activity closes.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview);
		Log.i("TAG", "onCreate---------------");
		rlTop = (RelativeLayout) findViewById(R.id.top);
		rlTop.setVisibility(View.GONE);
		imageUtil = new ImageViewUtil(act);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);

		imgPath = getIntent().getStringExtra("imgPath");
		Log.i("TAG", "CameraPreviewActivity="+imgPath);
		ImageView img_preview=(ImageView) findViewById(R.id.img_preview);
		ImageLoaderUtil.displayNoCacheSrcImageView(img_preview, "file://"+imgPath, 0);
		
		TextView headRight =(TextView) findViewById(R.id.headRight);
		
		headRight.setVisibility(View.VISIBLE);
		headRight.setOnClickListener(this);
		// Flag 1 picks the first label; any other value, including a missing extra that reads as
		// 0, picks the second.
		if(getIntent().getIntExtra("flag", 0)==1){
			headRight.setText("发送");
		}else{
			headRight.setText("使用");
		}
		
		
		rlTop.setVisibility(View.VISIBLE);
		
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.headRight://使用或者发送
			if(isFirst){
				Log.i("TAG", "imgPath="+imgPath);
				isFirst=false;
				Intent data=new Intent();
				data.putExtra("imgPath", imgPath);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
	
		}

	}

}
