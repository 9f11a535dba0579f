package com.galtenor.student.entity;

import java.io.Serializable;

public class NewArticleInfo implements Serializable {

	private static final long serialVersionUID = 1422381959413639634L;

	public String readId; // 文章id
	public String readName; // 文章名字
	public String readImage; // 文章图片
	public String readDesc; // 文章内容
	public String readSubTitle; // 文章简介
	public String content; // 文章阅读内容（h5标签文）
	/**
	 * Split on the two-character ";@" separator, not on ';' alone.
	 */
	public String readLabelString; // 文章标签，多个用";@"拼接
	public int commontCount; // 评论数
	public int collectCount; // 收藏数
	public String head; // 作者头像
	public String solgan; // 作者描述
	public String createTime; // 创建日期
	public String coachId;
	public String readImageName; // 图片名称
	public String htmlUrl; // 外部url
	public String recommendDate; // 推荐时间
	/**
	 * 0 means recommended here, the reverse of CourseInfo.isNew, where 1 means yes.
	 */
	public int isRecommend; // 是否推荐(0是 1否)
	public String author; // 作者

}
