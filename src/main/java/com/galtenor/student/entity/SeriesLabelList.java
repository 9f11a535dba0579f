/*
 * Tree node for one team hot label; labels nest through childList.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 团队热门标签的内部标签列表数据
 */
public class SeriesLabelList implements Serializable {

	private static final long serialVersionUID = 1L;
	/**标签编号*/
	public String parentId;
	/**父级标签*/
	public String labelName;
	/**标签级别*/
	public String level;
	/**动作标签类型 */
	public String actionLabelId;
	/**标签图标游*/
	public String labelImageUrl;
	/**标签图标尺寸*/
	public String labelImageSize;
	/**标签图标名称*/
	public String labelImageName;
	/** 标签状态*/
	public int idx;
	/**标签创建时间*/
	public String createTime;
	
	/**
	 * Children of this label, of the same type, so labels can nest to any depth; null unless set.
	 */
	public List<SeriesLabelList> childList;
}
