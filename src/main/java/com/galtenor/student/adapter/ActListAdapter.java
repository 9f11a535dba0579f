/*
 * Binds activity summaries to list rows showing a cropped first picture, the name, the start and
 * end dates, and the landmark. AllActListActivity passes in its own list, so the adapter shows
 * whatever that activity adds or clears once it calls notifyDataSetChanged. nofity can instead
 * swap in a different list.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class ActListAdapter extends BaseAdapter {
	private AdapterOnItemClickListener mOnItemClickListener;
	private List<ActBase> data;
	private LayoutInflater inflater;
	private Context ctx;

	public void nofity(ArrayList<ActBase> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterOnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public ActListAdapter(Context ctx, List<ActBase> data) {
		super();
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The index is the adapter position. The activity subtracts one from the list click
		// position before calling this.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_act_list,
					null);
			vh = new ViewHolder();
			vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			vh.tv1 = (TextView) convertView.findViewById(R.id.tv_textview1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.tv_textview2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.tv_textview3);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ActBase itemData = data.get(position);
		// Only the first URL is loaded, with ic_def_null_9 as the placeholder, and ImageTool crops
		// the finished bitmap before it is set.
		if (itemData.imgUrls != null && !itemData.imgUrls.isEmpty()) {
			ImageLoaderUt.displayImage(true, vh.ivPic,
					itemData.imgUrls.get(0), null, R.drawable.ic_def_null_9,
					new ImageLoaderUt.Process() {
						@Override
						public void process(String imageUri, View view,
								Bitmap loadedImage) {
							Bitmap bitmap = ImageTool.ImageCrop(loadedImage);
							((ImageView) view).setImageBitmap(bitmap);
						}
					});
		} else {
			// With no pictures, the image is cleared and the placeholder is set as the background
			// instead.
			vh.ivPic.setImageDrawable(null);
			vh.ivPic.setBackgroundResource(R.drawable.ic_def_null_9);
		}
		vh.tv1.setText(""+itemData.name);
		// Both timestamps go through the same formatter and are joined by two spaces.
		vh.tv2.setText(DateTool.covTimestampToTimeStr(itemData.startDate)+"  "+DateTool.covTimestampToTimeStr(itemData.endDate));
		vh.tv3.setText(""+itemData.landmark);
		
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tv1,tv2,tv3,tv4;
	}
}
