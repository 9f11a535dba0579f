package com.galtenor.student.entity;

import java.util.List;

public class CustomizedRoot{
	public String lcrat;// 描述
	public String lcrid;
	public int vscore; // 评分
	public int vstatus; // 视频状态
	public String remark; // 追加问题
	public CustomizedMember member; // 用户
	public CustomizedCourse course; // 用户方案集
	/**
	 * target, kits and preference are lists that stay null until filled, so check before
	 * iterating.
	 */
	public List<CustomizedTarget> target; // 目标
	public List<CustomizedKits> kits; // 套装
	public List<CustomizedPreference> preference; // 偏好
}
