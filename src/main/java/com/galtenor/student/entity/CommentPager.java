/*
 * Pairs PagerInfo's inherited fields with a list of CommentInfo entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * @category 评论pager对象
 */
public class CommentPager extends PagerInfo {

	public List<CommentInfo> datas;

}
