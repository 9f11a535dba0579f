package com.galtenor.student.entity;

import java.util.List;

/**
 * Repeats PagerInfo's counters without extending it, so it cannot be used where a PagerInfo is
 * expected.
 */
public class FindNewCoursePager {
	public int pageCount; // 总页数
	public int dataCount; // 总记录数
	public int startRow; // 起始下标
	public int endRow; // 终止下标
	public int pageIndex; // 当前页数
	public int pageSize; // 每页数量
	public List<CourseInfo> datas;
}
