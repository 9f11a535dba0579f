/*
 * Lists groups with an avatar, the group name, and member and post counts. Tapping a row opens
 * GroupActivity for that group's teamId. nofity swaps in a new list and redraws. Views are cached
 * in a ViewHolder stored as the row's tag.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeGroupListAdapter extends BaseAdapter {
	private Context ctx;
	private List<GroupDetailInfo>data;
	private LayoutInflater inflater;
	public void nofity(ArrayList<GroupDetailInfo> data){
		this.data=data;
		notifyDataSetChanged();
	}
	private AdapterOnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public HomeGroupListAdapter(Context context,List<GroupDetailInfo>data) {
		ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return null != data ? data.size() : 0;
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
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder vh;
		// Captured for the click listener. The listener reads data at click time, so after nofity
		// it looks up that index in the new list.
		final int fposition=position;
		if (null == itemView) {
			itemView = inflater.inflate(R.layout.item_home_group, null);
			vh = new ViewHolder();
			vh.iv_head = (ImageView) itemView.findViewById(R.id.iv_user_head);
			vh.tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            vh.tv_group_count = (TextView) itemView.findViewById(R.id.tv_group_count);
			itemView.setTag(vh);
		} else
			vh = (ViewHolder) itemView.getTag();
		GroupDetailInfo dataItem = data.get(position);
		// A null or empty avatar URL shows the default head icon without calling the loader.
		if (!TextUtils.isEmpty(dataItem.head)) {
			ImageLoaderUtil.displaySrcImageView(vh.iv_head, dataItem.head, R.drawable.icon_def_head);
		} else {
			vh.iv_head.setImageResource(R.drawable.icon_def_head);
		}
		// The string concatenation means a null teamName shows as the text "null" rather than
		// throwing.
		vh.tv_group_name.setText(""+dataItem.teamName);
		// For example, 12 members and 30 posts give "12组员,  30动态".
		vh.tv_group_count.setText(dataItem.leaguerCount+"组员,  "+dataItem.circleCount+"动态");
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ctx,GroupActivity.class);
				// Only teamId is passed, and GroupActivity reads it under the "teamId" key.
				intent.putExtra("teamId",data.get(fposition).teamId);
				ctx.startActivity(intent);
			}
		});
		return itemView;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_group_name;
		TextView tv_group_count;
	}
}
