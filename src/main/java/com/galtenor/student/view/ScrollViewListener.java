/*
 * Callback receiving an ObservableScrollView's new and previous scroll offsets.
 */
package com.galtenor.student.view;

public interface ScrollViewListener
{

	public abstract void onScrollChanged(ObservableScrollView scrollview, int x, int y, int oldx, int oldy);
	
}
