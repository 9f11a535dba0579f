package com.galtenor.student.entity;

public class CustomizedTarget {
	public String targetId; // 目标id
	public String targetName; // 目标描述
	public String targetImage; // 目标图片
	/**
	 * An int marker, not a boolean, and it reads as 0 when unset.
	 */
	public int flag;// 自定义，标示位
}
