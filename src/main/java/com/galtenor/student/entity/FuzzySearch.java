/*
 * Search results split into member, course, exercise, group, topic and article lists; topics and
 * articles share one type.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

//模糊查询 Json
public class FuzzySearch {
	public ArrayList<SuperMember> memberList;
	public ArrayList<CourseInfo> courseList;
	public ArrayList<ActBase> exerciseList;
	public ArrayList<GroupDetailInfo> teamList;
	public ArrayList<NewArticleInfo> topicList;
	public ArrayList<NewArticleInfo> articleList;
}
