/*
 * One page of topics carrying its own paging fields instead of extending PagerInfo.
 */
package com.galtenor.student.entity;

import java.util.List;

public class TopicPager {

	/**
	 * 一页数据
	 */
	public List<TopicPO> datas;
	
	/**
	 * 当前页数
	 */
	public int pageIndex;
	
	/**
	 * 总页数
	 */
	public int pageCount;
	public int pageSize;
	public int dataCount;
	public int startRow;
	public int endRow;
}
