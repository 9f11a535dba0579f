/*
 * One comment with its ids and content, the item it belongs to by id and type, and nested Member,
 * CircleInfo and CourseInfo objects.
 */
package com.galtenor.student.entity;

public class CommentInfo {
	public String memberCommentId;
	public String commentId;
	public String oneCommentId;
	public String content;
	public String belongId;
	public int belongType;
	public int commentType;
	public String belongMemberId;
	public String createTime;
	public Member belongMember;
	public Member commentMember;
	public CircleInfo circle;
	public CourseInfo course;
}
