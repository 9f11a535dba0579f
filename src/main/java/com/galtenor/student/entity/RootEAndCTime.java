/*
 * Root object wrapping the list of bookable work-time slots.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * 可预约时间数组根对象
 */
public class RootEAndCTime {

	public List<BookWorkTime> datas;
}
