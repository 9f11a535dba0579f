/*
 * Home-screen menu popup with add-course, dynamic and quit entries. A tap closes it, and for the
 * first two entries it reports the matching ACTION_ constant to the selection listener held by the
 * base class.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;

public class PopwinHomeMore extends PopwinAbstrat implements View.OnClickListener {

	public static final int ACTION_ADD_COURSE = 1;
	
	public static final int ACTION_DYNAMIC = 2;
	
	
	public PopwinHomeMore(Context c) {
		super(c);
	}

	public PopwinHomeMore(Context c, int width, int height) {
		super(c, width, height);
	}

	@Override
	public View getView() {
		View v = mInflater.inflate(R.layout.pop_home_more, null);
		v.findViewById(R.id.tv_add_course).setOnClickListener(this);
		v.findViewById(R.id.tv_dynamic).setOnClickListener(this);
		v.findViewById(R.id.tv_quit).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Quit matches no case, so it only closes the popup; the other two entries are dropped
		// silently when no listener is set.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_add_course:
			if (mSelecte != null)
				mSelecte.onItemSelect(this, v, ACTION_ADD_COURSE);
			break;
		case R.id.tv_dynamic:
			if (mSelecte != null)
				mSelecte.onItemSelect(this, v, ACTION_DYNAMIC);
			break;

		default:
			break;
		}
	}
}
