/*
 * Binds NewArticleInfo entries to article cards built from the same item_zhuanti_tuijian2 layout:
 * title, subtitle, avatar and banner. Rows are recycled through convertView, with a ViewHolder
 * stored in the view's tag. Fields are read directly from each NewArticleInfo. The banner is sized
 * on each call to the display width, with a height of width*25/54.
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
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

public class WenZhangListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	protected Context context;

	protected List<NewArticleInfo> list;

	public WenZhangListAdapter(Context context,List<NewArticleInfo> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// When list is null the count is 0, so getItem and getView are not called for any
		// position.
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
		// Every row returns the same id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// The row is inflated only when nothing is recycled. A reused row's holder comes back from
		// its tag, which keeps the findViewById lookups to one per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_zhuanti_tuijian2, null);
			vh = new ViewHolder();
			vh.topicName = (TextView) convertView.findViewById(R.id.topicName);
			vh.topicDesc = (TextView) convertView.findViewById(R.id.topicDesc);

			vh.tel_img = (ImageView) convertView.findViewById(R.id.tel_img);
			vh.imgZhuanti = (ImageView) convertView
					.findViewById(R.id.imgZhuanti);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		NewArticleInfo data = (NewArticleInfo)getItem(position);
		vh.topicName.setText(data.readName);
		vh.topicDesc.setText(data.readSubTitle);
		ImageLoaderUtil.displaySrcImageView(vh.tel_img,
				data.head, R.drawable.icon_def_head);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The banner's height follows the screen width. For example, a width of 720 gives
		// 720*25/54 = 333 after integer division.
		int width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width * 25 / 54);
		vh.imgZhuanti.setLayoutParams(params);
		// The banner image comes from readImage with bg_def_course as the default drawable. The
		// avatar from head uses icon_def_head.
		ImageLoaderUt.displayImage(true, vh.imgZhuanti,
				data.readImage, "", R.drawable.bg_def_course);
		return convertView;
	}
	
	class ViewHolder {
		TextView topicName;
		TextView topicDesc;
		ImageView tel_img;
		ImageView imgZhuanti;
	}

}
