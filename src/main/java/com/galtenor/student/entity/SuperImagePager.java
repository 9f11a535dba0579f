/*
 * One page of photo-wall image pages on top of PagerInfo's paging fields.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * 照片墙上下加载页结构
 */
public class SuperImagePager extends PagerInfo{

	
	public List<ImagePager> datas;
}
