/*
 * Holds one course's action list with its day count, action count and length, keyed by a long
 * course-info id.
 */
package com.galtenor.student.entity;

import com.galtenor.student.util.db.core.DB;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseActionList extends DB implements Serializable {

	public long tb_CourseInfo_id;
	public ArrayList<CourseAction> actionList;
	public int courseDays;
	public int courseActionNums;
	public int courseActionLong;
	
}
