/*
 * Machine entry extending DB, with owner member id, an int type and an ordering index.
 */
package com.galtenor.student.entity;

import com.galtenor.student.util.db.core.DB;

/** 器械list */
public class CourseType extends DB {

	public String machineName;
	public String courseMachineId;
	public String memberId;
	public int type;
	public int idx;
}
