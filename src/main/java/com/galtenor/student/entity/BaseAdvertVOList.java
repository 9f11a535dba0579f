package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * No serialVersionUID, so the computed default changes with any field change and stored copies
 * stop deserializing.
 */
public class BaseAdvertVOList implements Serializable {
	public String advertId;
	public String advertName;
	public String advertDesc;
	public String advertImage;
	public String advertImageName;
	public int advertType; // 广告类型 1 文章 2 课程 3团队 4 活动 5 个人 6 连接
	public int status; // 广告状态 1待上架 2上架 3 下架
	public String advertValue;//连接地址
	public String createTime;
	
	public NewArticleInfo article;//文章实体
	public Member member;//个人
	public CourseInfo course;//课程
	public NewArticleInfo topic;//专题实体
	public GroupDetailInfo team;//团队
	public ActDetail exercise;//活动
	
	
	
	
}
