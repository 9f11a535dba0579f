/*
 * Wraps a single CourseInfo as the course detail root object.
 */
package com.galtenor.student.entity;

/** 课程详情 */
public class CourseDetailRoot {
	public CourseInfo courseInfo;// 课程信息
}
