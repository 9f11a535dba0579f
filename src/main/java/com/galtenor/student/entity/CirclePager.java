/*
 * Pairs PagerInfo's inherited fields with a list of CircleInfo entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * @category 圈子pager对象
 */
public class CirclePager extends PagerInfo {

	public List<CircleInfo> datas;

}
