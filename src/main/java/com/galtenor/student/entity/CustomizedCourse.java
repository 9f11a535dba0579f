package com.galtenor.student.entity;

/** 私人健身方案数据类 */
public class CustomizedCourse {
	public String memberId;// 用户id
	public String courseId;// 课程id
	/**
	 * ofmstatus is an int code, and ofmat holds the publish time as a string, not a date type.
	 */
	public int ofmstatus; // 方案状态
	public String ofmat;// 方案发布时间
	public String ofmid;// 方案id
	public String lcrid; // 选择心情id
	public String remark;// 选择心情内容
	public String coachId; // 教练id
	public String video; // 视频url
	public int videoTimes; // 视频时间
	public CustomizedCourseDetail courseDetail; // 方案
	public int readCount; // 阅读
	public int vgrade;// 方案分数
}
