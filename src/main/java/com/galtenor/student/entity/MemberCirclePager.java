/*
 * Wraps one CirclePager in a field that shares the class's name.
 */
package com.galtenor.student.entity;

public class MemberCirclePager {
	public CirclePager MemberCirclePager;
}
