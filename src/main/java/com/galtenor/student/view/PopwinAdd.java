/*
 * Two-item add popup on the pop_course layout that keeps the layout's own texts. A tap closes it
 * and reports ADD_COURSE or ADD_APPOINT to the select listener.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galtenor.student.R;

public class PopwinAdd extends PopwinAbstrat implements View.OnClickListener {

	/**
	 * Filled by getView during the superclass constructor; because these fields have no
	 * initializers, those values are kept.
	 */
	private View tv_add_course;
	private View tv_add_appoint;
	public static final int ADD_COURSE = 1;
	public static final int ADD_APPOINT = 2;

	public PopwinAdd(Context c) {
		super(c);
	}

	@Override
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.pop_course, null);
		tv_add_course = inflateView.findViewById(R.id.tv_add_course);
		tv_add_appoint = inflateView.findViewById(R.id.tv_add_appoint);
		tv_add_course.setOnClickListener(this);
		tv_add_appoint.setOnClickListener(this);
		
		return inflateView;
	}

	@Override
	public void afterShow(View anchor, int xoff, int yoff, int gravity) {
		// After showing, the right margin is (anchor width - icon_p_add_padding_left) / 2 +
		// icon_p_right - icon_p_add_margin_right. For example, a 48 px anchor with 8 px padding
		// gives 20 px plus the difference. The top margin is icon_p_add_margin_top.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPop.getContentView().getLayoutParams();

		int marginRight = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_right);
		int marginRight2 = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_margin_right);
		int marginTop = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_margin_top);
		int paddingLeft = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_padding_left);
		/** 居中 */
		params.rightMargin = ((anchor.getWidth() -paddingLeft) / 2) + marginRight
				- marginRight2;
    	//设置上边距
    	params.topMargin = marginTop;
	}

	@Override
	public void onClick(View v) {
		// Closes first, then reports; any other id does nothing.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_add_course:
			if (mSelecte != null) {
				mSelecte.onItemSelect(this, v, ADD_COURSE);
			}
			break;
		case R.id.tv_add_appoint:
			if (mSelecte != null) {
				mSelecte.onItemSelect(this, v, ADD_APPOINT);
			}
			break;

		default:
			break;
		}
	}
}
