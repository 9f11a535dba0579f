package com.galtenor.student.entity;

import java.util.List;

/**
 * 会员根对象用于和服务器交互，创建相关用户信息
 */
public class RootUserInfo {

	/**会员编号*/
	public String memberId;
	/**昵称*/
	public String nick;
	/**密码*/
	public String password;
	/**真实姓名*/
	public String realname;
	/**性别*/
	public int sex;
	/**自我介绍*/
	public String solgan;
	/**用户所在城市1*/
	public String areaId1;
	/**用户所在城市2*/
	public String areaId2;
	/**头像图片URL*/
	public String head;
	/**出生年月*/
	public String birthday;
	/**手机号*/
	public String mobile;
	/**邮箱*/
	public String email;
	/**QQ*/
	public String qq;
	/**微信*/
	public String weixin;
	/**微博*/
	public String sina;
	/**负责人类型,0用户，1教练*/
	public int userType;
	/**当前状态*/
	public int currentStatus;
	/**创建时间*/
	public String createTime;
	/**最后登录时间*/
	public String lastLoginTime;
	/**维度*/
	public String latitude;
	/**经度*/
	public String longitude;
	/**0教练指标,1用户指标*/
	public int state;
	/**BMI指数*/
	public String bmi;
	/**身高*/
	public String height;
	/**体重*/
	public String weight;
	/**身材*/
	public String figure;
	/**锻炼目标*/
	public String target;
	/**地域名称*/
	public String areaName1;
	/**地域名称*/
	public String areaName2;
	/**用户关注数*/
	public int memberAttention;
	/**私教关注多少个用户*/
	public int coachAttention;
	/**用户关注状态:0未关注,1以关注*/
	public int isAttention;
	/**用户被关注数*/
	public int memberFans;
	/**私教认证状态*/
	public int isPro;
	/**品牌列表*/
	public List<BrandList> brandList;
	/**团队列表*/
	public List<GroupDetailInfo> teamList;
	/** 团队列表的图片列表 */
	public List<String> imageList;
	/**关注领域列表*/
	public List<TargetEntity> targetList;
	/**课程列表*/
	public List<CourseInfo> courseList;
	/**动态列表*/
	public List<CircleInfo> circleList;
	/**JPush用户ID*/
	public String jpushId;
	/**JPush用户名*/
	public String jpushName;
	/**JPush用户密码*/
	public String jpushPassword;
	/**融云Token*/
	public String rongToken;
	/**积分*/
	public int point;
	
}
