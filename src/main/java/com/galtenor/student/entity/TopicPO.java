/*
 * Topic record nested in RecTopic, SearchIndex and TopicPager, with ints serving as new and hot
 * flags.
 */
package com.galtenor.student.entity;

public class TopicPO 
{
	/**
	 * 话题id
	 */
	public String topicId;
	/**
	 * 话题名称
	 */
	public String topicName;
	/**
	 * 话题介绍
	 */
	public String topicDesc;
	/**
	 * 话题图片
	 */
	public String topicImage;
	/**
	 * 话题图片名称
	 */
	public String topicImageName;
	
	public String createTime;
	
	public String updateTime;

	public int isNew;

	public int isHot;
}
