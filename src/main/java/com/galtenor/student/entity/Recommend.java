package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * 推荐列表 
 */
public class Recommend {
	
	/**
	 * Each list stays null until assigned, so check it before iterating.
	 */
	public ArrayList<RecMember> memberList;//精英会员
	
	public ArrayList<RecArticle> articleList;//文章
	
	public ArrayList<RecTopic> topicList;//搜索 话题
	
	public ArrayList<CourseInfo> courseList;//搜索 课程
}
