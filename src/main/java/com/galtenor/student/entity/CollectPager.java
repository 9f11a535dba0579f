/*
 * Pairs PagerInfo's inherited fields with a list of CollectInfo entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * @category 收藏pager对象
 */
public class CollectPager extends PagerInfo {

	public List<CollectInfo> datas;

}
