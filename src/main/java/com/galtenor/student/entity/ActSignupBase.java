/*
 * Plain holder of one signed-up member's phone, head, nick and registration date.
 */
package com.galtenor.student.entity;

/**
 * @category 活动报名成员基本信息
 */
public class ActSignupBase {
	
	public String phone;
	public String head;
	public String nick;
	public String registerDate;

}
