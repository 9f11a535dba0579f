package com.evmerel.lling.camerademo.cropper;

import android.content.Context;

/**
 * ClipZoomImageView whose crop frame has the given aspect (width : height).
 */
public class ClipZoomImageRectView extends ClipZoomImageView {

	public ClipZoomImageRectView(Context context, int aspectWidth, int aspectHeight) {
		super(context, aspectWidth, aspectHeight);
	}
}
