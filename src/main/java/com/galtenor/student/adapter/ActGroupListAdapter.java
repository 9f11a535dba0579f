/*
 * Binds a list of group entries to rows showing the head picture, team name, and member and post
 * counts, reusing row views through a tagged holder. nofity swaps in a new list and redraws.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ActGroupListAdapter extends BaseAdapter {
	private AdapterOnItemClickListener mOnItemClickListener;
	private List<GroupDetailInfo> data;
	private LayoutInflater inflater;
	private Context ctx;

	/**
	 * Replaces the list reference instead of copying items, so later edits to the passed list
	 * appear on the next redraw.
	 */
	public void nofity(ArrayList<GroupDetailInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterOnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public ActGroupListAdapter(Context ctx, List<GroupDetailInfo> data) {
		super();
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no null or range check, so this relies on the list being set and the position
		// being below getCount.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a new row inflates the layout and looks up its views. A recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_act_group_list,
					null);
			vh = new ViewHolder();
			vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_user_head);
			vh.tv1 = (TextView) convertView.findViewById(R.id.tv_textview1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.tv_textview2);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final GroupDetailInfo dataItem = data.get(position);
		// An empty head URL shows the default head picture.
		if (!TextUtils.isEmpty(dataItem.head)) {
			ImageLoaderUtil.displaySrcImageView(vh.ivPic, dataItem.head,
					R.drawable.icon_def_head);
		} else {
			vh.ivPic.setImageResource(R.drawable.icon_def_head);
		}
		// Prefixing with an empty string turns the value into text whatever its type.
		vh.tv1.setText("" + dataItem.teamName);
		// Five members and twelve posts render as 5组员,  12动态.
		vh.tv2.setText(dataItem.leaguerCount + "组员,  " + dataItem.circleCount + "动态");
		
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tv1, tv2, tv3, tv4;
	}

}
