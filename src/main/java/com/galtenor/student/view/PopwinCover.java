/*
 * Popup on the pop_cover layout whose rl_cover area, when tapped, closes the popup and reports
 * COVER to the select listener.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;

public class PopwinCover extends PopwinAbstrat implements View.OnClickListener {

	public static final int COVER = 1;

	public PopwinCover(Context c) {
		super(c);
	}

	public PopwinCover(Context c, int width, int height) {
		super(c, width, height);
	}

	public PopwinCover(Context c, int width, int height, int anim) {
		super(c, width, height, anim);
	}

	@Override
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.pop_cover, null);
		inflateView.findViewById(R.id.rl_cover).setOnClickListener(this);
		return inflateView;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// rl_cover is the only view wired to this handler, and the listener is notified only when
		// one is set.
		switch (v.getId()) {
		case R.id.rl_cover:
			if (mSelecte != null) {
				mSelecte.onItemSelect(this, v, COVER);
			}
			break;

		default:
			break;
		}
	}
}
