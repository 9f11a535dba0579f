/*
 * Links one article to one label by id, with the label's name and a creation time.
 */
package com.galtenor.student.entity;

public class ArticleLabel {
	public String articleLabelId;
	public String articleId;
	public String labelId;
	public String labelName;
	public String createTime;
	/*ArticleLabelId：int
			ArticleId：str
			LabelId:标签Id
			LabelName：列别名
			CreateTime：创建时间*/
}
