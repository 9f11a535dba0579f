/*
 * Search recommendation entry for a member; by its field comment, recommendType 1 marks a member.
 */
package com.galtenor.student.entity;

/**
 * 
 * 搜索里会员推荐实体（精英会员和私教）
 */
public class RecMember {

	/**
	 * memberid
	 */
	public String recommendId;
	
	/**
	 * 0文章，1会员
	 */
	public int recommendType;
	
	public String recommendValue;
	
	/**
	 * 是否新增
	 */
	public int isNew;
	/**
	 * 是否热门
	 */
	public int isHot;
	
	public String createTime;
}
