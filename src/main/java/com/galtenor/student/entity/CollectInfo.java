/*
 * One saved item: ids, int type, description and value, nested article and course objects, and
 * nick and head.
 */
package com.galtenor.student.entity;

public class CollectInfo {
	public String collectId;
	public String createTime;
	public String memberId;
	public int collectType;
	public String collectDesc;
	public String collectValue;
	public String belongId;
	public NewArticleInfo article;
	public CourseInfo course;
	public String head;
	public String nick;
}
