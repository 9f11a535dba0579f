/*
 * Adds week, day and an int flag to the fields inherited from SeriesLabelList.
 */
package com.galtenor.student.entity;

public class BookWeekData extends SeriesLabelList{
	public String week;
	public String day;
	public int flag;
}
