package com.galtenor.student.entity;

//订课列表页面 分类
public class CourseTopic {
	public String setId;//主题id
	public String setName;//主题名字
	public String setImage;//主题图片
	/**
	 * idx is the ordering number, so sort topics on it, not on list position.
	 */
	public int idx;//序号
	public String createTime;//创建时间
}
