/*
 * Supplies wheel items as TextViews built from subclass text. Subclasses give the item count and
 * the text for an index. getItem and getEmptyItem each reuse a passed-in TextView or create and
 * style a new one, then set its text. Observers are kept in one DataSetObservable per adapter.
 */
package com.galtenor.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are single centred text lines.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected final Context context;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0 to count-1 return null before getItemText is called, so subclasses may
		// assume a valid index. With a count of 0, every index gives null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView tv = textView(convertView);
		tv.setText(getItemText(index));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = textView(convertView);
		tv.setText("");
		return tv;
	}

	private TextView textView(View convertView) {
		// A reused view keeps whatever styling it already has. Only a newly created TextView gets
		// the centring, size, colour, single line and padding below.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(0xFF333333);
		tv.setSingleLine();
		// Padding is 8 density-independent pixels, truncated by the int cast. A density of 2.0
		// gives 16 pixels; a density of 1.5 gives 12.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
