/*
 * Root object wrapping one Member.
 */
package com.galtenor.student.entity;

//简单模式会员数据接受实体
public class MemberRoot {
	public Member member;
}
