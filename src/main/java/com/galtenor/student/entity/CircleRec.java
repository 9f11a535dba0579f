/*
 * One recommended entry: a member's id, nick, head, solgan and types, one CircleInfo and an
 * isAttention int.
 */
package com.galtenor.student.entity;

/**
 * @category 推荐圈子
 */
public class CircleRec {

	public String specialId;
	public String memberId;
	public String nick;
	public String head;
	public String solgan;
	public int userType;
	public int specialType;
	public CircleInfo circle;

	public int isAttention;

}
