/*
 * Shows an image through a matrix the view keeps itself, so that the image covers the crop frame
 * from ClipImageBorderView.frame, which uses the same padding and aspect. onLayout sets the
 * starting fit after a change of drawable, padding or layout. Touch gestures post scale or
 * translation onto the matrix, and after each one applyMatrix pulls the image back over the frame.
 * clip() renders the whole view and cuts the frame out of it, so it returns what is on screen
 * rather than the source pixels.
 */
package com.evmerel.lling.camerademo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a ClipImageBorderView: drag to move, pinch to zoom (up to 4 times the smallest
 * scale). The image always covers the crop frame; clip() returns the part inside it.
 */
public class ClipZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private int aspectWidth = 1, aspectHeight = 1;
	private int horizontalPadding;
	/**
	 * Cleared when the drawable or padding changes so the next layout refits; while set, plain
	 * relayouts keep the user's zoom and position.
	 */
	private boolean fitted;
	/**
	 * Scale at which the image just covers the frame; zoom is held between this value and four
	 * times it.
	 */
	private float minScale = 1;
	private float lastX, lastY;
	/**
	 * Pointer count of the previous event; when it changes the drag origin is reset, so a jump in
	 * the average point does not move the image.
	 */
	private int lastPointers;

	public ClipZoomImageView(Context context) {
		this(context, (AttributeSet) null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				// Clamps the new scale: with minScale 0.5 and scale 1.8, a factor of 1.2 gives
				// 2.16, which is held at 2.
				float target = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * 4));
				// Scales about the pinch focus by the ratio of target to current scale, so the
				// result lands exactly on the clamped target.
				matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	protected ClipZoomImageView(Context context, int aspectWidth, int aspectHeight) {
		this(context);
		this.aspectWidth = aspectWidth;
		this.aspectHeight = aspectHeight;
	}

	/** Padding in dp, the same as the border view's. */
	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = ClipImageBorderView.dp(this, horizontalPadding);
		fitted = false;
		requestLayout();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitted = false;
		requestLayout();
	}

	private Rect frame() {
		return ClipImageBorderView.frame(getWidth(), getHeight(), horizontalPadding, aspectWidth, aspectHeight);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The scale is always set and posted with equal x and y, so the x entry stands for both.
		return values[Matrix.MSCALE_X];
	}

	/** Centres the image at the smallest scale that covers the frame. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if ((fitted && !changed) || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		Rect f = frame();
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Takes the larger ratio so both sides cover the frame: a 1000x500 image in a 600x600
		// frame gets max(0.6, 1.2) = 1.2.
		minScale = Math.max(f.width() / (float) dw, f.height() / (float) dh);
		matrix.setScale(minScale, minScale);
		// Centres the scaled image in the view, which also centres it on the frame, because the
		// frame is centred in the view both ways.
		matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	/** Moves the image back so it covers the frame, then shows the matrix. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			Rect f = frame();
			// Because the image is never smaller than the frame, at most one edge can leave a gap,
			// and that edge decides the shift. For example, with the image's left edge at 40 and
			// the frame's at 30, it moves 10 to the left.
			float dx = r.left > f.left ? f.left - r.left : r.right < f.right ? f.right - r.right : 0;
			float dy = r.top > f.top ? f.top - r.top : r.bottom < f.bottom ? f.bottom - r.bottom : 0;
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int n = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < n; i++) {
			// Averages all pointers, so a two-finger pinch also drags the image by its midpoint.
			x += event.getX(i) / n;
			y += event.getY(i) / n;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastPointers = 0;
		} else if (n != lastPointers || action == MotionEvent.ACTION_DOWN) {
			lastPointers = n;
		} else if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			applyMatrix();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/** The image inside the crop frame, at screen resolution. */
	public Bitmap clip() {
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(whole));
		Rect f = frame();
		// createBitmap may hand back its source when the region is the whole bitmap, so the source
		// is recycled only when a distinct copy was made.
		Bitmap clipped = Bitmap.createBitmap(whole, f.left, f.top, f.width(), f.height());
		if (clipped != whole) {
			whole.recycle();
		}
		return clipped;
	}
}
