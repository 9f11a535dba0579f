/*
 * Builds a two-layer crop screen at run time: a zoomable image view, then a border view over it,
 * both filling this layout. clip() asks the image view for the chosen region. One of the two init
 * methods must run before clip(), because only they create the child views. Each init call adds
 * another pair of children.
 */
package com.evmerel.lling.camerademo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 截取头像的Layout
 */
public class ClipImageLayout extends RelativeLayout
{

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	/**
	 * Kept from the constructor because the init methods create the children with it.
	 */
	private Context context;


	public void initClipImageLayout(int mImageResource, int mHorizontalPadding)
	{
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);

		android.view.ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mZoomImageView.setImageDrawable(getResources().getDrawable(mImageResource));

		// Views added later draw above earlier ones, so the border view added next is drawn over
		// the image.
		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
		// The same padding goes to both children, which keeps their horizontal insets equal.
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}
	public void initBitmapClipImageLayout(Bitmap bitmap, int mHorizontalPadding)
	{
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);

		android.view.ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mZoomImageView.setImageBitmap(bitmap);

		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

}
