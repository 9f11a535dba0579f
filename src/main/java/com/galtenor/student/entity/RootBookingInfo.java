/*
 * Paged response wrapper whose datas holds a list of booking entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * 联网获取预约的订单信息
 */
public class RootBookingInfo extends PagerInfo{

	public List<BookingInfo> datas;
}
