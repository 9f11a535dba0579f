/*
 * Serializable conversation summary: name, description, avatar URL, a long time value, target id,
 * dialog type, unread count and user type.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class MsgEntity implements Serializable{
	private static final long serialVersionUID = -8185407990149768075L;
	public String name;
	public String desc;
	public String headurl;
	public long time;
	public String targetId;//目标id
	public String dialogType;//类型
	public int count;//未读条数
	public int userType;//用户类型 0免费用户 1教练

}
