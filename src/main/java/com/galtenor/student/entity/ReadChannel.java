package com.galtenor.student.entity;

/**
 * 阅读频道类
 */
public class ReadChannel {

	/**阅读频道id*/
	public String readChannelId;
	/**顺序*/
	public int idx;
	/**频道名称*/
	public String channelName;
	/**创建时间*/
	public String createTime;
}
