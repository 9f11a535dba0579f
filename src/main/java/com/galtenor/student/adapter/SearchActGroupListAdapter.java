/*
 * Shows group search results. Each GroupDetailInfo becomes a row with an avatar, a team name that
 * highlights the current search keyword, and a line of member and post counts. The keyword is read
 * from the static SearchMainActivity.keywords when each row binds, so rows bound after it changes
 * highlight the new term. nofity swaps in a new result list and redraws.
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
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActGroupListAdapter extends BaseAdapter {

	private Context ctx;
	private List<GroupDetailInfo> data;
	private LayoutInflater inflater;
	private AdapterOnItemClickListener mOnItemClickListener;

	/**
	 * Replaces the list reference without copying it; null is accepted because getCount treats it
	 * as zero rows.
	 */
	public void nofity(ArrayList<GroupDetailInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public SearchActGroupListAdapter(Context context, List<GroupDetailInfo> data) {
		this.ctx = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder vh = null;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.item_act_group_list, null);
			vh = new ViewHolder();
			vh.ivPic = (ImageView) itemView.findViewById(R.id.iv_user_head);
			vh.tv1 = (TextView) itemView.findViewById(R.id.tv_textview1);
			vh.tv2 = (TextView) itemView.findViewById(R.id.tv_textview2);

			itemView.setTag(vh);

		} else
			vh = (ViewHolder) itemView.getTag();

		final GroupDetailInfo dataItem = data.get(position);

		// A null or empty head skips the loader and sets the default drawable directly, so a
		// recycled row never keeps another group's avatar.
		if (!TextUtils.isEmpty(dataItem.head))
			ImageLoaderUtil.displaySrcImageView(vh.ivPic, dataItem.head,
					R.drawable.icon_def_head);
		else
			vh.ivPic.setImageResource(R.drawable.icon_def_head);
		// Highlighting needs a non-empty keyword that appears in the team name. String.replace
		// wraps every occurrence, so the name "abcab" with keyword "ab" becomes two font-tagged
		// "ab" pieces around "c", and Html.fromHtml turns the tags into colored spans.
		if (!TextUtils.isEmpty(SearchMainActivity.keywords)
				&& !TextUtils.isEmpty(dataItem.teamName)
				&& dataItem.teamName.contains(SearchMainActivity.keywords)) {
			String keyworkdsStr = dataItem.teamName.replace(
					SearchMainActivity.keywords, "<font color=\"#d71e31\">"
							+ SearchMainActivity.keywords + "</font>");
			vh.tv1.setText(Html.fromHtml(keyworkdsStr));
		} else
			vh.tv1.setText("" + dataItem.teamName);
		vh.tv2.setText(dataItem.leaguerCount + "组员,  " + dataItem.circleCount
				+ "动态");

		return itemView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tv1, tv2, tv3, tv4;

	}

}
