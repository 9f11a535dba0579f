package com.galtenor.student.entity;

public class LoginTask {
	public String tosubject;//主题
	/**
	 * Scores are strings, so parse them before comparing or summing.
	 */
	public String toscore;//总分
	public String fscore;//返回分数
}
