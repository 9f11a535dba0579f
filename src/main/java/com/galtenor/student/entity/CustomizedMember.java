package com.galtenor.student.entity;

public class CustomizedMember {
	public String memberId; // 用户id
	public String nick; // 用户昵称
	public String realname; // 用户名字
	public String head;// 用户头像
	public String bodyimg; // 体型图片
	public int sex; // 用户性别
	/**
	 * height and weight are strings, so parse them before any arithmetic or comparison.
	 */
	public String height; // 用户身高
	public String weight; // 用户体重
	public String fatRate; // 用户脂肪率
	public String birthday; // 生日
	public int utype; // 用户类型
	public String remark; // 补充信息
}
