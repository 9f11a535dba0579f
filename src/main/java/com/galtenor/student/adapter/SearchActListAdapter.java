/*
 * Shows activity search results. Each ActBase row gets a cropped cover picture, a name that
 * highlights the search keyword, its start and end dates, and a landmark. Covers load through
 * ImageLoaderUt with a callback that runs ImageTool.ImageCrop on the bitmap before it is shown.
 * The keyword is read from the static SearchMainActivity.keywords each time a row binds.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class SearchActListAdapter extends BaseAdapter {

	private Context ctx;
	private List<ActBase> data;
	private LayoutInflater inflater;
	private String keywords;
	private AdapterOnItemClickListener mOnItemClickListener;

	public void nofity(ArrayList<ActBase> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterOnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public SearchActListAdapter(Context context, List<ActBase> data) {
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
			itemView = inflater.inflate(R.layout.item_act_list, null);
			vh = new ViewHolder();
			vh.ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
			vh.tv1 = (TextView) itemView.findViewById(R.id.tv_textview1);
			vh.tv2 = (TextView) itemView.findViewById(R.id.tv_textview2);
			vh.tv3 = (TextView) itemView.findViewById(R.id.tv_textview3);

			itemView.setTag(vh);

		} else
			vh = (ViewHolder) itemView.getTag();

		final ActBase itemData = data.get(position);

		// url may hold several addresses joined by "##", and only the first is shown, so
		// "a.jpg##b.jpg" loads a.jpg.
		if (!TextUtils.isEmpty(itemData.url)) {
			final String[] URLS = itemData.url.split("##");
			// split drops trailing empty strings, so a url made only of separators, such as "##",
			// gives an empty array and no load starts.
			if (URLS.length > 0) {
				ImageLoaderUt.displayImage(true, vh.ivPic, URLS[0], null,
						R.drawable.ic_def_null_9, new ImageLoaderUt.Process() {

							@Override
							public void process(String imageUri, View view,
									Bitmap loadedImage) {
								// The callback replaces what the loader displayed with the cropped
								// bitmap, set on the view it was handed.
								Bitmap bitmap = ImageTool
										.ImageCrop(loadedImage);
								((ImageView) view).setImageBitmap(bitmap);
							}
						});

			}

		} else {
			// With no url the drawable is cleared and the placeholder becomes the background, so a
			// recycled row shows no earlier picture.
			vh.ivPic.setImageDrawable(null);
			vh.ivPic.setBackgroundResource(R.drawable.ic_def_null_9);
		}
		// Every occurrence of a non-empty keyword found in the name is wrapped in a font tag and
		// rendered through Html.fromHtml; otherwise the plain name is shown.
		if (!TextUtils.isEmpty(SearchMainActivity.keywords)
				&& !TextUtils.isEmpty(itemData.name)
				&& itemData.name.contains(SearchMainActivity.keywords)) {
			String keyworkdsStr = itemData.name.replace(
					SearchMainActivity.keywords, "<font color=\"#d71e31\">"
							+ SearchMainActivity.keywords + "</font>");
			vh.tv1.setText(Html.fromHtml(keyworkdsStr));
		} else
			vh.tv1.setText("" + itemData.name);
		// The dates are shown as their raw values, separated by two spaces.
		vh.tv2.setText(itemData.startDate + "  " + itemData.endDate);
		vh.tv3.setText("" + itemData.landmark);

		return itemView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tv1, tv2, tv3, tv4;

	}

}
