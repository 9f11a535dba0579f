package com.galtenor.student.entity;

import java.util.List;

/**
 * Same counters as PagerInfo, without extending it.
 */
public class MemberSpecialPager {
	public int pageCount;// 总页数
	public int dataCount;// 总行数
	public int startRow;// 开始行数
	public int endRow;// 结束行数
	public int pageIndex;// 页码
	public int pageSize;// 每页记录数

	public List<MemberSpecial> datas;
}
