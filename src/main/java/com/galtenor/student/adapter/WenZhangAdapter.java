/*
 * Binds RecArticle entries to article cards with a title, subtitle, author avatar and banner
 * image. getView reuses convertView with a ViewHolder kept in its tag, and binds data from each
 * entry's article field. The banner is sized on every call to the full display width, with a
 * height of 25/54 of that width.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.RecArticle;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

public class WenZhangAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	protected Context context;

	protected List<RecArticle> list = null;

	public WenZhangAdapter(Context context, List<RecArticle> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives. getItem
		// has no such check, so it is only called for positions below getCount.
		if (null != list) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means no recycled row, so one is inflated and its subviews are cached
		// in a holder. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_zhuanti_tuijian2,
					null);
			vh = new ViewHolder();
			vh.topicName = (TextView) convertView
					.findViewById(R.id.topicName);
			vh.topicDesc = (TextView) convertView
					.findViewById(R.id.topicDesc);

			vh.tel_img = (ImageView) convertView.findViewById(R.id.tel_img);
			vh.imgZhuanti = (ImageView) convertView
					.findViewById(R.id.imgZhuanti);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RecArticle data = (RecArticle) this.getItem(position);
		vh.topicName.setText(data.article.readName);
		vh.topicDesc.setText(data.article.readSubTitle);
		String headurl = data.article.head;
		ImageLoaderUtil.displaySrcImageView(vh.tel_img,
				headurl, R.drawable.icon_def_head);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The width is read from the default display on each call. For example, 1080 pixels gives
		// a banner of 1080 by 1080*25/54 = 500 pixels, since integer division drops the remainder.
		int width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width * 25 / 54);
		vh.imgZhuanti.setLayoutParams(params);
		// The banner loads article.readImage with bg_def_course passed as the default drawable,
		// while the avatar above uses icon_def_head.
		ImageLoaderUt
				.displayImage(true, 
						vh.imgZhuanti, data.article.readImage, "",
						R.drawable.bg_def_course);
		return convertView;
	}

	class ViewHolder {
		TextView topicName;
		TextView topicDesc;
		ImageView tel_img;
		ImageView imgZhuanti;
	}

}
