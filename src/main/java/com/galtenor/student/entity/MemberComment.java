/*
 * One comment with its author and receiving Member, a list of replies and a linked CourseInfo.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class MemberComment {

	public String memberCommentId;
	public String belongId;
	public int belongType;
	public String commentId;
	public String oneCommentId;
	public Member commentMember; // '评论人',
	public int commentType; // '评论类型(0-自己的 1-回复别人的 2-别人回复自己的)',
	public String createTime; // '创建时间':
	public String content; // 回复内容;
	public ArrayList<MemberCommentReply> replyList;// 回复集合
	public Member belongMember;
	/**
	 * Typed Object, so readers must check its type and cast before use.
	 */
	public Object circle;// 话题
	public String belongMemberId;// 接受的人;
	public CourseInfo course;
}
