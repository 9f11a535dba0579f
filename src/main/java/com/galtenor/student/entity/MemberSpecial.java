package com.galtenor.student.entity;

public class MemberSpecial {

	public String specialId;//专注id
	public String memberId;//被专注人id
	public String head;//被专注人头像
	public int userType;//被专注人类型
	public String nick;//被专注人昵称
	public int specialType;//专注类型
	public int fansCount;//专注人数
	public String solgan;//签名
	/**
	 * An int flag, which Member documents as 0 for no and 1 for yes.
	 */
	public int isAttention;//是否关注
}
