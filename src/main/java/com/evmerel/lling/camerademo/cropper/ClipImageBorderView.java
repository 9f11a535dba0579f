package com.evmerel.lling.camerademo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame: shades everything outside the frame and outlines it. The frame spans the width less
 * the horizontal padding on each side, is centred vertically and keeps the aspect given (square by
 * default).
 */
public class ClipImageBorderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int aspectWidth, aspectHeight;
	private int horizontalPadding;

	public ClipImageBorderView(Context context) {
		this(context, 1, 1);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		aspectWidth = 1;
		aspectHeight = 1;
	}

	public ClipImageBorderView(Context context, int aspectWidth, int aspectHeight) {
		super(context);
		this.aspectWidth = aspectWidth;
		this.aspectHeight = aspectHeight;
	}

	/** Padding in dp. */
	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = dp(this, horizontalPadding);
		invalidate();
	}

	static int dp(View view, int dp) {
		return Math.round(dp * view.getResources().getDisplayMetrics().density);
	}

	/** The crop frame inside a view of the given size. */
	static Rect frame(int width, int height, int padding, int aspectWidth, int aspectHeight) {
		int w = Math.max(0, width - 2 * padding);
		int h = Math.min(height, w * aspectHeight / aspectWidth);
		int top = (height - h) / 2;
		return new Rect(padding, top, padding + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect f = frame(getWidth(), getHeight(), horizontalPadding, aspectWidth, aspectHeight);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		canvas.drawRect(0, 0, getWidth(), f.top, paint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(this, 1));
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(f, paint);
	}
}
