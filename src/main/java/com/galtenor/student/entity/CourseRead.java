/*
 * Serializable record of one member who read a course, with head and nick.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class CourseRead implements Serializable{
	public String readId;
	public String memberId;
	public String head;
	public String nick;
	public String courseId;
}
