package com.galtenor.student.entity;

/**
 * 
 * MemberAttenId
			MemberId
			AttentionId
			AttentionType:关注类型，0，个人，1团队
			AttentionDesc：备注
			IsEach:是否互粉,0，没，1，是
			IsSpecial:是否特别关心，0，否，1，是
			CreateTime
			Head
			Nick
			UserType
 * */
public class AttentionInfo {
	public String memberAttenId;
	public String memberId;
	public String attentionId;
	public int attentionType;
	public String attentionDesc;
	public int isEach;
	public int isSpecial;
	public String createTime;
	public String head;
	public String nick;
	public int userType;
	/**
	 * isAttention and solgan are not in the field list above.
	 */
	public int isAttention;
	public String solgan;
}
