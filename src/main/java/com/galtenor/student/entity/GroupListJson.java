/*
 * Three GroupDetailInfo lists: groups created, joined and recommended.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/** 小组Json */
public class GroupListJson {
	public ArrayList<GroupDetailInfo> createList; // 创建
	public ArrayList<GroupDetailInfo> joinList; // 加入
	public ArrayList<GroupDetailInfo> recommendList; // 推荐
}
