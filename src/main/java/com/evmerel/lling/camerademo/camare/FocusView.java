package com.evmerel.lling.camerademo.camare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus frame drawn over the camera preview: white while focusing, green or red with the result,
 * hidden again shortly after.
 */
public class FocusView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FocusView(Context context) {
		this(context, null);
	}

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setVisibility(INVISIBLE);
	}

	/** Centres the frame on a screen point and shows it in the focusing colour. */
	void startFocus(float rawX, float rawY) {
		int[] parent = new int[2];
		if (getParent() instanceof View) {
			((View) getParent()).getLocationOnScreen(parent);
		}
		setX(rawX - parent[0] - getWidth() / 2f);
		setY(rawY - parent[1] - getHeight() / 2f);
		removeCallbacks(hide);
		paint.setColor(0xFFFFFFFF);
		setVisibility(VISIBLE);
		invalidate();
	}

	void focusResult(boolean success) {
		paint.setColor(success ? 0xFF4CD964 : 0xFFFF3B30);
		invalidate();
		postDelayed(hide, 800);
	}

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			setVisibility(INVISIBLE);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		float s = paint.getStrokeWidth() / 2, w = getWidth(), h = getHeight(), c = Math.min(w, h) / 4;
		canvas.drawRect(s, s, w - s, h - s, paint);
		canvas.drawLine(w / 2, s, w / 2, c, paint);
		canvas.drawLine(w / 2, h - s, w / 2, h - c, paint);
		canvas.drawLine(s, h / 2, c, h / 2, paint);
		canvas.drawLine(w - s, h / 2, w - c, h / 2, paint);
	}
}
