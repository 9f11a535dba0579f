/*
 * Search recommendation entry for a hot topic, carrying the topic details in topicPO.
 */
package com.galtenor.student.entity;

/**
 * 搜索 热门话题
 */
public class RecTopic {

	/**
	 * 话题id
	 */
	public String recommendId;
	
	/**
	 * 0文章，1会员
	 */
	public int recommendType;
	
	public String recommendValue;
	
	public int isNew;
	
	public int isHot;
	
	public String createTime;
	
	/**
	 * 话题
	 */
	public TopicPO topicPO;
	
}
