/*
 * Wraps a single list of BookWorkTime slots named datas.
 */
package com.galtenor.student.entity;

import java.util.List;

public class BookingDayFreetime {
	public List<BookWorkTime> datas;
}
