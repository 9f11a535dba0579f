/*
 * One appointment: coach and member ids and names, begin and end times, address, comment, an int
 * flag and timestamps.
 */
package com.galtenor.student.entity;

public class AppointDesc {

	public String uuid;
	public String coachid;
	public String coachName;
	public String memberid;
	public String memberName;
	public String  beginTime;
	public String  endTime;
	public String address;
	public String comment;
	public int flag;
	public String  createTime;
	public String processTime;
	
	
}
