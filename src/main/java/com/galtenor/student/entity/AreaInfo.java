package com.galtenor.student.entity;

public class AreaInfo {
	public String areaId;
	public String areaName;
	public int level;
	public String parentId;
	public String areaImageUrl;
	public String areaImageName;
	public String createTime;
	/**
	 * Sort position is an int here, while ActionSeriesEntity keeps idx as a String.
	 */
	public int idx;

	/*AreaId:区域ID
			AreaName:区域名
			Level: 级别0 国家1省2市3区县
			ParentId：上级id
			AreaImageUrl:图片地址
			AreaImageName:图片名
			Idx:排列
			CreateTime:创建时间*/

}
