package com.galtenor.student.entity;

/**
 * 推荐列表 会员和私教
 */
public class RecMemberVO {

	public String memberId;
	/**
	 * An integer code, not an image URL, the same as in SuperMember.
	 */
	public int memberImage;
	
	/**
	 * 关注类型
	 */
	public int coachAttention;
	
	/**
	 * 私教类型名称
	 */
	public String coachTypeName;
	
	/**
	 * 标签
	 */
	public String coachTypeImage;
	
	/**
	 * 是否关注
	 */
	public int isAttention;
	/**
	 * 团队成员
	 */
	public int memberAttention;
	
	/**
	 * 私教粉丝
	 */
	public int memberFans;
	
	/**
	 * 私教收藏
	 */
	public int memberCollect;
	
	/**
	 * 城市1
	 */
	public String areaName1;
	
	/**
	 * 城市2
	 */
	public String areaName2;
	
	/**
	 * 会员详情
	 */
	public Member member;
	
	
}
