package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * height, weight, figure, bmi and gold are strings, so parse them before arithmetic. sex, jobType,
 * userType and currentStatus are int codes.
 */
public class Member implements Serializable {

	/**
	 * Changing this constant makes Member objects serialized under the old value unreadable.
	 * MemberComment and FavourInfo also hold Member.
	 */
	private static final long serialVersionUID = 2469302714118346324L;
	/** 用户id */
	public String memberId;
	/** 手机号码 */
	public String mobile; // '手机号码',
	/** 用户密码 */
	public String password; // '用户密码',
	/** 锻炼时长 */
	public int exercise; // '锻炼时长',
	/** 会员积分 */
	public int point; // '会员积分',
	/** 会员等级 */
	public int modelType; // '用户等级(1是简单模式，2是专业模式)',
	/** 实名 */
	public String realname; // '实名',
	/** 微信 */
	public String weixin; // '微信',
	/** 昵称 */
	public String nick; // '昵称',
	/** 个性签名 */
	public String solgan; // '个性签名',
	/** 性别(0-女 1-男) */
	public int sex; // '性别',
	/** 生日 */
	public String birthday; // '生日',
	/** 身高 */
	public String height; // '身高',
	/** 经度 */
	public String longitude; // '经度',
	/** 纬度 */
	public String latitude; // '纬度',
	/** 邀请码 */
	public String invitationCode; // '邀请码',
	/** 用户身份id(0-学生 1-教练) */
	public int jobType; // '用户身份id(0-学生 1-教练)',
	/** 地区id1 */
	public String areaId1; // '地区id1',
	/** 地区id2 */
	public String areaId2; // '地区id2',
	/** QQ */
	public String qq; // 'QQ号',
	/** 新浪微博 */
	public String sina; // '新浪微博',
	/** 用户头像 */
	public String head; // '用户头像',
	/** 目标 */
	public String target; // '目标',
	/** 会员类型 */
	public int userType; // '会员类型(0-普通 1-医生)',
	/** 小头像 */
	public String smallHead; // '小头像',
	/** 状态 **/
	public int state; // '状态',
	/** 健身状态(0-健身 1-增肌 2-减肥) */
	public int currentStatus; // '健身状态(0-健身 1-增肌 2-减肥)',
	/** 是否关注 (0-否 1-是) */
	public int isAttention; // '是否关注(0-否 1-是)',
	/** 邮箱 */
	public String email; // '邮箱',
	/** 创建日期 */
	public String createTime; // '创建日期',
	/** 用户金币 */
	public String gold; // '用户金币',
	/** 上次登录时间 */
	public String lastLoginTime; // '上次登录时间',
	/** 版本号 */
	public String version;
	/** 罗盘校正 */
	public String machineCode;// '罗盘校正',
	/** 是不是专业教练 */
	public int isPro;
	/** bmi */
	public String bmi;
	/** 体型 (0-4) **/
	public String figure;
	/** 体重 (0-4) **/
	public String weight;
	/** 教练类型id **/
	public String coachTypeId;
	/** rongToken **/
	public String rongToken;
}
