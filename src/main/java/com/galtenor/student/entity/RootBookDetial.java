/*
 * Paged response wrapper whose datas holds a single booking detail object.
 */
package com.galtenor.student.entity;

/**
 * 联网获取预约的订单信息
 */
public class RootBookDetial extends PagerInfo{

	public BookingDetial datas;
}
