package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * 
 * 精英私教
 */
public class SuperMember {

	public String memberId;//会员id
	
	public int isBody;//身材指数
	
	public int memberImage;//认证类型 >9代表私教

	public int coachAttention;//关注团队数量
	
	public String coachTypeImage;//标签
	
	public  int trainCount;//总服务次数
	
	public int courseCount;//总课程数
	
	public int circleCount;//总动态数
	
	public int memberFans;//私教粉丝数量
	
	public int memberCollect;//收藏私教数量
	
	public int memberAttention;//关注团队成员
	
	public String coachTypeName;//私教名称
	
	/**
	 * 0未关注
	 */
	public int isAttention;//是否关注
	
	/**
	 * 城市
	 */
	public String areaName1;
	/**
	 * The second area name; RecMemberVO keeps the same pair.
	 */
	public String areaName2;

	/**
	 * 会员详情
	 */
	public Member member;
	
	
	/**
	 * 目标
	 */
	public ArrayList<TargetEntity> targetList;//总目标
	
	/**
	 * Like targetList and identyList, this is null until assigned, so check it before iterating.
	 */
	public ArrayList<MemberProjectPO> projectsList;//擅长领域
	
	public ArrayList<IdentyEntity> identyList;//认证
}
