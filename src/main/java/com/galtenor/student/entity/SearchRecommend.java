/*
 * Search recommendations made of popular course and elite private coach lists.
 */
package com.galtenor.student.entity;

import java.util.List;

public class SearchRecommend {

	public List<CourseInfo> courseList;//热门课程
	
	public List<SuperMember> memberList;//精英私教
}
