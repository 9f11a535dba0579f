package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * 搜索 左侧
 */
public class SearchIndex {
	
	/**
	 * Unlike Recommend, these lists hold the detail objects directly, not wrappers.
	 */
	public ArrayList<SuperMember> memberList;//精英私教
	
	public ArrayList<NewArticleInfo> articleList;//文章
	
	public ArrayList<TopicPO> topicList;//热门话题
	
	public ArrayList<CourseInfo> courseList;//热门课程
}
