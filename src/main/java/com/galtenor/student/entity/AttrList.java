/*
 * Flat label record with id, name, image data, parent id, level and order; unlike ChildList it has
 * no child list.
 */
package com.galtenor.student.entity;

/**
 * 
 * @category 多级分类属性（继承标签属性）
 * 
 */
public class AttrList {
	public String actionLabelId;
	public String labelName;
	public String labelImageUrl;
	public String labelImageName;
	public String labelImageSize;
	public String parentId;
	public String level;
	public int idx;
	public String createTime;
}
