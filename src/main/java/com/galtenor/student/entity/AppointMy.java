/*
 * One appointment from the member side: coach id, name and curl, times, comment and an int flag.
 */
package com.galtenor.student.entity;

public class AppointMy {

	public String uuid;
	public String coachid;
	public String memberid;
	public String  beginTime;
	public String  endTime;
	public String comment;
	public int flag;
	public String  createTime;
	public String processTime;
	public String coachName;
	public String curl;
}
