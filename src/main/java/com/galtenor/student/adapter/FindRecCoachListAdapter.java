/*
 * Fills list rows for recommended coaches, each with a head image, a nickname and a slogan. Views
 * are inflated once and reused through a holder. nofity swaps the backing list and refreshes the
 * rows. A click listener can be stored through setOnItemClickListener.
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
import com.galtenor.student.entity.MemberSpecial;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class FindRecCoachListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MemberSpecial> data;
	private AdapterOnItemClickListener mOnItemClickListener;

	public FindRecCoachListAdapter(Context ctx, List<MemberSpecial> data) {
		inflater = LayoutInflater.from(ctx);
		this.data = data;
	}

	/**
	 * Replaces the backing list reference. Passing null is allowed and shows an empty list.
	 */
	public void nofity(ArrayList<MemberSpecial> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can be attached before any data arrives.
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
		ViewHolder holder = null;

		// Child views are looked up once per inflated row and kept in the holder's fields for
		// reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_find_coach, null);
			holder = new ViewHolder();
			holder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.ivCoachSign = (ImageView) convertView
					.findViewById(R.id.iv_coach_sign);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.tvAttention = (TextView) convertView
					.findViewById(R.id.tv_attention);
			holder.tvSendMsg = (TextView) convertView
					.findViewById(R.id.tv_send_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberSpecial item = data.get(position);
		// An empty head URL skips loading and shows the default head image, which also clears any
		// picture left on a recycled row.
		if (!TextUtils.isEmpty(item.head)) {
			ImageLoaderUtil.displaySrcImageView(holder.ivUserHead, item.head,
					R.drawable.icon_def_head);
		} else {
			holder.ivUserHead.setImageResource(R.drawable.icon_def_head);
		}
		holder.tvNick.setText(item.nick);
		// The solgan field fills the sign text view.
		holder.tvSign.setText(item.solgan);
		return convertView;
	}

	class ViewHolder {
		ImageView ivUserHead, ivCoachSign;
		TextView tvNick, tvSign, tvAttention, tvSendMsg;
	}
}
