package com.galtenor.student.entity;

import java.util.List;

public class PartLabelList {
	public String actionLabelId;//标签id
	public String labelName;//标签名字
	public String labelImageName;//标签图片名字
	public String labelImageUrl;//标签图片url
	public String labelImageSize;//标签图片大小
	public String parentId;//父id
	public String createTime;//创建时间
	public String level;//层级
	public int idx;//序号
	/**
	 * Holds ChildList items, not further PartLabelList entries.
	 */
	public List<ChildList> childList;//子标签
}
