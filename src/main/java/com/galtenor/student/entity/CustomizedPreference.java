/*
 * One preference option with id, name, description and an int flag.
 */
package com.galtenor.student.entity;

public class CustomizedPreference {
	public String pid; // 方案偏好id
	public String pname; // 方案偏好内容
	public String pdesc; // 说明
	public int flag;
}
