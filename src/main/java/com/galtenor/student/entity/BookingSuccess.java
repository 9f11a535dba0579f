/*
 * Holds week entries and BookingInfo records, like BookingDetial without its time list.
 */
package com.galtenor.student.entity;

import java.util.List;

public class BookingSuccess {
	
	
	public List<BookWeekData> weekDatas;
	
	public List<BookingInfo> listDatas;
}
