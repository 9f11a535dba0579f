/*
 * Serializable feature label of an action: the label id and name plus two levels of id and name.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * @category 课程动作标签特征
 */
public class CourseActionAnd implements Serializable {
	public String andId;
	public String actionId;
	public String labelId;
	public String labelName;
	public String firstLevel;
	public String firstName;
	public String secondLevel;
	public String secondName;
}
