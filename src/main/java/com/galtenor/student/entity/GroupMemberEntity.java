package com.galtenor.student.entity;

/**
 * Same fields as GroupMemberInfo but not Serializable, so convert it before it goes through
 * serialization.
 */
public class GroupMemberEntity {
	public String leaguerId;
	public String teamId;
	public String memberId;
	public String createTime; // '创建时间'
	public int state; // '0为同意 1为不同意':
	public int isLeader; // '是否是头目 0为普通成员，1为头目',
	public int isCoach;// '是否是教练，0为普通成员，1为教练'':
	public int isAttention; // 是否关注;
	public int sex; // 性别;
	public String solgan; // 签名;
	public String head; // 头像;
	public String nick; // 昵称;
}
