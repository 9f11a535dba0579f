/*
 * Lists CourseTopic entries as grid tiles, each an image sized from the screen width with a name
 * under it. nofity replaces the list and redraws, and a null list counts as empty. A loaded
 * picture goes through ImageTool.ImageCrop before it is shown.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CourseTopic;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class CourseTopicAdapter extends BaseAdapter {
	private List<CourseTopic> data;
	private Context ctx;
	private LayoutInflater inflater;
	private AdapterOnItemClickListener mOnItemClickListener;

	public void nofity(ArrayList<CourseTopic> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterOnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public CourseTopicAdapter(Context context, List<CourseTopic> data) {
		this.ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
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

	/**
	 * Only ivPic and tv1 are found at inflation; tv2 to tv4 stay null.
	 */
	class ViewHolder {
		ImageView ivPic;
		TextView tv1, tv2, tv3, tv4;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder vh = null;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.activity_b_course_type_item, null);
			vh = new ViewHolder();
			vh.ivPic = (ImageView) itemView.findViewById(R.id.iv_img);
			vh.tv1 = (TextView) itemView.findViewById(R.id.tv_text);
			itemView.setTag(vh);
		} else {
			vh = (ViewHolder) itemView.getTag();
		}

		final CourseTopic itemData = data.get(position);
		int[] scree = ComUtils.getScree(ctx);
		int gvMarginLeft = 10;// gv左边距
		int ivMarginLeft = 7;// iv左边距
		// Half of the first value from ComUtils.getScree, after subtracting two 7dp image margins
		// and one 10dp grid margin. If those margins convert to 21 and 30 pixels on a width of
		// 1080, the result is (1080 - 42 - 30) / 2 = 504.
		int width = (scree[0] - ComUtils.dip2px(ctx, ivMarginLeft) * 2 - ComUtils.dip2px(ctx, gvMarginLeft)) / 2;
		// The image fills the tile's width and takes the computed value as its height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
		vh.ivPic.setLayoutParams(params);
		// With an empty setImage nothing is loaded, so the placeholder is shown instead.
		if (!TextUtils.isEmpty(itemData.setImage)) {
			// The callback puts the cropped bitmap on the view in place of the raw loaded image.
			ImageLoaderUt.displayImage(true, vh.ivPic, itemData.setImage, null, R.drawable.ic_def_null_9, new ImageLoaderUt.Process() {

				@Override
				public void process(String imageUri, View view, Bitmap loadedImage) {
					Bitmap bitmap = ImageTool.ImageCrop(loadedImage);
					((ImageView) view).setImageBitmap(bitmap);
				}
			});
		} else {
			vh.ivPic.setImageResource(R.drawable.ic_def_null_9);
		}
		// The empty-string prefix turns a null setName into the text "null" instead of throwing.
		vh.tv1.setText("" + itemData.setName);
		return itemView;
	}
}
