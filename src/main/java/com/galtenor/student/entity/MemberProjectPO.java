/*
 * Plain pair of project id and name.
 */
package com.galtenor.student.entity;

//记录用户点击了哪些项目
public class MemberProjectPO {

	public String projectId;
	public String projectName;
}
