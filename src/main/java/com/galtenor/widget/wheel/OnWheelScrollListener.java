/*
 * A pair of callbacks fired when a WheelView's scrolling starts and when it finishes.
 */
package com.galtenor.widget.wheel;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
