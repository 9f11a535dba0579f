/*
 * Serializable list entry for one action, carrying mostly the same fields as ActionInfo plus a
 * status value; ChoiceCourseActionList holds these.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class Actionlist implements Serializable {

	private static final long serialVersionUID = 1L;
	public String actionId;
	public String actionName;
	public String actionDesc;
	public String actionUrl;
	public String actionUrlSize;
	/**
	 * An int here, while the numeric-looking video times, calorie value and sizes stay strings.
	 */
	public int actionType;
	public String createTime;
	public String actionUrlName;
	public String actionDescUrl;
	public String actionDescUrlName;
	public String actionDescUrlSize;
	public String assess1;
	public String assess2;
	public String assess3;
	public String actionImg;
	public String actionImgUrl;
	public String actionImgName;
	public String actionImgSize;
	public String actionVideoTimes;
	public String descVideoTimes;
	public String actionCalorie;
	public String attrLabelId;
	public String attrLabelName;
	public int status;

}
