/*
 * Lists AddressInfo entries in the platform two-line row, with the title on the first line and the
 * address on the second. The list passed to the constructor is held as given, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.student.entity.AddressInfo;

import java.util.List;

/**
 * 附近地址列表: place name over its street address. getItem returns the AddressInfo.
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AddressInfo> data;

	public AddressAdapter(Context context, List<AddressInfo> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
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
			// Inflates only when no recycled row is passed in; a recycled row is reused and both
			// texts are overwritten.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		AddressInfo addr = data.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(addr.title);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(addr.address);
		return convertView;
	}
}
