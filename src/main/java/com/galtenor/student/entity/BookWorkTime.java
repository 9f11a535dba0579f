/*
 * One time-of-day slot with its int state, as listed by BookingDayFreetime.
 */
package com.galtenor.student.entity;

/**
 * WorkTime:00：00
 *WorkDay:2016-01-15
 * */
public class BookWorkTime {
	public String workTime;
	public int state;
}
