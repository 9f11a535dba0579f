/*
 * Photo-source popup offering camera, album and cancel. A tap closes it and, for camera or album,
 * reports TACKPIC_CAMERA or TACKPIC_PHOTO to the base class's selection listener.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;

public class PopwinTakePic extends PopwinAbstrat implements View.OnClickListener {

	public static final int TACKPIC_CAMERA = 1;
	
	public static final int TACKPIC_PHOTO = 2;
	
	
	public PopwinTakePic(Context c) {
		super(c);
	}

	public PopwinTakePic(Context c, int width, int height) {
		super(c, width, height);
	}

	@Override
	public View getView() {
		View v  = mInflater.inflate(R.layout.pop_photo, null);
		v.findViewById(R.id.paizhao).setOnClickListener(this);
		v.findViewById(R.id.xiangce).setOnClickListener(this);
		v.findViewById(R.id.quite).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Cancel falls to default and only closes. Without a listener, the other two choices are
		// dropped after closing.
		switch (v.getId()) {
		case R.id.paizhao:
			if (mSelecte != null)
				mSelecte.onItemSelect(this, v, TACKPIC_CAMERA);
			break;
		case R.id.xiangce:
			if (mSelecte != null)
				mSelecte.onItemSelect(this, v, TACKPIC_PHOTO);
			break;

		default:
			break;
		}
	}
}
