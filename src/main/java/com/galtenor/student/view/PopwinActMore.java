/*
 * Menu popup whose three items each close the popup and pass the tapped view to a
 * PopOnClickListener, which tells them apart by view id.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;

/**
 * 活动更多
 * 
 *
 */
public class PopwinActMore extends PopwinAbstrat implements View.OnClickListener{
	private PopOnClickListener listener;

	public PopwinActMore(Context c) {
		super(c);
	}

	public PopwinActMore(Context c, int width, int height) {
		super(c, width, height);
	}
	
	/**
	 * Optional; while it is unset, a tap only closes the popup.
	 */
	public void setOnClickListener(PopOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView() {
		View v = mInflater.inflate(R.layout.pop_act_more, null);
		v.findViewById(R.id.tv_textview3).setOnClickListener(this);
		v.findViewById(R.id.tv_textview4).setOnClickListener(this);
		v.findViewById(R.id.quite).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if(listener!=null){
			listener.onClick(this, v);
		}
	}
}
