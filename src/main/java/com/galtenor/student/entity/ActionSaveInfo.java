/*
 * Serializable record of one action placed in a course: its id, position, count, comment, voice
 * address and voice length.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class ActionSaveInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String actionId;//动作Id
	public int courseActionSorts;//动作序列
	public String actionTypeNumber;//动作数量
	public String courseActionDesc;//动作评语
	public String courseActionVoice;//语音地址语音
	public String voiceLong;//语音时长
	
	

	/**
	 * Leaves every string null and the position at zero.
	 */
	public ActionSaveInfo() {
		super();
		
	}
	
	

	/**
	 * Copies all six arguments into the matching fields with no checks, so null or empty values
	 * are stored as given.
	 */
	public ActionSaveInfo(String actionId, int courseActionSorts,
			String actionTypeNumber, String courseActionDesc,
			String courseActionVoice, String voiceLong) {
		super();
		this.actionId = actionId;
		this.courseActionSorts = courseActionSorts;
		this.actionTypeNumber = actionTypeNumber;
		this.courseActionDesc = courseActionDesc;
		this.courseActionVoice = courseActionVoice;
		this.voiceLong = voiceLong;
	}



	
	
}
