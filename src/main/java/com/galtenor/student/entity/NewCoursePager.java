/*
 * Course page extending DB with its owning member id; it repeats PagerInfo's count fields instead
 * of extending PagerInfo.
 */
package com.galtenor.student.entity;

import com.galtenor.student.util.db.core.DB;
import com.galtenor.student.util.db.enu.ColumnExclusive;

import java.util.List;

public class NewCoursePager extends DB {
	public int pageIndex; // 页
	public int pageCount; // 总页
	public int dataCount; // 数据总数
	public int startRow; // 起始行
	public int endRow; // 结束行
	public int pageSize; // 分页页码
	public String memberId;
	/**
	 * Only the course list is marked ColumnExclusive.
	 */
	@ColumnExclusive
	public List<CourseInfo> datas;
}
