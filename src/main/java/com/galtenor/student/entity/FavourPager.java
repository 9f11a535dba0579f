/*
 * Pager of FavourInfo entries on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.List;

public class FavourPager extends PagerInfo {
	public List<FavourInfo> datas;
}
