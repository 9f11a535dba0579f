package com.galtenor.student.entity;

/** 收藏的实体类 */
public class FavourInfo {
	public String favourId; // 收藏Id,
	/**
	 * favourType and belongType share the codes 1 for course and 2 for circle.
	 */
	public int favourType; // 收藏类型（1-课程，2-圈子），
	public String favourValue; // 收藏value（收藏类型）,
	public String memberId; // 用户id
	public String belongId; // 所属对象id,
	public int belongType; // 所属对象类型（1-课程，2-圈子），
	public String belongHead; // 所属对象头像,
	public String belongNick; // 所属对象名称,
	public String createTime; // 创建事件
	
	public Member member;
	public CourseInfo course;
	public CircleInfo circle;
	
}
