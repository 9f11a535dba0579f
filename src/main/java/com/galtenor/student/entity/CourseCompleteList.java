/*
 * Carries the same progress fields as CourseComplete, extends DB, and adds the linked CourseInfo.
 */
package com.galtenor.student.entity;

import com.galtenor.student.util.db.core.DB;
import com.galtenor.student.util.db.enu.ColumnExclusive;

public class CourseCompleteList extends DB {
	public String courseCompleteId; // '打卡信息id',
	public String memberId; // '用户id',
	public String courseId; // '课程id',
	public int allDays; // '全部天数',
	public int completeDay; // '完成天数',
	public int isComplete; // '是否完成(0-0-未完成 1-完成)',
	public int completeCount; // 完成次数
	public String createTime;

	/**
	 * Only this field is marked ColumnExclusive, as the nested lists inside CourseInfo are.
	 */
	@ColumnExclusive
	public CourseInfo courseInfo;

}
