/*
 * Lists GroupDetailInfo entries, each row showing the group's head image, its name and its member
 * and post counts. Rows are recycled, and every field is rewritten on each bind, so no value from
 * a previous group remains.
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
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

/**
 * 选择小组列表: the groups a post can go to. The hosting list toggles each row's image_check.
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GroupDetailInfo> data;

	public GroupAdapter(Context context, List<GroupDetailInfo> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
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
			convertView = inflater.inflate(R.layout.item_send_group, parent, false);
		}
		// The counts line reads, for example, 12组员,  3动态 for 12 members and 3 posts.
		GroupDetailInfo group = data.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_user_head);
		// An empty head sets the default directly instead of loading it, so a recycled row does
		// not keep the previous group's picture.
		if (TextUtils.isEmpty(group.head)) {
			head.setImageResource(R.drawable.icon_def_head);
		} else {
			ImageLoaderUtil.displaySrcImageView(head, group.head, R.drawable.icon_def_head);
		}
		((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.teamName);
		((TextView) convertView.findViewById(R.id.tv_group_count))
				.setText(group.leaguerCount + "组员,  " + group.circleCount + "动态");
		return convertView;
	}
}
