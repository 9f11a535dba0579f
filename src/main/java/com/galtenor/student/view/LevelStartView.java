/*
 * Builds a row of max identical icon ImageViews from styled attributes and selects the first n of
 * them on request; the selector_level_start background gives each icon its selected or unselected
 * look.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtenor.student.R;

/**
 * 自定义等级星星控件
 * 
 */
public class LevelStartView extends LinearLayout{

	private int max;
	/** 图标之间的空隙 */
	private int marginRight;
	/** 图标宽度 */
	private int width;
	/** 图标高度 */
	private int height;
	
	private Context context;
	
	public LevelStartView(Context context) {
		this(context, null);
	}
	
	public LevelStartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LevelStartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		// Attributes are read by index: 0 is the count (default 5), 1 the right gap, 2 the width,
		// 3 the height; the last three are pixel sizes defaulting to 0.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LevelStart, defStyle, 0);
		max = array.getInteger(0, 5);
		marginRight = array.getDimensionPixelSize(1, 0);
		width = array.getDimensionPixelSize(2, 0);
		height = array.getDimensionPixelSize(3, 0);
		array.recycle();
		// One LayoutParams object is shared by every icon; a width or height of 0 keeps
		// WRAP_CONTENT.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = marginRight;
		if(width > 0) {
			params.width = width;
		}
		if(height > 0) {
			params.height = height;
		}
		for (int i = 0; i < max; i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(params);
			iv.setBackgroundResource(R.drawable.selector_level_start);
			addView(iv);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void markSelect(int select){
		// A select of 0 or less changes nothing, so it cannot clear the row. Larger values are
		// capped at max: select 3 with max 5 selects icons 0-2 and clears 3-4.
		if(select > 0) {
			int s = Math.min(max, select);
			for (int i = 0; i < max; i++) {
				if(i < s) {
					getChildAt(i).setSelected(true);
				}else {
					getChildAt(i).setSelected(false);
				}
			}
		}
	}
}
