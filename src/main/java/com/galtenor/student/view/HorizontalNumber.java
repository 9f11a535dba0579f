/*
 * Turns a HorizontalScrollView into a number ruler: an inner view draws one tick per integer from
 * mMin to mMax, and the scroll offset picks the value under the ruler's centre. Setting a value
 * maps it to scrollX = (value - mMin) * PER_DIS and smooth-scrolls there. After a drag or fling, a
 * handler polls scrollX every 5 ms until it stops changing, then snaps to the nearest tick,
 * updates mCurrent and writes the value into an optional TextView. Each layout pass scrolls back
 * to mCurrent.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.YearAgeUtil;

/**
 * 控制horizontalScrollView来模拟水平尺
 */
public class HorizontalNumber extends HorizontalScrollView {

	/* 刻度条间距 dp/px */
	private final int PER_DIS = DensityUtil.dip2px(getContext(), 13);
	/**
	 * Fixed height of the tick view; its onMeasure uses this whatever height spec it is given.
	 */
	private final int HIGH = DensityUtil.dip2px(getContext(), 77);
	private Paint paint;
	private Paint textPaint;

	/**
	 * minor1TickHeight is for values divisible by 5 and minor2TickHeight for the rest; dp_54 is
	 * the y where each label's lowest pixel sits.
	 */
	private int minor1TickHeight;
	private int minor2TickHeight;
	private int dp_54;
	private float ONEDP = DensityUtil.dip2px(getContext(), 1);

	/**
	 * scrollBy keeps mCurrent between mMin and mMax, but setmCurrent stores its value before that
	 * check.
	 */
	private int mCurrent = 50;// 初始化水平尺的数值
	private int mMin = 1; // 水平尺的最小数
	private int mMax = 100;// 水平尺的最大数

	/**
	 * 控制touch事件：滑动停止后回弹修正
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Polling stops once two reads 5 ms apart see the same scrollX. lastX starts at 0, so
			// a ruler resting at 0 snaps on the first check.
			if (msg.what == touchEventId) {
				if (lastX == getScrollX()) {
					adjustScroll();
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
					lastX = getScrollX();
				}
			}
			return false;
		}
	});
	private int lastX = 0;
	/**
	 * Message code shared by onTouchEvent and the handler; only messages with this code run the
	 * settle check.
	 */
	private int touchEventId = 16;

	private TextView mTextView;
	/** 标识数据是年龄 or 身高 */
	private int textType;

	public HorizontalNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public HorizontalNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalNumber(Context context) {
		super(context);
		initView();
	}
	
	public void setmTextView(TextView mTextView, int textType) {
		this.mTextView = mTextView;
		this.textType = textType;
	}

