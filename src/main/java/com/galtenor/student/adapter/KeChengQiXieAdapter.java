/*
 * Lists CourseType entries by machine name in the platform single-line row; getItem returns the
 * CourseType, and the item id is just the position.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.student.entity.CourseType;

import java.util.List;

/**
 * 器械筛选列表: one equipment name per row.
 */
public class KeChengQiXieAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CourseType> data;

	public KeChengQiXieAdapter(Context context, List<CourseType> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception in the list.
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
			// Built once per recycled row; later binds only replace the text.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).machineName);
		return convertView;
	}
}
