/*
 * Binds a list of ReadChannelInfo entries to rows of the item_read_channel layout. Each row reuses
 * its inflated view through a ViewHolder kept in the view's tag, then gets a background image, a
 * title, a subtitle and a colored type tag whose look depends on readType.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.ReadChannelInfo;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

public class ReadChannelAdapter extends BaseAdapter {
	private Context context;
	private List<ReadChannelInfo> data;
	private LayoutInflater inflater;
	private SparseBooleanArray sparseArray = new SparseBooleanArray();
	/**
	 * The list is kept by reference, so the caller's later changes show after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	public ReadChannelAdapter(Context context, List<ReadChannelInfo> data) {
		this.context = context;
		this.sparseArray.clear();
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row needs the five findViewById lookups; a recycled convertView
		// already carries its holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_read_channel, null);
			viewHolder.iv_read_bg = (ImageView) convertView.findViewById(R.id.iv_read_bg);
			viewHolder.iv_read_head = (ImageView) convertView.findViewById(R.id.iv_read_head);
			viewHolder.tv_read_tag = (TextView) convertView.findViewById(R.id.tv_read_tag);
			viewHolder.tv_read_title = (TextView) convertView.findViewById(R.id.tv_read_title);
			viewHolder.tv_read_desc = (TextView) convertView.findViewById(R.id.tv_read_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ReadChannelInfo rInfo = data.get(position);
		// readImage is loaded into the background view, with ic_bg passed to ImageLoaderUtil as
		// the default drawable.
		ImageLoaderUtil.displaySrcImageView(viewHolder.iv_read_bg, rInfo.readImage, R.drawable.ic_bg);
		viewHolder.tv_read_title.setText(rInfo.readName);
		viewHolder.tv_read_desc.setText(rInfo.readSubTitle);
		// readType 1 shows the head image and uses the first tag color and label, and readType 2
		// hides the head and uses the second style.
		if(rInfo.readType == 1){
			viewHolder.iv_read_head.setVisibility(View.VISIBLE);
			String head = rInfo.head;
			ImageLoaderUtil.displaySrcImageView(viewHolder.iv_read_head, head, R.drawable.icon_def_head);
			viewHolder.tv_read_tag.setBackgroundResource(R.color.wenzhang_bg);
			viewHolder.tv_read_tag.setText("文章");
		}else if(rInfo.readType == 2){
			viewHolder.iv_read_head.setVisibility(View.GONE);
			viewHolder.tv_read_tag.setBackgroundResource(R.color.zhuanti_bg);
			viewHolder.tv_read_tag.setText("专题");
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when that row is first inflated.
	 */
	class ViewHolder{
		ImageView iv_read_bg;
		ImageView iv_read_head;
		TextView tv_read_tag;
		TextView tv_read_title;
		TextView tv_read_desc;
	}
}
