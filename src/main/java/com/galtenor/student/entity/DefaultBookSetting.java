package com.galtenor.student.entity;

public class DefaultBookSetting {
	
	public String uuid;
	public String coachid;
	
	/**
	 * Any value other than 1, including the default 0, leaves the period off.
	 */
	public int morningFlag;//上午标志，1为开启
	public String morningBeginTime;//上午起始时间
	public String morningEndTime;//上午终止时间
	
	public int afternoonFlag;//下午标志，1为开启
	public String afternoonBeginTime;//下午起始时间
	public String afternoonEndTime;//下午终止时间
	
	public int eveningFlag;//傍晚标志，1为开启
	public String eveningBeginTime;//傍晚起始时间
	public String eveningEndTime;//傍晚终止时间
	
}
