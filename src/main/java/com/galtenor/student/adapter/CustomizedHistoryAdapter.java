/*
 * Lists customized-training history entries, each showing the coach's head, nickname, formatted
 * time and an unread marker. Tapping a row opens the detail screen for that entry. Views and the
 * click listener are set again on each getView call, so a recycled row shows only the current
 * entry.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.customized.CustomizedDetailActivity;
import com.galtenor.student.entity.CustomizedHistory;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 定制训练历史列表适配器
 */
public class CustomizedHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CustomizedHistory> list;
	private LayoutInflater inflater;

	public CustomizedHistoryAdapter(Context context, ArrayList<CustomizedHistory> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CustomizedHistory stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_customized_history, null);
		}
		ImageView iv_coach_head = (ImageView) convertView.findViewById(R.id.civ_head);
		TextView tv_coach_name = (TextView) convertView.findViewById(R.id.tv_coach_name);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		final TextView iv_status = (TextView) convertView.findViewById(R.id.iv_status);
		ImageLoaderUtil.displaySrcImageView(iv_coach_head, list.get(position).head, R.drawable.icon_def_head);
		// A null nick and a null lcrat each fall back to empty text; a non-null lcrat goes through
		// DateTool.formatStamp.
		tv_coach_name.setText(null != list.get(position).nick ? list.get(position).nick : "");
		tv_time.setText(null != list.get(position).lcrat ? DateTool.formatStamp(list.get(position).lcrat) : "");
		// A readCount of 0 shows the unread marker, and any other value hides it.
		if (0 == list.get(position).readCount) {
			iv_status.setVisibility(View.VISIBLE);
		} else {
			iv_status.setVisibility(View.GONE);
		}
		final int fposition = position;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The marker is hidden at once, but readCount is not changed here, so a later
				// rebind shows it again while readCount is still 0.
				iv_status.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(context, CustomizedDetailActivity.class);
				intent.putExtra("lcrid", list.get(fposition).lcrid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
