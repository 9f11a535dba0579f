/*
 * Service log entry with subject, type code held as text, description and task flag.
 */
package com.galtenor.student.entity;

/**
 * 服务日志
 */
public class SendLog {

	public String tosubject;
	/**
	 * 0任务--1会员
	 */
	public String toscore;
	
	public String desc;
	public boolean taskResult;
}
