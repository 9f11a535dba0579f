/*
 * Pager of CourseInfo entries on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.List;

public class PagerCourseInfo extends PagerInfo {
	public List<CourseInfo> datas;
}
