package com.galtenor.student.entity;

/**
 * WorkTime:00：00
 *WorkDay:2016-01-15
 * */
public class BookDaySettingInfo {

	public String uuid;
	public String coachid;
	public String schedulId;
	/**
	 * Per the note below, only 0 counts as bookable.
	 */
	public int state;
	public int sort;
	public String workDay;
	public String workTime;
	public int available ;

	/**
	 * state:0空闲  1 被他人预约 2被自己预约 3 过期（不可预约）
	 * */

}
//如果状态为空闲 即可预约
//其他均为不可预约
