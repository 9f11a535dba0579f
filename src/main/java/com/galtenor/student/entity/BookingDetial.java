/*
 * Groups week entries, time strings and BookingInfo records into three separate lists.
 */
package com.galtenor.student.entity;

import java.util.List;

public class BookingDetial
{
	public List<BookWeekData> weekDatas;
	public List<String> timeDatas;
	public List<BookingInfo> listDatas;
}
