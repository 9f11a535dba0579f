/*
 * Shows user search results. Each SuperMember row shows its nested member's avatar, a nickname
 * that highlights the search keyword, a slogan, and a follow icon chosen from isAttention. Taps on
 * that icon go to an AdapterOnItemClickListener along with the row's root view, the tapped view
 * and the position. The screen that owns the adapter therefore decides what a tap does, and it can
 * call nofity with a fresh list afterwards.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	protected Context context;
	protected List<SuperMember> data;
	protected LayoutInflater mInflater;
	private AdapterOnItemClickListener mOnItemClickListener;

	public SearchUserAdapter(Context context, List<SuperMember> data) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	/**
	 * Replaces the list reference and redraws; getCount treats a null list as empty.
	 */
	public void nofity(ArrayList<SuperMember> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_user, null);
			viewHolder = new ViewHolder();

			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			viewHolder.tvNick = (TextView) convertView
					.findViewById(R.id.tv_nick);
			viewHolder.tvSign = (TextView) convertView
					.findViewById(R.id.tv_sign);
			viewHolder.tvAttention = (ImageView) convertView
					.findViewById(R.id.tv_attention);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final View rootView = convertView;
		SuperMember item = data.get(position);
		Member member = item.member;
		ImageLoaderUtil.displaySrcImageView(viewHolder.ivUserHead, member.head,
				R.drawable.icon_def_head);
		// Highlighting applies only when the keyword is non-empty and appears in the nickname. For
		// example, the nick "tomtom" with keyword "tom" gets both copies wrapped in font tags.
		if (!TextUtils.isEmpty(SearchMainActivity.keywords)
				&& !TextUtils.isEmpty(member.nick)
				&& member.nick.contains(SearchMainActivity.keywords)) {
			String keyworkdsStr = member.nick.replace(
					SearchMainActivity.keywords, "<font color=\"#d71e31\">"
							+ SearchMainActivity.keywords + "</font>");
			viewHolder.tvNick.setText(Html.fromHtml(keyworkdsStr));
		} else
			viewHolder.tvNick.setText("" + member.nick);
		viewHolder.tvSign.setText("" + member.solgan);
		// isAttention 1 picks ic_attention_un and any other value picks ic_attention; both
		// branches set the icon, so a recycled row is always refreshed.
		if (item.isAttention == 1) {
			viewHolder.tvAttention.setImageResource(R.drawable.ic_attention_un);
		} else {
			viewHolder.tvAttention.setImageResource(R.drawable.ic_attention);
		}
		// A new listener is set on each bind so that it captures this bind's position and root
		// view, which keeps a recycled icon from reporting an earlier row. The last argument is
		// always -1 in this adapter.
		viewHolder.tvAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onAdapterItemClickListener(
							SearchUserAdapter.this, rootView, v, position, -1);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivUserHead, tvAttention;
		TextView tvNick;
		TextView tvSign;
		TextView tvSendMsg;

	}

}
