package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 照片墙图片信息类
 */
public class RecordInfo implements Serializable{

	/**照片编号*/
	public String recordId;
	/**会员编号*/
	public String memberId;
	/**照片所有列表*/
	public List<ImageURL> imageList;
	/**阅读键值:收藏,2:圈子图片*/
	public int recordType;
	/**信息内容*/
	public String recordContent;
	/**创建时间*/
	public String createTime;
	/**是否用于圈子*/
	public int isCircle;
	/**经度*/
	public String longitude;
	/**纬度*/
	public String latitude;
	/**地址*/
	public String address;
}
