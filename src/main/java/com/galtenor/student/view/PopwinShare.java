/*
 * Share-target popup with five buttons. Any tap closes it and forwards the tapped view, so the
 * listener picks the target from the view id.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;

public class PopwinShare extends PopwinAbstrat implements View.OnClickListener {

	private PopOnClickListener listener;

	public PopwinShare(Context c) {
		super(c);
	}

	public PopwinShare(Context c, int width, int height) {
		super(c, width, height);
	}

	public void setOnClickListener(PopOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView() {
		View v = mInflater.inflate(R.layout.pop_share_new, null);
		v.findViewById(R.id.share_wechat).setOnClickListener(this);
		v.findViewById(R.id.share_wxcircle).setOnClickListener(this);
		v.findViewById(R.id.share_qzone).setOnClickListener(this);
		v.findViewById(R.id.share_sina).setOnClickListener(this);
		v.findViewById(R.id.share_qq).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The window closes before the callback runs. With no listener set, a tap only dismisses.
		dismiss();
		if (listener != null)
			listener.onClick(this, v);
	}
}
