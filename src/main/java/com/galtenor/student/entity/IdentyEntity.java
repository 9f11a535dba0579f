package com.galtenor.student.entity;

public class IdentyEntity {
	public String identyId; // '认证信息id',
	public String memberId; // '用户会员id',
	public String identyName; // '认证信息名称',
	public String identyOrgan; // '颁发机构',
	/**
	 * Kept as a string, so parse it before comparing dates.
	 */
	public String identyDate; // '颁发时间',
	public String identyImage; // '认证图片',
}
