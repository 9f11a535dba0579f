/*
 * Shows recommended users, each with avatar, nickname, slogan, a follow button and a send-message
 * button. The follow button's background reflects isAttention. This adapter does not follow or
 * send messages itself. Both buttons pass the row view, the clicked view and the position to one
 * AdapterOnItemClickListener, which tells them apart by the clicked view. nofity replaces the list
 * and redraws.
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
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class InitRecUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SuperMember>data;
	private AdapterOnItemClickListener mOnItemClickListener;
	public void nofity(ArrayList<SuperMember> data){
		this.data=data;
		notifyDataSetChanged();
	}
	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public InitRecUserAdapter(Context context, List<SuperMember>data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_rec_coach, null);
			vh = new ViewHolder();
			vh.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_user_head);
			vh.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			vh.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
			vh.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
			vh.tvSendMsg = (TextView) convertView.findViewById(R.id.tv_send_msg);
			convertView.setTag(vh);
		} else vh = (ViewHolder) convertView.getTag();
		// Final copy of the row view so the click listeners can pass it to the caller.
		final View rootView=convertView;
		
		SuperMember item = data.get(position);
		// item.member and member.nick must be non-null. The nickname is trimmed before display.
		Member member = item.member;
		ImageLoaderUtil.displaySrcImageView(vh.ivUserHead,member.head, R.drawable.icon_def_head);
		vh.tvNick.setText(member.nick.trim());
		// Appending "" makes a null slogan show as the text "null".
		vh.tvSign.setText(member.solgan+"");
		// isAttention 1 shows the ic_attention_un background. Any other value shows ic_attention.
		if (1==item.isAttention ) {
			vh.tvAttention.setBackgroundResource(R.drawable.ic_attention_un);
		}else vh.tvAttention.setBackgroundResource(R.drawable.ic_attention);
		vh.tvAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, taps on either button do nothing.
				if (null != mOnItemClickListener) {
					// -1 is passed as the last argument. The clicked view v is what separates this
					// follow tap from a send-message tap.
					mOnItemClickListener.onAdapterItemClickListener(InitRecUserAdapter.this, rootView, v, position, -1);
				}
			}
		});
		vh.tvSendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != mOnItemClickListener) {
					mOnItemClickListener.onAdapterItemClickListener(InitRecUserAdapter.this, rootView, v, position, -1);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivUserHead;
		TextView tvAttention;
		TextView tvNick;
		TextView tvSendMsg;
		TextView tvSign;
	}
}
