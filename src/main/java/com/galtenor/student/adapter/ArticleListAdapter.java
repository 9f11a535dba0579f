/*
 * Shows NewArticleInfo entries as cards with a background image, an author avatar, a title, a
 * subtitle and a fixed tag. getView inflates each card once and caches its child views in a
 * ViewHolder stored in the view tag. It then rebinds every field for the current position through
 * getItem.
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
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
	protected Context context;
	protected List<NewArticleInfo> list;
	protected LayoutInflater mInflater;

	public ArticleListAdapter(Context context, List<NewArticleInfo> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cards are shown.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built together with a fresh card, or taken back from the tag of a recycled
		// one.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_read_channel, null);
			viewHolder.iv_read_bg = (ImageView) convertView.findViewById(R.id.iv_read_bg);
			viewHolder.iv_read_head = (ImageView) convertView.findViewById(R.id.iv_read_head);
			viewHolder.tv_read_tag = (TextView) convertView.findViewById(R.id.tv_read_tag);
			viewHolder.tv_read_title = (TextView) convertView.findViewById(R.id.tv_read_title);
			viewHolder.tv_read_desc = (TextView) convertView.findViewById(R.id.tv_read_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads the entry through getItem, so a subclass that overrides getItem changes which
		// entry a card shows.
		NewArticleInfo data=(NewArticleInfo) getItem(position);
		String image = data.readImage;
		// Background and avatar each pass ImageLoaderUtil a URL from the entry plus a drawable
		// resource, ic_bg and icon_def_head respectively.
		ImageLoaderUtil.displaySrcImageView(viewHolder.iv_read_bg, image, R.drawable.ic_bg);
		viewHolder.tv_read_title.setText(data.readName);
		viewHolder.tv_read_desc.setText(data.readSubTitle);
		String head = data.head;
		ImageLoaderUtil.displaySrcImageView(viewHolder.iv_read_head, head, R.drawable.icon_def_head);
		// The tag's background and text are the same for every card. They are set on each bind
		// regardless of the entry.
		viewHolder.tv_read_tag.setBackgroundResource(R.color.wenzhang_bg);
		viewHolder.tv_read_tag.setText("文章");
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_read_bg;
		ImageView iv_read_head;
		TextView tv_read_tag;
		TextView tv_read_title;
		TextView tv_read_desc;
	}
}
