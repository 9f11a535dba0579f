package com.galtenor.student.adapter;

import android.content.Context;

import com.galtenor.student.entity.CourseInfo;

import java.util.List;

/**
 * 课程列表: the course rows of CourseListAdapter; the hosting list handles row clicks.
 */
public class KeChengAdapter extends CourseListAdapter {

	public KeChengAdapter(Context context, List<CourseInfo> data) {
		super(context, data);
	}
}
