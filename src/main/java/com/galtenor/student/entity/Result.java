/*
 * Generic API response; isSuccess holds only when result is exactly 200.
 */
package com.galtenor.student.entity;

/**
 * 接口返回结果
 */
public class Result<T> {
	/** 结果 **/
	public int result;
	/** 返回数据 **/
	public T data;
	/** 描述 **/
	public String desc;

	public boolean isSuccess() {
		return result == 200;
	}
}
