package com.galtenor.student.entity;

//动作提示
public class PromptList {

	public String promptId;
	public String promptName;//名称
	public String promptImage;//图片
	public String imageName;//图片名称
	/**
	 * idx is the ordering number, so sort on it, not on list position.
	 */
	public int idx;//序号
	
}
