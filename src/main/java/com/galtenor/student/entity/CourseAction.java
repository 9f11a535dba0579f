/*
 * Serializable record of one action within a course day, holding order, count, timing, media URLs
 * and hashes, voice data, rest time and a list of CourseActionAnd feature labels.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @category 课程动作
 */
public class CourseAction implements Serializable {

	public int courseActionSorts;
	public String actionId;
	/**
	 * actionTypeNumber and voiceLong are ints here but strings in ActionInfo and ActionSaveInfo.
	 */
	public int actionTypeNumber;
	public String actionDesc;
	public ArrayList<Object> imgList;
	public String evaluation;
	public String actionDescUrl;
	public String actionDescUrlHash;
	public String actionUrlHash;
	public String descVideoTimes;
	public String actionVideoTimes;
	public String daysActionId;
	public ArrayList<CourseActionAnd> andList;
	public String courseActionDesc;
	public String courseActionVoice;
	public int voiceLong;
	public String daysId;
	public String actionName;
	public int actionType;
	public String createTime;
	public String actionUrl;
	public int restTime;
	public String actionImg;
	public String descUrlName;
	public String urlName;

}
