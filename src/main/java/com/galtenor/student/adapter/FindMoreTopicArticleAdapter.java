/*
 * Fills list rows with reading channel entries, each showing a cover image, a title and a
 * subtitle. Every row is as wide as the screen, with a height fixed at 165/360 of that width.
 * Entries with readType 1 also show the author's head image, while any other type hides that area.
 * nofity swaps in a new list and refreshes the view.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.ReadChannelInfo;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class FindMoreTopicArticleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private List<ReadChannelInfo> data;
	public boolean isEditting;

	public FindMoreTopicArticleAdapter(Context ctx, List<ReadChannelInfo> data) {
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Replaces the backing list with the one passed in. A null list simply yields an empty view,
	 * because getCount checks for null.
	 */
	public void nofity(ArrayList<ReadChannelInfo> data) {
		this.data = data;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated once per recycled view, with its child views cached in the holder so later
			// rebinds avoid findViewById.
			convertView = inflater.inflate(R.layout.item_find_zhuanti, null);
			holder = new ViewHolder();
			holder.viewRootHead = convertView.findViewById(R.id.rl_user_head);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.ivCoachSign = (ImageView) convertView
					.findViewById(R.id.iv_coach_sign);
			holder.tvTextView1 = (TextView) convertView
					.findViewById(R.id.textview1);
			holder.tvTextView2 = (TextView) convertView
					.findViewById(R.id.textview2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int[] screen = ComUtils.getScree(ctx);

		// The row height is computed as an integer with the multiplication done first, for example
		// 1080 * 165 / 360 = 495px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(screen[0], screen[0] * 165 / 360);
		convertView.setLayoutParams(params);

		ReadChannelInfo item = data.get(position);

		// Only readType 1 counts as an article. Every other value takes the topic branch.
		if (item.readType == 1) {// 文章
			holder.viewRootHead.setVisibility(View.VISIBLE);
			// An empty head URL skips the load and shows the default head.
			if (!TextUtils.isEmpty(item.head)) {
				ImageLoaderUtil.displaySrcImageView(holder.ivUserHead,
						item.head, R.drawable.icon_def_head);
			} else {
				holder.ivUserHead.setImageResource(R.drawable.icon_def_head);
			}
		} else {//专题
			holder.viewRootHead.setVisibility(View.GONE);
			// The head image is reset even though it is hidden, so a recycled row cannot keep a
			// previous author's picture.
			holder.ivUserHead.setImageResource(R.drawable.icon_def_head);
		}

		// An empty cover URL skips loading and shows the default banner background.
		if (!TextUtils.isEmpty(item.readImage)) {
			ImageLoaderUtil.displaySrcImageView(holder.ivImg, item.readImage,
					R.drawable.advert_def_bg);
		} else {
			holder.ivImg.setImageResource(R.drawable.advert_def_bg);
		}
		holder.tvTextView1.setText(item.readName);
		holder.tvTextView2.setText(item.readSubTitle);
		return convertView;
	}

	class ViewHolder {
		ImageView ivImg, ivUserHead, ivCoachSign;
		TextView tvTextView1, tvTextView2;
		View viewRootHead;
	}
}
