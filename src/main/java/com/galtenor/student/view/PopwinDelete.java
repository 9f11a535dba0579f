/*
 * Popup offering delete and cancel buttons; either button closes the window, then hands the tapped
 * view to the listener, which tells the two apart by view id.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.View;

import com.galtenor.student.R;

public class PopwinDelete extends PopwinAbstrat implements View.OnClickListener{

	private PopOnClickListener listener;
	
	public PopwinDelete(Context c) {
		super(c);
	}

	public PopwinDelete(Context c, int width, int height) {
		super(c, width, height);
	}

	public void setOnClickListener(PopOnClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView() {
		View v = mInflater.inflate(R.layout.pop_delete_dongtai, null);
		v.findViewById(R.id.text_dongtai_delete).setOnClickListener(this);
		v.findViewById(R.id.text_dongtai_quite).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Runs for both buttons. With no listener set, a tap only closes the popup.
		dismiss();
		if(listener != null) 
			listener.onClick(this, v);
	}
}
