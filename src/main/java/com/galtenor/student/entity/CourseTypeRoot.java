/*
 * Root object holding the list of CourseType machine entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/** 课程的器械分类 */
public class CourseTypeRoot {
	public ArrayList<CourseType> machineList;// 自身器械
}
