/*
 * Wraps one ArticlePager under the name articlePager.
 */
package com.galtenor.student.entity;

/**
 * 
 * @category 文章分页实体
 * 
 */
public class ArticlePagerRoot {
	public ArticlePager articlePager;
}
