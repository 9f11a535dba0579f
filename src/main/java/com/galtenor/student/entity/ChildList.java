package com.galtenor.student.entity;

import java.util.List;

public class ChildList {
	public String actionLabelId;
	public String labelName;
	public String labelImageUrl;
	public String labelImageName;
	public String labelImageSize;
	public String parentId;
	public String level;
	public int idx;
	public String createTime;
	/**
	 * Null for a node unless assigned, so tree walks must check it before recursing.
	 */
	public List<ChildList> childList;
	/*ActionLabelId：标签
	LabelName：名字
	LabelImageUrl:扩展图片
	LabelImageName:图片Name
	LabelImageSize:,,,
	ParentId：父级Id
	Level：级别
	Idx：排列
	CreateTime：创建时间
	ChildList:子集*/
}
