/*
 * Shows the whole numbers from min to max inclusive; item index i shows min + i.
 */
package com.galtenor.widget.wheel.adapter;

import android.content.Context;

/**
 * Items are the whole numbers from min to max inclusive.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		// The count is clamped at 0 when max is below min. Min 5 and max 7 give 3 items (5, 6, 7);
		// min 7 and max 5 give 0.
		return Math.max(0, max - min + 1);
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(min + index);
	}
}
