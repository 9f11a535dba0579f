package com.galtenor.student.entity;

/** 教练评价基本信息 (coach evaluation summary) */
public class CustomizedEvalutionBaseInfo {
	private double avgs; // 平均评分
	private int vcounts; // 评价单数
	private String head; // 教练头像
	private String nick; // 教练昵称

	public double getAvgs() {
		return avgs;
	}

	public int getVcounts() {
		return vcounts;
	}

	public String getHead() {
		return head;
	}

	public String getNick() {
		return nick;
	}
}
