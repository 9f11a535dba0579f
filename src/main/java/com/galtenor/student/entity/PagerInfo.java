package com.galtenor.student.entity;

/** 分页对象 */
public class PagerInfo {
	/**
	 * Base for the Pager types. All counters start at 0 until filled.
	 */
	public int pageIndex; // 页
	public int pageCount; // 总页
	public int dataCount; // 数据总数
	public int startRow; // 起始行
	public int endRow; // 结束行
	public int pageSize; // 分页页码
}
