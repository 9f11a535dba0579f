/*
 * One kit option with id, name, description and an int flag.
 */
package com.galtenor.student.entity;

public class CustomizedKits {
	public String kid; // 方案套装id
	public String kname; // 方案套装内容
	public String kdesc; // 说明
	public int flag;
}
