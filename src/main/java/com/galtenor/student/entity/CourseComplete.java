/*
 * Records a member's progress on one course: total days, days completed, a completion flag and a
 * completion count.
 */
package com.galtenor.student.entity;

import com.galtenor.student.util.db.core.DB;

import java.io.Serializable;

public class CourseComplete extends DB implements Serializable{

	public String courseCompleteId;
	public String memberId;
	public String courseId;
	public int allDays;
	public int completeDay;
	public int isComplete;
	public int completeCount;
	public String createTime;
	
}
