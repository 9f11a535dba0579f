/*
 * Page counts plus a MemberComment list, declared here rather than inherited from PagerInfo.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class MemberCommentPager {
	public int pageCount;
	public int pageIndex;
	public int dataCount;
	public int startRow;
	public int endRow;
	public int pageSize;
	public ArrayList<MemberComment> datas;
}
