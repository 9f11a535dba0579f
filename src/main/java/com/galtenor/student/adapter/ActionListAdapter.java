/*
 * Lists the actions of a course as rows showing a duration or repetition count, the action name
 * and a cropped picture. Only the first inner list passed to the constructor is shown. Its size is
 * read once there, so getCount does not follow later changes to that list.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends BaseAdapter {
	private ArrayList<CourseAction> data;
	private LayoutInflater inflater;
	private int size;

	public ActionListAdapter(Context ctx, List<ArrayList<CourseAction>> list) {
		this.inflater = LayoutInflater.from(ctx);
		// The outer list must hold at least one inner list. If it holds several, only the first is
		// used.
		this.data = list.get(0);
		this.size = this.data.size();
	}

	@Override
	public int getCount() {
		return size;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_kecheng_action_child, null);

			viewHolder.textView1 = (TextView) convertView
					.findViewById(R.id.item_all_action_texttime);
			viewHolder.textview2 = (TextView) convertView
					.findViewById(R.id.item_all_action_text);
			viewHolder.imageview1 = (ImageView) convertView
					.findViewById(R.id.item_all_action_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any failure while binding is printed, and the row is still returned with whatever was
		// set before the failure.
		try {
			CourseAction action = data.get(position);
			int actionTypeNumber = action.actionTypeNumber;
			int actionType = action.actionType;// 0秒 2个
			// Type 2 with number 15 shows 15 个. Type 0 passes the number as seconds to
			// second2StandardTime. Any other type leaves the text as it was.
			if (2 == actionType) {
				viewHolder.textView1.setText(actionTypeNumber + " 个");
			} else if (actionType == 0) {
				viewHolder.textView1.setText(DateTool
						.second2StandardTime(Integer.valueOf(actionTypeNumber)));
			}
			viewHolder.textview2.setText(data.get(position).actionName);
			
			String actionImg = action.actionImg;
			// The loaded bitmap is cropped and set only when it is not null.
			ImageLoaderUt.displayImage(true, viewHolder.imageview1, actionImg, "", -1, new ImageLoaderUt.Process() {
				@Override
				public void process(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage != null){
						((ImageView)view).setImageBitmap(ImageTool.ImageCrop(loadedImage));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView textView1;
		TextView textview2;
		ImageView imageview1;
	}
}
