package com.galtenor.student.entity;

/**
 * @see 创建新活动结果json bean
 */
public class ActCreateResult {

	/**
	 * This is the only field of the result, and it is null until assigned.
	 */
	public String uuid;
	
}
