/*
 * Lists AreaInfo names, one per platform single-line row, from the list given to the constructor;
 * each row's position also serves as its item id.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.student.entity.AreaInfo;

import java.util.List;

/**
 * 区域列表: one area name per row.
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AreaInfo> data;

	public AreaAdapter(Context context, List<AreaInfo> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be set before data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies its layout params without adding
			// the row.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).areaName);
		return convertView;
	}
}
