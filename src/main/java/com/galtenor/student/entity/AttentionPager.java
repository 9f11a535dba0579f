/*
 * Pairs PagerInfo's inherited fields with a list of AttentionInfo entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * @category 粉丝or关注pager对象
 */
public class AttentionPager extends PagerInfo {

	public List<AttentionInfo> datas;

}
