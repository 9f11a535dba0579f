/*
 * Shows identity entries as a name and an image. getView inflates a new row on every call and
 * ignores convertView, so no row state carries between positions. The name shown comes from
 * identyId. The image comes from identyImage, loaded through ImageLoaderUt.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.IdentyEntity;
import com.galtenor.student.util.ImageLoaderUt;

import java.util.ArrayList;

public class JiaoLianShenFenadapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<IdentyEntity> identyList;

	public JiaoLianShenFenadapter(Context context, ArrayList<IdentyEntity> identyList) {
		this.context = context;
		this.identyList = identyList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// identyList must be non-null, since there is no null check.
		return this.identyList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.identyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh inflate every time, so no ViewHolder or recycled content is involved.
		View view = inflater.inflate(R.layout.item_jiaolian_shenfen, null);
		TextView name = (TextView) view.findViewById(R.id.identy_name);
		ImageView image = (ImageView) view.findViewById(R.id.identy_image);
		IdentyEntity data = (IdentyEntity) getItem(position);
		// The displayed name is the entry's identyId field.
		name.setText(data.identyId);
        ImageLoaderUt.displayImage(true,image,data.identyImage,"",-1);
		return view;
	}

}
