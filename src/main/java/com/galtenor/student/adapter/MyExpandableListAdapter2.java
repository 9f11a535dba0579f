/*
 * Feeds an expandable list of course days. Each group is a CourseActionList showing the day number
 * in Chinese numerals, total duration and action count, and its children are the CourseAction
 * items in childList at the same index. groupList and childList must line up by index, since the
 * child methods index childList with groupPosition. One group shows a play icon and every other
 * group a lock icon: the playable group is currentDay, or group 0 while currentDay is -1. Rows are
 * inflated anew on every call.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.util.ArabicToChineseUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表适配器
 */
public class MyExpandableListAdapter2 extends BaseExpandableListAdapter {
	private List<CourseActionList> groupList;
	private List<ArrayList<CourseAction>> childList;
	private Context context;

	/**
	 * Public string keys for other code to use; nothing in this class reads them.
	 */
	public final static String PLAY_COURSE_ACTION = "com.galtenor.student.MyExpandableListAdapter2.playCourse";
	public final static String PLAY_COURSE_DAY_POSITION = "com.galtenor.student.MyExpandableListAdapter2.dayPosition";
	/**
	 * Index of the playable day, set by the constructor or setBackgroup; -1 makes group 0
	 * playable.
	 */
	private int currentDay = -1;

	/**
	 * Maps a group position to the play/lock icon of the row most recently built for it. It is
	 * written in getGroupView and not read in this class.
	 */
	private SparseArray<ImageView> sparseArray = new SparseArray<ImageView>();

	public MyExpandableListAdapter2(List<CourseActionList> groupList, List<ArrayList<CourseAction>> mList, Context context) {
		this.groupList = groupList;
		this.childList = mList;
		this.context = context;
	}

	public MyExpandableListAdapter2(List<CourseActionList> groupList, List<ArrayList<CourseAction>> mList, Context context, int currentDay) {
		this.groupList = groupList;
		this.childList = mList;
		this.context = context;
		this.currentDay = currentDay;
	}

	/**
	 * 返回子列表指定位置的内容
	 * @param groupPosition	外层位置
	 * @param childPosition	子列表位置
	 * @return
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so children of different groups share ids.
		return childPosition;
	}

	/**
	 * 获取子列表的数量
	 * @param groupPosition 外层位置
	 * @return 子列表的长度
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	/**
	 * 返回外层指定位置的内容
	 * @param groupPosition 外层位置
	 * @return
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * 获取外层列表的数量
	 * @return 外层列表的长度
	 */
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取外层列表指定位置的视图（即指定位置的外层列表内容）
	 * @param groupPosition	外层列表位置
	 * @param isExpanded	外层列表当前是否为展开状态
	 * @param convertView 
	 * @param parent 
	 * @return
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is ignored, so group rows are never
		// recycled.
		LayoutInflater inflater = LayoutInflater.from(context);
		View groupview = inflater.inflate(R.layout.item_kecheng_action_group, null);

		ImageView playCourseImage = (ImageView) groupview.findViewById(R.id.kecheng_item_play_image);
		sparseArray.put(groupPosition, playCourseImage);

		TextView date = (TextView) groupview.findViewById(R.id.time);
		TextView action_nums = (TextView) groupview.findViewById(R.id.action_nums);
		TextView action_min = (TextView) groupview.findViewById(R.id.action_min);

		// Example: with currentDay 2, group 2 gets the play icon and groups 0, 1 and 3 get the
		// lock. With currentDay -1, only group 0 gets play.
		if (currentDay != -1) {
			if (groupPosition == currentDay) {
				playCourseImage.setBackgroundResource(R.drawable.course_play);
			} else {
				playCourseImage.setBackgroundResource(R.drawable.course_lock);
			}
		} else {
			if (groupPosition == 0) {
				playCourseImage.setBackgroundResource(R.drawable.course_play);
			} else {
				playCourseImage.setBackgroundResource(R.drawable.course_lock);
			}
		}

		CourseActionList group = groupList.get(groupPosition);
		// The day number is turned into Chinese numerals by ArabicToChineseUtils and wrapped as
		// "day N".
		Integer valueOf = group.courseDays;
		String foematInteger = ArabicToChineseUtils.foematInteger(valueOf);
		date.setText("第" + foematInteger + "天");

		// courseActionLong is treated as milliseconds. Integer division drops the remainder, so
		// 95500 becomes 95 seconds before second2StandardTime formats it.
		int courseLong = group.courseActionLong;
		int seconds = courseLong / 1000;
		action_min.setText(DateTool.second2StandardTime(seconds));
		action_nums.setText(group.courseActionNums + " 动作");

		return groupview;
	}

	/**
	 * 获取子列表指定位置的视图（即外层指定位置对应下的子列表内容）
	 * @param groupPosition	外层位置
	 * @param childPosition	子列表位置
	 * @param isLastChild	是否为子列表的最后一项
	 * @param convertView 
	 * @param parent
	 * @return
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View childview = inflater.inflate(R.layout.item_kecheng_action_child, null);
		// Any exception while binding the child is swallowed, and the partly filled row is still
		// returned.
		try {
			TextView item_all_action_texttime = (TextView) childview.findViewById(R.id.item_all_action_texttime);
			TextView item_all_action_text = (TextView) childview.findViewById(R.id.item_all_action_text);
			ImageView item_all_action_img = (ImageView) childview.findViewById(R.id.item_all_action_img);

			CourseAction child = childList.get(groupPosition).get(childPosition);
			int actionType = child.actionType;
			int actionTypeNumber = child.actionTypeNumber;
			// actionType 2 is a repetition count shown as "N 个". Type 0 formats actionTypeNumber
			// as a duration in seconds. Any other type leaves the layout's own text in place.
			if (2 == actionType) {
				item_all_action_texttime.setText(actionTypeNumber + " 个");
			} else if (actionType == 0) {
				item_all_action_texttime.setText(DateTool.second2StandardTime(actionTypeNumber));
			}

			item_all_action_text.setText(child.actionName);
			String actionImg = child.actionImg;
			// After loading, the callback replaces the image with the bitmap cropped by
			// ImageTool.ImageCrop. When no bitmap arrives, the view is left as the loader set it.
			ImageLoaderUt.displayImage(true, item_all_action_img, actionImg, "", -1, new ImageLoaderUt.Process() {
				@Override
				public void process(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						((ImageView) view).setImageBitmap(ImageTool.ImageCrop(loadedImage));
					}
				}
			});
		} catch (Exception e) {
		}
		return childview;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only changes currentDay. Group rows already on screen keep their icon until getGroupView
	 * builds them again.
	 */
	public void setBackgroup(int groupPosition) {
		currentDay = groupPosition;
	}
}
