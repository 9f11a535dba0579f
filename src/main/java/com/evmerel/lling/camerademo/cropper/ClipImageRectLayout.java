/*
 * Works like the other crop layout, with one difference: the image view and the border view are
 * both built with the fixed pair 360 and 186. clip() returns the image view's crop. One of the
 * init methods must run first, since only they create the children, and each call adds another
 * pair.
 */
package com.evmerel.lling.camerademo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipImageRectLayout extends RelativeLayout
{

	private ClipZoomImageRectView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	private Context context;


	public void initClipImageLayout(int mImageResource, int mHorizontalPadding)
	{
		// The same 360 and 186 go to both constructors; changing one without the other gives the
		// two views different values.
		mZoomImageView = new ClipZoomImageRectView(context, 360, 186);
		mClipImageView = new ClipImageBorderView(context, 360, 186);

		android.view.ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mZoomImageView.setImageDrawable(getResources().getDrawable(mImageResource));

		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}
	public void initBitmapClipImageLayout(Bitmap bitmap, int mHorizontalPadding)
	{
		mZoomImageView = new ClipZoomImageRectView(context, 360, 186);
		mClipImageView = new ClipImageBorderView(context, 360, 186);

		android.view.ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mZoomImageView.setImageBitmap(bitmap);

		this.addView(mZoomImageView, lp);
		// Added second, so the border is drawn above the image view.
		this.addView(mClipImageView, lp);
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	public ClipImageRectLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		// Delegates to the image view created by an init method.
		return mZoomImageView.clip();
	}

}
