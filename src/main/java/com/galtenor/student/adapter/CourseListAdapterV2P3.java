/*
 * Adapts CourseInfo items to item_uni_course rows, but hands the binding to
 * ViewShowUtils.showCourse. That call receives the row view, the course, an optional completion
 * record and the uiTypeFrom given at construction. Completion records are kept separately in
 * completeList and are matched to courses by position, so both lists need the same order.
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
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.util.su.ViewShowUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapterV2P3 extends BaseAdapter {
	private List<CourseInfo> data;
	/**
	 * May be null or shorter than data; it is set through setCompleteList and read by
	 * getCourseCompleteList.
	 */
	private ArrayList<CourseCompleteList> completeList;
	private Context ctx;
	private LayoutInflater inflater;
	public boolean isEditting; // 编辑中
	private ViewShowUtils.UITypeFrom uiTypeFrom;

	public void nofity(ArrayList<CourseInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public CourseListAdapterV2P3(Context context, List<CourseInfo> data, ViewShowUtils.UITypeFrom uiTypeFrom) {
		this.ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.uiTypeFrom = uiTypeFrom;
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

	class ViewHolder {
		TextView tv_sign1;
		ImageView iv_head;
		TextView textView1, textView3, textView4, textView5;
		ImageView iv_sign2, iv_sign3;
		ImageView iv_bg;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		// The holder is still created once and stored on the row, but the binding below works from
		// the row view itself.
		ViewHolder vh = null;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.item_uni_course, null);

			vh = new ViewHolder();
			vh.textView1 = (TextView) itemView.findViewById(R.id.textview1);
			vh.textView3 = (TextView) itemView.findViewById(R.id.textview3);
			vh.textView4 = (TextView) itemView.findViewById(R.id.textview4);
			vh.textView5 = (TextView) itemView.findViewById(R.id.textview5);
			vh.tv_sign1 = (TextView) itemView.findViewById(R.id.tv_sign1);
			vh.iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
			vh.iv_sign2 = (ImageView) itemView.findViewById(R.id.iv_sign2);
			vh.iv_sign3 = (ImageView) itemView.findViewById(R.id.iv_sign3);
			vh.iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
			itemView.setTag(vh);
		} else {
			vh = (ViewHolder) itemView.getTag();
		}

		CourseInfo item = data.get(position);
		// A fresh ViewHolderCourse wrapping the row is built on each call and passed to showCourse
		// together with the AbsListView layout-params type.
		ViewShowUtils.ViewHolderCourse tmpVh = new ViewShowUtils.ViewHolderCourse();
		tmpVh.viewRootCourse = itemView;

		ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.AbsListView, tmpVh, ctx, item, getCourseCompleteList(position), uiTypeFrom);

		return itemView;
	}

	public ArrayList<CourseCompleteList> getCompleteList() {
		return completeList;
	}

	public void setCompleteList(ArrayList<CourseCompleteList> completeList) {
		this.completeList = completeList;
	}

	public CourseCompleteList getCourseCompleteList(int position) {
		// Returns null for a null or empty list or for a position past its end: with 3 records,
		// position 3 gives null and position 2 gives the third record.
		return (null == completeList || completeList.isEmpty() || position >= completeList.size()) ? null : completeList.get(position);
	}
}
