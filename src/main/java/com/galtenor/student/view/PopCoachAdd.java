/*
 * Popup offering two actions, new course and invite to class, built on the pop_course layout with
 * its texts replaced. A tap closes the popup and reports ADD_COURSE or ADD_APPOINT through the
 * select listener.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenor.student.R;

public class PopCoachAdd extends PopwinAbstrat implements View.OnClickListener {

	/**
	 * Assigned inside getView, which runs from the superclass constructor; because these fields
	 * have no initializers, those assignments are not overwritten afterwards.
	 */
	private TextView tv_add_course;
	private TextView tv_add_appoint;
	public static final int ADD_COURSE = 1;
	public static final int ADD_APPOINT = 2;

	public PopCoachAdd(Context c) {
		super(c);
	}

	@Override
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.pop_course, null);
		tv_add_course = (TextView) inflateView.findViewById(R.id.tv_add_course);
		tv_add_appoint = (TextView) inflateView
				.findViewById(R.id.tv_add_appoint);

		tv_add_course.setText("新建课程");
		tv_add_appoint.setText("邀请上课");
		tv_add_course.setOnClickListener(this);
		tv_add_appoint.setOnClickListener(this);
		
		return inflateView;
	}

	@Override
	public void afterShow(View anchor, int xoff, int yoff, int gravity) {
		// Runs after the popup is shown and sets the right margin to half the anchor width plus
		// icon_p_right minus icon_p_add_margin_right. The cast requires the content's parent to
		// use FrameLayout.LayoutParams.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPop.getContentView()
				.getLayoutParams();

		int marginRight = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_right);
		int marginRight2 = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_margin_right);
		/** 居中 */
		params.rightMargin = (anchor.getWidth() / 2) + marginRight
				- marginRight2;
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, then notifies the listener if one is set.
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
