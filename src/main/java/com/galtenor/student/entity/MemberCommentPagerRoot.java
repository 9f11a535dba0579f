/*
 * Root object holding one MemberCommentPager under findMemberCommentPager.
 */
package com.galtenor.student.entity;

public class MemberCommentPagerRoot {
	public MemberCommentPager findMemberCommentPager;
}
