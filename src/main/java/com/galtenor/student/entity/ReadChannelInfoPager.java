/*
 * One page of reading-channel items on top of PagerInfo's paging fields.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * 阅读频道页结构，上下加载
 */
public class ReadChannelInfoPager extends PagerInfo{

	
	public List<ReadChannelInfo> datas;
	
}
