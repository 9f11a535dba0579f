/*
 * One label: its id, its name and an int type.
 */
package com.galtenor.student.entity;

/**
 * @category 公共标签
 */
public class CommonLabelInfo {

	public String actionLabelId;
	public String labelName;
	public int type;

}
