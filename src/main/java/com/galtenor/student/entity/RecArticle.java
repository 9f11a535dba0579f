/*
 * Search recommendation entry where recommendType 0 marks an article, which is carried whole in
 * article.
 */
package com.galtenor.student.entity;

/**
 * 搜索文章实体
 */
public class RecArticle {

	/**
	 * 文章id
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
	
	
	public NewArticleInfo article;
}
