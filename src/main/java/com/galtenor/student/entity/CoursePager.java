/*
 * Pager of CourseInfo entries added on top of PagerInfo's paging counts.
 */
package com.galtenor.student.entity;

import java.util.List;

public class CoursePager extends PagerInfo {
	public List<CourseInfo> datas;
}
