package com.galtenor.student.entity;

public class ArticleAndList {
	public String articleId;
	public String articleTitle;
	public String articleSubTitle;
	public String articleImage;
	public String articleImageName;
	public String author;
	public String coachId;
	public String content;
	public String htmlUrl;
	/**
	 * Per the note below, this flags disabled comments. Which number means disabled is not set by
	 * this class.
	 */
	public int resource;
	public String createTime;
	public String head;
}

/*ArticleId]--str,
[ArticleTitle]--标题,
[ArticleSubTitle]--副标题,
[ArticleImage]--封面,
[ArticleImageName]--封面默认,
[Author]--作者,
[CoachId]--教练ID,
[Content]--标准文章内容,
[HtmlUrl]--页面地址,
[Resource]--是否禁止评论
[CreateTime]--创建时间*/
