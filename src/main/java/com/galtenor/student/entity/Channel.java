/*
 * One content channel with its function, item and part ids and names, image data and a list of
 * articles.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class Channel {
	public String channelId;
	public String channelFunctionId;
	public String channelItemId;
	public String channelPartId;
	public String channelName;
	public String channelDesc;
	public String channelImgUrl;
	public String channelImgName;
	public String createTime;
	/**
	 * These names sit beside their ids, the same id and name pairs that ChannleFunc and
	 * ChannelItem carry on their own.
	 */
	public String functionName;
	public String partName;
	public String itemName;
	/**
	 * Nests whole NewArticleInfo records, so one channel entry carries its articles with it.
	 */
	public ArrayList<NewArticleInfo> articleList;
	/*ChannelId：栏目Id
	ChannelFunctionId：栏目功能Id
	ChannelItemId：栏目子菜单Id
	ChannelPartId：栏目模块Id
	ChannelName：栏目名称
	ChannelDesc：栏目描述
	ChannelImgUrl:微信栏目图片URL
	ChannelImgName:微信栏目图片名
	CreateTime:创建时间*/
}
