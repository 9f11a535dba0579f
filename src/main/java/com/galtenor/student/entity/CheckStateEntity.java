package com.galtenor.student.entity;

/**
 * 
 * id,团队的id
			LeaguerId,,
			MemberId,,
			State，最新提出的状态：0，申请，1，成为队员，2，成为创建者
			CreateTime,
			TeamName,团队名
			Nick,名字
			Sex,性别
			Head,头像
			Solgan,个性签名
			IsAttention,是否关注了教练
			IsLeader,IsLeader          //是否是教练，1，是，0，不是
 */

public class CheckStateEntity {
	public String leaguerId;
	public String teamId;
	public String teamName;
	public String memberId;
	public int state;
	public String createTime;
	public String head;
	public String nick;
	public String solgan;
	public int isLeader;
	public int sex;
	/**
	 * isCoach has no entry in the note above, while isLeader there is documented as 1 yes, 0 no.
	 */
	public int isCoach;
	public int isAttention;
}
