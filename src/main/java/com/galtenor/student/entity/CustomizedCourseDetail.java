package com.galtenor.student.entity;

public class CustomizedCourseDetail {
	public String courseId; // 课程id
	public String memberCoachId; // 教练会员id
	public String courseName; // 课程名称
	public String courseImage; // 课程img
	public String courseDesc; // 课程描述
	public String courseHickey; // 课程禁忌
	/**
	 * Same name as CourseInfo.courseTrain but documented with a different code set, so don't share
	 * one mapping between them.
	 */
	public int courseTrain; // 训练方式(1字节:0-4.卡路里1.进食量2.运动量 3.体型 4.摄入营养)
	public int courseDiff; // 难度级别(1-初级)
	public int courseDays; // 共几天
	public int coursePlan; // 热量
	public String courseMachineId; // 器械id
	public int courseOpen; // 是否公开
	/**
	 * Uses 0 female, 1 male, 2 any, matching CourseInfo.courseSex.
	 */
	public int courseSex; // 性别(0-女,1-男,2-通用)
	public int courseRead; // 阅读
	public int courseLong; // 课程时长
	public String createTime; // 课程创建时间
	public int status; // 删除状态
	public int vtotal; // 课程视频总数
	public int isCustom; // 是否私人定制
	public int isRecommend; // 是否推荐
	public String recommendDate; // 推荐时间
	public String joinTime; // 参与时间
	public int isRe;
}
