/*
 * Points API response; success means code equals "0", and a null code counts as failure.
 */
package com.galtenor.student.entity;

/**
 * 积分实体
 */
public class TaskResult<T> {
	/** 结果 **/
	public String code;
	/** 返回数据 **/
	public T body;
	/** 描述 **/
	public String desc;

	public boolean isSuccess() {
		return "0".equals(code);
	}
}
