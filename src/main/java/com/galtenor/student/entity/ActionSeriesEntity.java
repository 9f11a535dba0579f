/*
 * Serializable node of a label tree: each node has a parent id, a level and its own childList of
 * the same type, so trees nest to any depth.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionSeriesEntity implements Serializable{
	public String actionLabelId;
	public String labelName;
	public String labelImageUrl;
	public String labelImageName;
	public String labelImageSize;
	public String parentId;
	public String level;
	public String idx;
	public String createTime;
	public ArrayList<ActionSeriesEntity> childList;
	
}
