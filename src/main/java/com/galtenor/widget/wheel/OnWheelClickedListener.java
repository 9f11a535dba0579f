/*
 * A callback that receives a WheelView and the index of a clicked item.
 */
package com.galtenor.widget.wheel;

public interface OnWheelClickedListener {
	
	void onItemClicked(WheelView wheel, int itemIndex);
}
