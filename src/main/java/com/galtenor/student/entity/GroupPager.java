/*
 * Pager of GroupDetailInfo entries held in an ArrayList.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class GroupPager extends PagerInfo{
	public ArrayList<GroupDetailInfo> datas;// 集合
}
