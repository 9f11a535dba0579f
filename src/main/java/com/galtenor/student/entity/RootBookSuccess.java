/*
 * Paged response wrapper whose datas holds one booking success object.
 */
package com.galtenor.student.entity;

/**
 * 预约成功的信息
 */
public class RootBookSuccess extends PagerInfo{

	
	public BookingSuccess datas;
}
