/*
 * Lists followed users (AttentionInfo) with an avatar, nickname, slogan and a badge shown for
 * attentionType 1. Tapping the avatar opens a profile screen chosen by attentionType. When the
 * adapter is built with showChat true, each row also shows follow and send-message buttons whose
 * taps go to an AdapterOnItemClickListener; otherwise those buttons are hidden and have no
 * listeners. showChat is fixed at construction, since nothing here changes it.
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
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectTargetUserAdapter extends BaseAdapter {
	private Context ctx;
	private List<AttentionInfo> datas;
	private LayoutInflater inflater;
	public boolean isEditting;
	private boolean showChat = false;
	private AdapterOnItemClickListener mOnItemClickListener;

	/**
	 * The context must be an Activity, because the avatar click calls startActivity on it without
	 * FLAG_ACTIVITY_NEW_TASK, which the platform rejects for a non-Activity context.
	 */
	public SelectTargetUserAdapter(Context context, List<AttentionInfo> data,
			boolean showChat) {
		super();
		this.ctx = context;
		this.datas = data;
		this.inflater = LayoutInflater.from(context);
		this.showChat = showChat;
	}

	public void nofity(ArrayList<AttentionInfo> data) {
		this.datas = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder vh = null;

		if (itemView == null) {

			itemView = inflater
					.inflate(R.layout.item_select_target_user, null);
			vh = new ViewHolder();
			vh.ivUserHead = (ImageView) itemView.findViewById(R.id.iv_user_head);
			vh.ivCoachSign = (ImageView)itemView.findViewById(R.id.iv_coach_sign);
			vh.tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
			vh.tvSign = (TextView) itemView.findViewById(R.id.tv_sign);
			vh.tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
			vh.tvSendMsg = (TextView) itemView.findViewById(R.id.tv_send_msg);
			itemView.setTag(vh);

		} else
			vh = (ViewHolder) itemView.getTag();

		final AttentionInfo data = datas.get(position);
		final View rootView = itemView;
		vh.tvNick.setText(data.nick);
		vh.tvSign.setText(data.solgan);
		// attentionType 1 shows the badge and any other value hides it; both cases are set, so a
		// recycled row is reset.
		if(data.attentionType == 1){
			vh.ivCoachSign.setVisibility(View.VISIBLE);
		}else{
			vh.ivCoachSign.setVisibility(View.GONE);
		}
		ImageLoaderUtil.displaySrcImageView(vh.ivUserHead, data.head,
				R.drawable.icon_def_head);
		// The listener is rebound on each bind and captures this row's data. Types 1 and 2 open
		// UserInfoActivity and any other type opens DynamicActivity. Both get the same three
		// extras: memberAttenId as memberId, the type as userType, and the string "1" as
		// attention.
		vh.ivUserHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(data.attentionType == 1 ||data.attentionType == 2){
					 intent = new Intent(ctx, UserInfoActivity.class);
					 intent.putExtra("memberId", data.memberAttenId);
					 intent.putExtra("userType", data.attentionType);
					 intent.putExtra("attention", "1");
					 ctx.startActivity(intent);
					
				}else{
					intent = new Intent(ctx, DynamicActivity.class);
					 intent.putExtra("memberId", data.memberAttenId);
					 intent.putExtra("userType", data.attentionType);
					 intent.putExtra("attention", "1");
					 ctx.startActivity(intent);
				}
			}
		});
		// Both buttons report the same position and -1, so the listener can tell them apart only
		// by the clicked view v.
		if (showChat) {
			vh.tvAttention.setVisibility(View.VISIBLE);
			vh.tvSendMsg.setVisibility(View.VISIBLE);
			vh.tvAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onAdapterItemClickListener(
								SelectTargetUserAdapter.this, rootView, v,
								position, -1);
					}

				}
			});
			vh.tvSendMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onAdapterItemClickListener(
								SelectTargetUserAdapter.this, rootView, v,
								position, -1);
					}

				}
			});
		} else {
			vh.tvAttention.setVisibility(View.GONE);
			vh.tvSendMsg.setVisibility(View.GONE);
			// The listeners are cleared as well, so the hidden buttons keep no reference to an
			// earlier row's data or position.
			vh.tvAttention.setOnClickListener(null);
			vh.tvSendMsg.setOnClickListener(null);
		}
		return itemView;
	}

	class ViewHolder {
		ImageView ivUserHead;
		ImageView ivCoachSign;
		TextView tvNick;
		TextView tvSign;
		TextView tvAttention;
		TextView tvSendMsg;

	}

}
