/*
 * Draws a horizontal scrolling ruler: one SubView child with one bitmap per step from mMin to
 * mMax, spaced PER_DIS pixels apart. The scroll offset maps to a value as mMin + round(scrollX /
 * PER_DIS). After the finger lifts, the handler polls every 5 ms until the scroll stops, then
 * snaps to the nearest step and writes that step's label into mTextView. The label comes from one
 * of two arrays chosen by the user's sex.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.galtenor.student.common.UserInfo;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.util.DensityUtil;

/**
 * @类名: HorizontalImageView
 * @包名: com.galtenor.student.view
 * @描述: 自定义横向滚动刻度尺
 */
public class HorizontalImageView extends HorizontalScrollView {

    /**
     * Pixel distance between steps (62dp); HEIGHT (80dp) is the child view's height.
     */
    private final int PER_DIS = DensityUtil.dip2px(getContext(), 62);
    private final int HEIGHT = DensityUtil.dip2px(getContext(), 80);
    private float ONEDP = DensityUtil.dip2px(getContext(), 1);
    private Paint paint;
    private int mCurrent = 50;
    private int mMin = 1;
    private int mMax = 100;

    private String[] sexVals;
    private Bitmap[] mBP;


    private TextView mTextView;
    private int lastX = 0;
    /**
     * The message "what" used for scroll polling; onTouchEvent sends it and handleMessage checks
     * for it.
     */
    private int touchEventId = 0x10;
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == touchEventId) {
                // The same scrollX on two polls 5 ms apart means the fling has stopped, so the
                // ruler can snap.
                if (lastX == getScrollX()) {
                    adjustScroll();
                } else {
                    handler.sendMessageDelayed(
                            handler.obtainMessage(touchEventId), 5);
                    lastX = getScrollX();

                }
            }

            return false;
        }
    });


    public HorizontalImageView(Context context) {
        super(context);
        initView();
    }

    public HorizontalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void setmTextView(TextView mTextView) {
        this.mTextView = mTextView;
    }

    public void setBitmap(Bitmap[] bp) {
        this.mBP = bp;
    }

    private void initView() {

        String sex = UserInfo.getUserInfo().getSex();
        // "1" selects nanVals; any other value, null included, selects nvVals.
        if ("1".equals(sex)) {
            sexVals = PeopleInfoActivity.nanVals;
        } else {
            sexVals = PeopleInfoActivity.nvVals;
        }

        paint = new Paint();
        paint.setStrokeWidth(ONEDP);
        paint.setColor(Color.parseColor("#b4b4b4"));

        View view = new SubView(getContext());
        addView(view);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
        }
        return super.onTouchEvent(ev);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Every layout pass scrolls back to mCurrent, so the shown value survives size changes.
        scrollBy(mCurrent);
    }

    public int getScrollXBy(int weight) {
        // With mMin 1, weight 3 gives 2 * PER_DIS.
        return (weight - mMin) * PER_DIS;
    }

    /**
     * 滚动到指定刻度，超出范围时忽略
     *
     * @param weight
     */
    public void scrollBy(int weight) {
        // Values outside the range are ignored and mCurrent keeps its old value.
        if (mMin <= weight && weight <= mMax) {
            mCurrent = weight;

            int x = getScrollXBy(mCurrent);
            smoothScrollTo(x, 0);
        }
    }


    public void adjustScroll() {
        int scrollX = getScrollX();
        float w = (float) scrollX / PER_DIS;
        // With PER_DIS 124px and scrollX 300: 300 / 124 is about 2.42, which rounds to 2, so
        // mCurrent is 3.
        mCurrent = mMin + Math.round(w);
        if (mTextView != null)
            mTextView.setText(sexVals[mCurrent - 1]);
        scrollBy(mCurrent);
    }

    /**
     * 刻度子views
     *
     */
    class SubView extends View {


        public SubView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Half the ruler width minus half of 54dp centers a 54dp-wide image at step 0 when
            // scrollX is 0; step i sits i * PER_DIS further right, matching getScrollXBy.
            int centerX = HorizontalImageView.this.getMeasuredWidth() / 2
                    - DensityUtil.dip2px(getContext(), 54) / 2;
            if (mBP != null)
                for (int i = 0; i <= mMax - mMin; i++) {
                    canvas.drawBitmap(mBP[i], centerX + PER_DIS * i, 4 * ONEDP, paint);
                }
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(
                    HorizontalImageView.this.getMeasuredWidth() + (mMax - mMin) * PER_DIS, HEIGHT);
        }


    }


    public int getmCurrent() {
        return mCurrent;
    }

    public void setmCurrent(int mCurrent) {
        this.mCurrent = mCurrent;
        scrollBy(mCurrent);
    }

    /**
     * Neither bound setter requests layout or redraw, and neither checks mCurrent against the new
     * range.
     */
    public void setmMin(int mMin) {
        this.mMin = mMin;
    }

    public void setmMax(int mMax) {
        this.mMax = mMax;
    }


}
