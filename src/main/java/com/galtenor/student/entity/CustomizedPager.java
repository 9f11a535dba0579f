/*
 * Pager of CustomizedHistory entries on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.List;

public class CustomizedPager extends PagerInfo {
	public List<CustomizedHistory> datas;
}
