/*
 * One booking of a coach by a member: ids, member name and murl, begin and end times, comment, int
 * flag and timestamps.
 */
package com.galtenor.student.entity;

public class BookingInfo {

	public String uuid;
	public String coachid;
	public String memberName;
	public String murl;
	public String memberid;
	public String beginTime;
	public String  endTime;
	public String comment;
	public int flag;
	public String processTime;
	public String createTime;
	/**
	 *  Flag 0待确认，1同意，2拒绝，3，取消
	 */


}
