package com.galtenor.student.entity;

/**
 * 阅读频道对象信息，左右滑动的频道
 */
public class ReadChannelInfo {

	/**阅读id编号*/
	public String readId;
	/**标题*/
	public String readName;
	/**作者*/
	public String author;
	/**阅读频道id*/
	public String coachId;
	/**阅读头像*/
	public String head;
	/**阅读详细内容*/
	public String content;
	/**阅读概要*/
	public String readDesc;
	/**阅读图片*/
	public String readImage;
	/**阅读编号*/
	public String readImageName;
	/**跳转连接*/
	public String htmlUrl;
	/**跳转连接简要描述*/
	public String readSubTitle;
	/**宣传口号*/
	public String solgan;
	/**创建时间*/
	public String createTime;
	
	/**
	 * Kept as a string as received; nothing here parses it as a date.
	 */
	public String recommendDate;
	
	/**阅读类型*/
	public int readType;
	
	public int isRecommend;
	
}
