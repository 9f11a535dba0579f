/*
 * Root object wrapping one topic page under topicPager.
 */
package com.galtenor.student.entity;

public class TopicPagerRoot 
{

	/**
	 * 根话题列表
	 */
	public TopicPager topicPager;
}