	private void initView() {
		minor1TickHeight = DensityUtil.dip2px(getContext(), 30);// 大刻度高度
		minor2TickHeight = DensityUtil.dip2px(getContext(), 18);// 小刻度高度
		dp_54 = DensityUtil.dip2px(getContext(), 54);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(ONEDP);// 设置paint厚度
		paint.setColor(Color.parseColor("#b4b4b4"));// 刻度尺颜色

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(1);// 文字厚度
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_lv3));
		textPaint.setColor(Color.parseColor("#b4b4b4"));// 刻度值颜色

		View view = new SubView(getContext());// 刻度视图
		addView(view);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Lifting the finger starts the settle poll; a fling may still be moving, and the handler
		// waits it out.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
		}

		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on every layout pass, so any relayout returns the ruler to mCurrent.
		scrollBy(mCurrent); // 此处设置初始化水平尺的数值
	}

	/**
	 * 方便外部设置H的值
	 * @param weight H的值,体重或年龄
	 * @return 对应的横向滚动距离
	 */
	public int getScrollXBy(int weight){
		// Offset that centres a value: with mMin 1 and PER_DIS 26 px, value 4 gives (4 - 1) * 26 =
		// 78.
		return (weight - mMin) * PER_DIS;
	}
	
	/**
	 * 适用于外层的setH,H的缩减,体重,年龄
	 */
	public void scrollBy(int weight) {
		// Values outside [mMin, mMax] are ignored, and mCurrent keeps its old value.
		if (mMin <= weight && weight <= mMax) {
			mCurrent = weight;
			int x = getScrollXBy(mCurrent);
			smoothScrollTo(x, 0);
		}
	}
	
	/**
	 *回弹修正
	 */
	public void adjustScroll(){
		int sx = getScrollX();
		// Rounds to the nearest tick: with PER_DIS 26 px and scrollX 70, 70 / 26 ≈ 2.69 rounds to
		// 3, so mCurrent = mMin + 3 and scrollBy moves to 78.
		float sc = (float)sx / (float)PER_DIS;
		mCurrent = mMin + Math.round(sc);
		
		if(mTextView!=null){
			// textType 1 shows YearAgeUtil.getAge of the value; any other type shows the value
			// itself.
			if(textType== 1){
				mTextView.setText("" + YearAgeUtil.getAge(mCurrent));
			}else{
				mTextView.setText(mCurrent + "");
			}
		}

		scrollBy(mCurrent);
	}

	public int getmCurrent() {
		return mCurrent;
	}

	public void setmCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
		scrollBy(mCurrent);
	}

	/**
	 * Neither range setter requests layout or a redraw; the new range takes effect at the ruler's
	 * next measure, draw and scroll.
	 */
	public void setmMin(int mMin) {
		this.mMin = mMin;
	}

	public void setmMax(int mMax) {
		this.mMax = mMax;
	}

	/**
	 * 画出刻度
	 *
	 */
	class SubView extends View {

		int width;

		public SubView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			width = getWidth();

			// Half the outer width. Tick i sits at i * PER_DIS + xOffset, so it lies under the
			// ruler's centre when scrollX is i * PER_DIS.
			int xOffset = (HorizontalNumber.this.getMeasuredWidth()) / 2;

			for (int i = 0; i <= mMax - mMin; i++) {
				// Every value divisible by 5 gets a long tick and a label; all other values get a
				// short tick.
				if ((mMin + i) % 5 != 0) {
					// 小刻度
					canvas.drawLine(PER_DIS * i + xOffset, 0, PER_DIS * i + xOffset, minor2TickHeight, paint);
				} else {
					// 大刻度及刻度值
					canvas.drawLine(PER_DIS * i + xOffset, 0, PER_DIS * i + xOffset, minor1TickHeight, paint);

					drawHvAlignedText(canvas, PER_DIS * i + xOffset, dp_54, String.format("%d", (mMin + i)), textPaint,
							Paint.Align.CENTER, TextVertAlign.Bottom);
				}
			}
		}

		private void drawHvAlignedText(Canvas canvas, float x, float y, String s, Paint p, Paint.Align horizAlign,
				TextVertAlign vertAlign) {
			p.setTextAlign(horizAlign);
			Rect r = new Rect();
			p.getTextBounds(s, 0, s.length(), r);

			float textX = x;
			float textY = y;

			// Text bounds are measured from the baseline, with top negative. Bottom puts the
			// text's lowest pixel at y, Top puts its highest pixel there, Middle centres it, and
			// Baseline uses y as the baseline.
			switch (vertAlign) {
			case Top:
				textY = y - r.top; // top” aligned; top is y -bounds.top
				break;
			case Middle:
				textY = y - r.top - r.height() / 2; // A.k.a. “center” aligned;
													// center is y - (bounds.top
													// + bounds.bottom)/2
				break;
			case Bottom:
				textY = y - (r.height() + r.top);// “bottom” aligned; bottom is
													// y - bounds.bottom
				break;
			case Baseline:
				break;
			}

			canvas.drawText(s, textX, textY, p);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is the tick span plus the outer width, so the largest scrollX is (mMax - mMin)
			// * PER_DIS and the last value can reach the centre.
			setMeasuredDimension((mMax-mMin) * PER_DIS
					+ HorizontalNumber.this.getMeasuredWidth(), HIGH);
			// 设置尺寸：刻度总长加上外层宽度
		}
	}

	private enum TextVertAlign {
		Top, Middle, Baseline, Bottom;
	}
}
