/*
 * Pairs PagerInfo's inherited fields with a list of CircleRec entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * @category 推荐圈子pager对象
 */
public class CircleRecPager extends PagerInfo {

	public List<CircleRec> datas;

}
