/*
 * Page of Channel entries with index, size, counts and row range fields, shaped like ArticlePager.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class ChannelPager {
	public ArrayList<Channel> datas;
	public int pageIndex;
	public int pageSize;
	public int pageCount;
	public int dataCount;
	public int startRow;
	public int endRow;
}
