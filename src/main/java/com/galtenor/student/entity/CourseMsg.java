/*
 * Small serializable course summary of id, image and name.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class CourseMsg implements Serializable {
	private static final long serialVersionUID = 3964636615410737048L;

	public String courseId;// 课程id
	public String courseImage;// 课程图片
	public String courseName;// 课程名字

	public CourseMsg() {
	}

	/**
	 * Sets all three fields; the no-argument constructor leaves each of them null.
	 */
	public CourseMsg(String courseId, String courseImage, String courseName) {
		this.courseId = courseId;
		this.courseImage = courseImage;
		this.courseName = courseName;
	}
}
