/*
 * Serializable snapshot of one course day and the saved data for each of its actions.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**用来保存课程重力信息的类*/
public class CourseSaveInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**保存课程是第几天*/
	public int courseDay;
	/**课程中的每个动作数据(组数、重力、次数)*/
	public ArrayList<ActionSaveInfo> actionList;
}
