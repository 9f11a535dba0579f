package com.galtenor.student.entity;

/**
 * Uses its own counter names and does not extend PagerInfo.
 */
public class NewPager {

	public int currPage;//最后一个分页 id

	public int currPageSize;//分页数
	public int count;//总数
	public int pageCount;//换算成总页数
	public int pageSize;//分页大小
}
