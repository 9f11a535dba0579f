/*
 * Pager of GroupMemberEntity entries on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.List;

/** 小组成员 */
public class GroupMemberPager extends PagerInfo {
	public List<GroupMemberEntity> datas;
}
