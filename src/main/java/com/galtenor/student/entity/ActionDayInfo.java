/*
 * Holds a single label name and nothing else.
 */
package com.galtenor.student.entity;

public class ActionDayInfo {
	public String labelName;
}
