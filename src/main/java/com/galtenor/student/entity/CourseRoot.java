/*
 * Root object holding the list of CourseCompleteList entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/** 课程(打卡) */
public class CourseRoot {
	public ArrayList<CourseCompleteList> courseCompleteList;// 本地需要的course集合
}
