/*
 * Binds signup entries to rows showing the member head picture, nickname, phone number and
 * formatted signup time, reusing row views through a tagged holder. The list is held by reference,
 * and nofity swaps it for a new one before redrawing.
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
import com.galtenor.student.entity.ActSignupBase;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ActSignupListAdapter extends BaseAdapter {
	private AdapterOnItemClickListener mOnItemClickListener;
	private List<ActSignupBase> data;
	private LayoutInflater inflater;
	private Context ctx;

	public void nofity(ArrayList<ActSignupBase> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterOnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public ActSignupListAdapter(Context ctx, List<ActSignupBase> data) {
		super();
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return data != null ? data.size() : 0;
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
		ViewHolder vh;
		// Layout inflation and view lookup happen only for a new row. Recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_act_signup_list,
					null);
			vh = new ViewHolder();
			vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_user_head);
			vh.tv1 = (TextView) convertView.findViewById(R.id.tv_textview1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.tv_textview2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.tv_textview3);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ActSignupBase dataItem = data.get(position);
		// An empty head URL shows ic_def_null_9 directly. Otherwise the same picture serves as the
		// placeholder while the URL loads.
		if (!TextUtils.isEmpty(dataItem.head)) {
			ImageLoaderUtil.displaySrcImageView(vh.ivPic, dataItem.head,
					R.drawable.ic_def_null_9);
		} else {
			vh.ivPic.setImageResource(R.drawable.ic_def_null_9);
		}
		// Concatenating with an empty string turns the nickname and phone into text whatever their
		// type.
		vh.tv1.setText(""+dataItem.nick);
		vh.tv2.setText(""+dataItem.phone);
		vh.tv3.setText(DateTool.covTimestampToTimeStr(dataItem.registerDate));
		
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tv1,tv2,tv3,tv4;
	}
}
