/*
 * Root object holding one NewCoursePager under findNewCoursePager.
 */
package com.galtenor.student.entity;

/** 登录后推荐页面 Json */
public class NewCourseRoot {
	public NewCoursePager findNewCoursePager;
}
